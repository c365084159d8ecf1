/*
 * Receives either parsed data with text, or an error kind.
 */
package com.solbevex.service.connections;

public interface OnCallApiListener<T> {
    void onSuccess(T data, String message);
    void onError(ApiMessage type, String message);
}
