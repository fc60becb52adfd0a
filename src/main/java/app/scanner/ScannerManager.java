/*
 * Bridges the Capture library's scanner events to the activity. init must run first: it creates
 * the shared static ScannerState, builds the Capture client and also sends the DataWedge config.
 * registerListener and unregisterListener subscribe this instance to Capture's events. Connection
 * events update the shared state, while device and data events call back into the activity.
 * fetchDeviceInfo queries each connected device asynchronously and reports each reply through a
 * ReadyListener on the handler's thread.
 */
package app.scanner;

import android.content.Context;
import android.os.Handler;

import com.welviro.oetouch.ui.OETActivity;
import com.maumeesupply.oetouch.R;
import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.android.Capture;
import com.belvomex.capture.android.events.ConnectionStateEvent;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.client.DataEvent;
import com.belvomex.capture.client.DeviceClient;
import com.belvomex.capture.client.DeviceState;
import com.belvomex.capture.client.DeviceStateEvent;
import com.belvomex.capture.client.callbacks.PropertyCallback;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import scanner.ScannerInfo;

public class ScannerManager {

	/**
	 * Static and shared by all instances; null until init runs.
	 */
	private static ScannerState scannerState;
	private OETActivity activity;
	private Handler handler;

	public ScannerManager(OETActivity activity) {
		this.activity = activity;
		// A no-argument Handler binds to the constructing thread's looper, so construct on the
		// main thread for FirmwareCallback to post there.
		this.handler = new Handler();
	}

	private void checkInitialized() {
		if (scannerState == null) {
			// Only onCaptureServiceStateChange runs this check; fetchDeviceInfo and getState
			// assume init has already run.
			throw new IllegalArgumentException("ScannerManager has not been initialized");
		}
	}

	/**
	 * This must be called first before any scanner methods are called on this
	 * class.
	 */
	public static void init(Context context) {
		scannerState = new ScannerState();

		String belvoMexKey = context.getResources().getString(R.string.socket_mobile_key);
		// For package "com.example.app" this gives "android:com.example.app".
		String appId = String.format("android:%s", context.getPackageName());
		AppKey appKey = new AppKey(belvoMexKey, appId, "DEVELOPER_ID_PLACEHOLDER");
		Capture.Builder builder = Capture.builder(context)
				.appKey(appKey)
				.enableLogging(false);

		builder.build();

		DataWedgeScanner.configure(context);
	}

	/**
	 * Returns the list at once, and the callbacks fill in its entries later; the list is empty
	 * when not connected.
	 */
	public List<ScannerInfo> fetchDeviceInfo(ScannerFacade.ReadyListener readyListener) {
		List<ScannerInfo> devices = new ArrayList<>();

		if (scannerState.isConnected()) {
			CaptureClient capture = Capture.get();
			List<DeviceClient> deviceClients = capture.getDevices();
			DeviceClient deviceClient;
			for(int i = 0; i < deviceClients.size(); ++i) {
				deviceClient = deviceClients.get(i);
				ScannerInfo device = new ScannerInfo(deviceClient);
				devices.add(device);
				// Two requests go out per device, each with its own callback, so onReady can fire
				// up to twice per device: 3 devices give up to 6 calls.
				deviceClient.getFirmwareVersion(new FirmwareCallback(device, handler, readyListener));
				deviceClient.getBatteryLevel(new FirmwareCallback(device, handler, readyListener));
			}
		}

		return devices;
	}

	/**
	 * Sticky, so registering delivers the latest device-state event right away; only GONE and
	 * READY prompt the activity.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onCaptureDeviceStateChange(DeviceStateEvent stateEvent) {
		switch(stateEvent.getState().intValue()) {
			case DeviceState.GONE:
			case DeviceState.READY:
				activity.onSearchClosed();
				break;
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onCaptureServiceStateChange(ConnectionStateEvent serviceStateEvent) {
		this.checkInitialized();

		ConnectionState connectionState = serviceStateEvent.getState();
		if (connectionState.hasError()) {
			switch(connectionState.getError().getCode()) {
				// For this code the service is restarted and the method returns without touching
				// the connection flags, unless Capture reports a recent restart; in that case the
				// error is kept.
				case -32500:
					if (Capture.notRestartedRecently()) {
						Capture.restart(activity.getApplicationContext());
						return;
					} else {
						scannerState.lastError = connectionState.getError();
					}
					break;
				// Marks the scanner unavailable and clears any error rather than recording this
				// one.
				case -587:
					scannerState.unavailable = true;
					scannerState.lastError = null;
					break;
				default:
					scannerState.lastError = connectionState.getError();
			}
		}

		// Runs even after an error was recorded: CONNECTED or READY clears both unavailable and
		// lastError, while other states leave the flags as they are.
		switch (connectionState.intValue()) {
			case ConnectionState.DISCONNECTED:
				scannerState.connected = false;
				break;
			case ConnectionState.CONNECTED:
			case ConnectionState.READY:
				scannerState.connected = true;
				scannerState.unavailable = false;
				scannerState.lastError = null;
		}

	}

	public ScannerState getState() {
		return scannerState;
	}

	public void attachCompanion() {
		Capture.installCompanion(this.activity);
	}

	public void unregisterListener() {
		Capture.unregister(this);
	}

	public void registerListener() {
		Capture.register(this);
	}

	/**
	 * Not sticky, so scans posted while unregistered are not replayed on register.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCaptureData(DataEvent dataEvent) {
		activity.onSearch(dataEvent.getData().getString());
	}

	/**
	 * Written only by onCaptureServiceStateChange; callers read it through the getters.
	 */
	public static class ScannerState {

		private boolean unavailable;
		private boolean connected;
		private CaptureError lastError;

		public CaptureError getError() {
			return lastError;
		}

		public boolean isUnavailable() {
			return unavailable;
		}

		public boolean isConnected() {
			return connected;
		}
	}

	/**
	 * Serves both the firmware and the battery requests, telling the replies apart by property id.
	 */
	private static class FirmwareCallback implements PropertyCallback {
		private final ScannerInfo device;
		private final ScannerFacade.ReadyListener readyListener;
		private final Handler mainHandler;

		public FirmwareCallback(ScannerInfo device, Handler mainHandler, ScannerFacade.ReadyListener readyListener) {
			this.mainHandler = mainHandler;
			this.readyListener = readyListener;
			this.device = device;
		}

		@Override
		public void onComplete(@Nullable CaptureError error, @Nullable Property property) {
			// With no property, nothing is recorded and the listener is not called.
			if (property == null) {
				return;
			}

			switch(property.getId()) {
				case Property.DEVICE_FIRMWARE_VERSION:
					if (error == null) {
						device.setVersion(property.getVersion().toString());
					} else {
						// On error the version is cleared to null; battery falls back to 0 and
						// firmware to null below.
						device.setVersion(null);
					}
					break;
				case Property.DEVICE_BATTERY_LEVEL:
					if (error == null) {
						device.setBatteryLevel(property.getInt());
					} else {
						device.setBatteryLevel(0);
					}
					break;
				// A friendly-name reply is stored through setFirmware.
				case Property.DEVICE_FRIENDLY_NAME:
					if (error == null) {
						device.setFirmware(property.getString());
					} else {
						device.setFirmware(null);
					}
			}

			if (readyListener != null) {
				// Posting makes onReady run on the thread whose looper the handler was built with.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						readyListener.onReady();
					}
				});
			}
		}
	}
}
