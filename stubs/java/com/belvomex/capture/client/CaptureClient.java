/*
 * Tracks one client's link to the in-process CompanionService. connect reports CONNECTING, then
 * CONNECTED and READY from the service, or DISCONNECTED with error -32500 when the service is not
 * running. The service then announces scanners, which the client keeps as DeviceClients and
 * reports as PRESENT, READY or GONE to its listener. Disconnecting, or losing the service, reports
 * every kept scanner as GONE.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the capture SDK's CaptureClient: the app's link to the companion service
 * ({@link CompanionService}). It reports its connection state to the connection callback, and
 * scanners to its listener.
 */
public class CaptureClient {
    private final List<DeviceClient> devices = new ArrayList<>();
    private Listener listener;
    private ConnectionCallback connectionCallback;

    public CaptureClient(Configuration configuration) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void connect(ConnectionCallback callback) {
        connect(0, callback);
    }

    /**
     * Reaches the companion service. One try settles it: the in-process service answers at once,
     * so retrying (maxRetries) could not change the outcome.
     */
    public void connect(int maxRetries, ConnectionCallback callback) {
        connectionCallback = callback;
        changeState(new ConnectionState(ConnectionState.CONNECTING, null));
        if (!CompanionService.connect(this))
            lost();
    }

    public void disconnect() {
        CompanionService.disconnect(this);
        dropDevices();
        changeState(new ConnectionState(ConnectionState.DISCONNECTED, null));
    }

    public List<DeviceClient> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    void connected() {
        changeState(new ConnectionState(ConnectionState.CONNECTED, null));
        changeState(new ConnectionState(ConnectionState.READY, null));
    }

    void serviceLost() {
        dropDevices();
        lost();
    }

    void deviceArrival(CompanionService.Device device) {
        DeviceClient deviceClient = new DeviceClient(this, device);
        synchronized (devices) {
            devices.add(deviceClient);
        }
        deviceEvent(deviceClient, DeviceState.PRESENT);
    }

    void deviceRemoval(CompanionService.Device device) {
        DeviceClient deviceClient = find(device);
        if (deviceClient == null)
            return;
        synchronized (devices) {
            devices.remove(deviceClient);
        }
        deviceEvent(deviceClient, DeviceState.GONE);
    }

    void deviceOpened(DeviceClient deviceClient) {
        deviceEvent(deviceClient, DeviceState.READY);
    }

    /** The scanners are gone for this client once it is no longer connected. */
    private void dropDevices() {
        List<DeviceClient> gone;
        synchronized (devices) {
            gone = new ArrayList<>(devices);
            devices.clear();
        }
        for (DeviceClient deviceClient : gone)
            deviceEvent(deviceClient, DeviceState.GONE);
    }

    private DeviceClient find(CompanionService.Device device) {
        synchronized (devices) {
            for (DeviceClient deviceClient : devices) {
                if (deviceClient.getDevice() == device)
                    return deviceClient;
            }
        }
        return null;
    }

    private void deviceEvent(DeviceClient deviceClient, int state) {
        if (listener != null)
            listener.onDeviceStateEvent(new DeviceStateEvent(deviceClient, new DeviceState(state)));
    }

    /** Reports the service out of reach (-32500). */
    private void lost() {
        changeState(new ConnectionState(ConnectionState.DISCONNECTED,
                new CaptureError(-32500, "Unable to reach the capture service")));
    }

    private void changeState(ConnectionState state) {
        if (connectionCallback != null)
            connectionCallback.onConnectionStateChanged(state);
    }

    public interface Listener {
        void onData(DataEvent event);

        void onDeviceStateEvent(DeviceStateEvent event);

        void onError(CaptureError error);
    }
}
