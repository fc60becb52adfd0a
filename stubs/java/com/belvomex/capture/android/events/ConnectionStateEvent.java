package com.belvomex.capture.android.events;

import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.ConnectionState;

/**
 * Stand-in for the capture SDK's ConnectionStateEvent: a client's new connection state, as posted
 * on the Capture event bus.
 */
public final class ConnectionStateEvent {
    private final ConnectionState state;

    public ConnectionStateEvent(CaptureClient client, ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
