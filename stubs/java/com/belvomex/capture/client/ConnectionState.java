package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;

/**
 * Stand-in for the capture SDK's ConnectionState: the state of the client's link to the
 * companion service, with the error that ended it, if any.
 */
public final class ConnectionState {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 3;
    public static final int READY = 4;

    private final int state;
    private final CaptureError error;

    public ConnectionState(int state, CaptureError error) {
        this.state = state;
        this.error = error;
    }

    public int intValue() {
        return state;
    }

    public CaptureError getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public ConnectionState copyWith(CaptureError error) {
        return new ConnectionState(state, error);
    }

    @Override
    public String toString() {
        return "ConnectionState{" + state + (error != null ? ", " + error : "") + "}";
    }
}
