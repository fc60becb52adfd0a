package com.belvomex.capture.client;

import com.belvomex.capture.types.DecodedData;

/**
 * Stand-in for the capture SDK's DataEvent: data a scanner decoded.
 */
public final class DataEvent {
    private final DecodedData data;

    public DataEvent(DeviceClient device, DecodedData data) {
        this.data = data;
    }

    public DecodedData getData() {
        return data;
    }
}
