package com.welviro.sdk.rest;

/**
 * The error a REST resource answered with; its message is the one the server gave.
 */
public class ResourceError extends Exception {

    public ResourceError(String errorMessage) {
        super(errorMessage);
    }

    /**
     * Same as getMessage, the message the server gave.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
