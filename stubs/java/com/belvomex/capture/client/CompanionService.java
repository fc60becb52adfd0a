package com.belvomex.capture.client;

import com.belvomex.capture.types.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the capture companion service (the separate app that owns the Bluetooth scanners
 * and that clients connect to). It runs in-process: with no real scanner it reports the scanners
 * it has been told about through {@link #attachDevice}.
 */
public final class CompanionService {
    private static boolean running;
    private static final List<Device> devices = new ArrayList<>();
    private static final List<CaptureClient> clients = new ArrayList<>();

    private CompanionService() {
    }

    /** Starts the service; clients can connect from then on. */
    public static synchronized void start() {
        running = true;
    }

    /** Stops the service; connected clients lose their connection. */
    public static void stop() {
        List<CaptureClient> lost;
        synchronized (CompanionService.class) {
            running = false;
            lost = new ArrayList<>(clients);
            clients.clear();
        }
        for (CaptureClient client : lost)
            client.serviceLost();
    }

    /** Reports a scanner to the service, as when one pairs and connects. */
    public static void attachDevice(String guid, String name, Version firmware, int batteryLevel) {
        Device device = new Device(guid, name, firmware, batteryLevel);
        List<CaptureClient> notify;
        synchronized (CompanionService.class) {
            devices.add(device);
            notify = new ArrayList<>(clients);
        }
        for (CaptureClient client : notify)
            client.deviceArrival(device);
    }

    /** Removes a scanner, as when it is switched off. */
    public static void detachDevice(String guid) {
        Device device = find(guid);
        if (device == null)
            return;
        List<CaptureClient> notify;
        synchronized (CompanionService.class) {
            devices.remove(device);
            notify = new ArrayList<>(clients);
        }
        for (CaptureClient client : notify)
            client.deviceRemoval(device);
    }

    static synchronized boolean isAttached(Device device) {
        return devices.contains(device);
    }

    /** Connects a client; false when the service is not running. */
    static boolean connect(CaptureClient client) {
        List<Device> present;
        synchronized (CompanionService.class) {
            if (!running)
                return false;
            if (!clients.contains(client))
                clients.add(client);
            present = new ArrayList<>(devices);
        }
        client.connected();
        for (Device device : present)
            client.deviceArrival(device);
        return true;
    }

    static synchronized void disconnect(CaptureClient client) {
        clients.remove(client);
    }

    private static synchronized Device find(String guid) {
        for (Device device : devices) {
            if (device.guid.equals(guid))
                return device;
        }
        return null;
    }

    static final class Device {
        final String guid;
        final String name;
        final Version firmware;
        final int batteryLevel;

        Device(String guid, String name, Version firmware, int batteryLevel) {
            this.guid = guid;
            this.name = name;
            this.firmware = firmware;
            this.batteryLevel = batteryLevel;
        }
    }
}
