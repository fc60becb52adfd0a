package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;

/**
 * Stand-in for the capture SDK's DeviceClient: one scanner as a client sees it. Property
 * requests are answered from what the companion service knows of the scanner.
 */
public class DeviceClient {
    private final CaptureClient client;
    private final CompanionService.Device device;

    DeviceClient(CaptureClient client, CompanionService.Device device) {
        this.client = client;
        this.device = device;
    }

    CompanionService.Device getDevice() {
        return device;
    }

    public String getDeviceGuid() {
        return device.guid;
    }

    public String getDeviceName() {
        return device.name;
    }

    /** Opens the scanner; the client reports it ready. */
    public void open() {
        if (CompanionService.isAttached(device))
            client.deviceOpened(this);
    }

    public void getFirmwareVersion(PropertyCallback callback) {
        if (CompanionService.isAttached(device))
            callback.onComplete(null, Property.create(Property.DEVICE_FIRMWARE_VERSION, device.firmware));
        else
            callback.onComplete(notAvailable(), Property.create(Property.DEVICE_FIRMWARE_VERSION));
    }

    public void getBatteryLevel(PropertyCallback callback) {
        if (CompanionService.isAttached(device))
            callback.onComplete(null, Property.create(Property.DEVICE_BATTERY_LEVEL, Integer.valueOf(device.batteryLevel)));
        else
            callback.onComplete(notAvailable(), Property.create(Property.DEVICE_BATTERY_LEVEL));
    }

    private static CaptureError notAvailable() {
        return new CaptureError(-47, "Device not available");
    }
}
