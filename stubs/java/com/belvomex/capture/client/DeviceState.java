package com.belvomex.capture.client;

/**
 * Stand-in for the capture SDK's DeviceState: where a scanner stands with the client.
 */
public final class DeviceState {
    public static final int GONE = 0;
    public static final int PRESENT = 2;
    public static final int READY = 8;

    private final int state;

    public DeviceState(int state) {
        this.state = state;
    }

    public int intValue() {
        return state;
    }
}
