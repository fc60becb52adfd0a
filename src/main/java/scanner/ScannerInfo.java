package scanner;

import com.belvomex.capture.client.DeviceClient;

/**
 * One Bluetooth scanner as the scanner page lists it: the device client names it, and its
 * firmware version and battery level arrive later from property requests.
 */
public class ScannerInfo {

	/**
	 * Id and model are fixed when the client is seen. Version stays null and battery level 0 until
	 * their property replies arrive.
	 */
	private final String deviceId;
	private final String model;
	private String version;
	private int batteryLevel;
	private String firmware;

	public ScannerInfo(DeviceClient deviceClient) {
		this.deviceId = deviceClient.getDeviceGuid();
		this.model = deviceClient.getDeviceName();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getModel() {
		return model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
}
