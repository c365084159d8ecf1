/*
 * Callback that hands a tapped or changed adapter item to its owner.
 */
package com.solbevex.service.adapters;

public interface OnItemAdapterClickListener<T> {

    void onItemClicked(T item);
}
