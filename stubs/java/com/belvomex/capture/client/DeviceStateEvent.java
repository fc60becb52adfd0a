/*
 * Pairs a scanner with its new state; isFrom compares scanners by identity.
 */
package com.belvomex.capture.client;

/**
 * Stand-in for the capture SDK's DeviceStateEvent: a scanner's new state.
 */
public final class DeviceStateEvent {
    private final DeviceClient device;
    private final DeviceState state;

    public DeviceStateEvent(DeviceClient device, DeviceState state) {
        this.device = device;
        this.state = state;
    }

    public DeviceState getState() {
        return state;
    }

    public DeviceClient getDevice() {
        return device;
    }

    public boolean isFrom(DeviceClient other) {
        return device == other;
    }
}
