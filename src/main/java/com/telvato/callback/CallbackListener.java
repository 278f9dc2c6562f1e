/*
 * Callback with an integer code and a typed result value.
 */
package com.telvato.callback;

public interface CallbackListener<T> {
    void callback(int code, T result);
}
