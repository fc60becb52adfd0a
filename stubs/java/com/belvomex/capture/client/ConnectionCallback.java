package com.belvomex.capture.client;

/**
 * Stand-in for the capture SDK's ConnectionCallback: told of each client connection state.
 */
public interface ConnectionCallback {
    void onConnectionStateChanged(ConnectionState state);
}
