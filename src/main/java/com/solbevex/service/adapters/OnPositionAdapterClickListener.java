/*
 * Item callback that can also report a row's adapter position.
 */
package com.solbevex.service.adapters;

public interface OnPositionAdapterClickListener<T> extends OnItemAdapterClickListener<T> {

    void onAdapterPosition(int position);
}
