package com.belvomex.capture;

/**
 * Stand-in for the capture SDK's CaptureError: an error code and its message.
 */
public class CaptureError {
    private final int code;
    private final String message;

    public CaptureError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
