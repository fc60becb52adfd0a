package com.welviro.sdk.util;

/**
 * Receives the outcome of an asynchronous call: a result, or an error.
 */
public interface Completion<T, E> {
    /**
     * Either argument may be null; PlatformCall passes on both as the task produced them.
     */
    void onComplete(T result, E error);
}
