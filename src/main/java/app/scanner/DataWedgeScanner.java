/*
 * Drives the DataWedge scanning service through broadcast intents and receives its replies.
 * configure and reconfigure send this app a profile that delivers each scan as a broadcast with a
 * custom action. queryVersion registers this receiver and asks for version info and scanner-status
 * notifications, and pause unregisters it, so the two must be called in pairs. onReceive forwards
 * scanned text to the activity's search and records version, firmware and status in one static
 * DeviceInfo that all instances share.
 */
package app.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.welviro.oetouch.ui.OETActivity;
import com.maumeesupply.oetouch.R;

import java.util.Set;

import app.display.LogTagFactory;

public class DataWedgeScanner extends BroadcastReceiver {

	private static final String TAG = LogTagFactory.makeTag("ZebraScannerManager");

	/**
	 * Static, so it outlives any single activity; null until the first version result or status
	 * notification creates it.
	 */
	private static DeviceInfo deviceInfo = null;

	private final OETActivity activity;

	public DataWedgeScanner(OETActivity activity) {
		this.activity = activity;
	}

	private static void sendConfig(Context context) {
		// Barcode decoder parameters
		Bundle decoders = new Bundle();
		decoders.putString("scanner_selection", "auto");
		decoders.putString("scanner_input_enabled", "true");
		decoders.putString("decoder_code128", "true");
		decoders.putString("decoder_code39", "true");
		decoders.putString("decoder_ean8", "true");
		decoders.putString("decoder_ean13", "true");
		decoders.putString("decoder_upca", "true");
		decoders.putString("decoder_codebar", "true");
		decoders.putString("decoder_qrcode", "true");

		Bundle barcodePlugin = new Bundle();
		barcodePlugin.putString("PLUGIN_NAME", "BARCODE");
		barcodePlugin.putString("RESET_CONFIG", "true");
		barcodePlugin.putBundle("PARAM_LIST", decoders);

		Bundle intentFormat = new Bundle();
		intentFormat.putString("intent_output_enabled", "true");
		intentFormat.putString("intent_action", "com.welviro.oetouch.zebra.ACTION");
		intentFormat.putString("intent_delivery", "2");

		Bundle intentPlugin = new Bundle();
		intentPlugin.putString("PLUGIN_NAME", "INTENT");
		intentPlugin.putString("RESET_CONFIG", "true");
		intentPlugin.putBundle("PARAM_LIST", intentFormat);

		Bundle keystrokeParams = new Bundle();
		keystrokeParams.putString("keystroke_output_enabled", "false");

		Bundle keystrokePlugin = new Bundle();
		keystrokePlugin.putString("PLUGIN_NAME", "KEYSTROKE");
		keystrokePlugin.putString("RESET_CONFIG", "true");
		keystrokePlugin.putBundle("PARAM_LIST", keystrokeParams);

		Bundle app = new Bundle();
		app.putString("PACKAGE_NAME", context.getPackageName());
		// The wildcard entry ties the profile to every activity of this package.
		app.putStringArray("ACTIVITY_LIST", new String[]{"*"});

		Bundle profile = new Bundle();
		profile.putString("PROFILE_NAME", getProfileName(context));
		profile.putString("PROFILE_ENABLED", "true");
		// The profile is created on the first send if it does not yet exist.
		profile.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");
		profile.putParcelableArray("APP_LIST", new Bundle[]{app});
		profile.putBundle("PLUGIN_CONFIG", intentPlugin);

		// The same profile goes out three times, each carrying one plugin bundle: intent output
		// first, then keystroke output switched off, then the barcode decoders.
		context.sendBroadcast(buildConfigIntent("com.symbol.datawedge.api.SET_CONFIG", profile));
		profile.remove("PLUGIN_CONFIG");
		profile.putBundle("PLUGIN_CONFIG", keystrokePlugin);

		context.sendBroadcast(buildConfigIntent("com.symbol.datawedge.api.SET_CONFIG", profile));
		profile.remove("PLUGIN_CONFIG");
		profile.putBundle("PLUGIN_CONFIG", barcodePlugin);

		context.sendBroadcast(buildConfigIntent("com.symbol.datawedge.api.SET_CONFIG", profile));
	}

	/**
	 * Puts the bundle in an extra keyed by the API command name, under the single DataWedge API
	 * action; buildStringIntent does the same for string-valued commands.
	 */
	private static Intent buildConfigIntent(String action, Bundle bundleValue) {
		Intent dwConfigIntent = new Intent();
		dwConfigIntent.setAction("com.symbol.datawedge.api.ACTION");
		dwConfigIntent.putExtra(action, bundleValue);
		return dwConfigIntent;
	}

	private static Intent buildStringIntent(String action, String stringValue) {
		Intent intent = new Intent();
		intent.setAction("com.symbol.datawedge.api.ACTION");
		intent.putExtra(action, stringValue);
		return intent;
	}

	/**
	 * Listens for the scan action and for API result and notification actions, then asks DataWedge
	 * to send SCANNER_STATUS notifications for this package.
	 */
	private void registerForNotifications() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.symbol.datawedge.api.NOTIFICATION_ACTION");
		filter.addAction("com.symbol.datawedge.api.RESULT_ACTION");
		filter.addCategory("android.intent.category.DEFAULT");
		filter.addAction("com.welviro.oetouch.zebra.ACTION");
		// DataWedge is another app, so the receiver must be exported from Android 13 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			activity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		else
			activity.registerReceiver(this, filter);

		Bundle notifyConfig = new Bundle();
		notifyConfig.putString("com.symbol.datawedge.api.APPLICATION_NAME", activity.getPackageName());
		notifyConfig.putString("com.symbol.datawedge.api.NOTIFICATION_TYPE", "SCANNER_STATUS");
		Intent configIntent = buildConfigIntent("com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", notifyConfig);
		activity.sendBroadcast(configIntent);
	}

	/**
	 * Must follow a queryVersion on this instance, because Android's unregisterReceiver throws
	 * IllegalArgumentException for a receiver that was never registered.
	 */
	public void pause() {
		if (activity != null) {
			unregisterReceiver();
		}
	}

	public void queryVersion() {
		if (activity != null) {
			// Registration comes before the request so that the version reply, a RESULT_ACTION
			// broadcast, reaches onReceive.
			registerForNotifications();
			Intent versionIntent = buildStringIntent("com.symbol.datawedge.api.GET_VERSION_INFO", "");
			activity.sendBroadcast(versionIntent);
		}
	}

	public void reconfigure() {
		if (activity != null) {
			sendConfig(activity);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Dispatches on the action: a scan, an API result, or a status notification; any other
		// action is ignored.
		String action = intent.getAction();
		if ("com.welviro.oetouch.zebra.ACTION".equals(action)) {
			//  A barcode has been scanned
			if (activity != null) {
				// If the data extra is absent, null is passed to onSearch as is.
				String data = intent.getStringExtra("com.symbol.datawedge.data_string");
				activity.onSearch(data);
			}
		} else if ("com.symbol.datawedge.api.RESULT_ACTION".equals(action)) {
			// register for notifications result
			// get version result
			if (intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO")) {
				// get the version in info response
				if (deviceInfo == null) {
					deviceInfo = new DeviceInfo(getProfileName(activity));
				}

				Bundle versionInfo = intent.getBundleExtra("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO");
				// A missing version bundle leaves the new DeviceInfo with its defaults and skips
				// the activity callback.
				if (versionInfo == null) {
					return;
				}
				// An absent DATAWEDGE key stores null, replacing the empty default.
				deviceInfo.setDataWedgeVersion(versionInfo.getString("DATAWEDGE"));

				if (versionInfo.containsKey("SCANNER_FIRMWARE")) {
					deviceInfo.setFirmware(versionInfo.getStringArray("SCANNER_FIRMWARE"));
				}

				if (activity != null) {
					// The activity is called back after each update to the device info.
					activity.onSearchClosed();
				}

			} else if (intent.hasExtra("RESULT")) {
				// Builds a text report of the result. For example, RESULT "SUCCESS", COMMAND "C"
				// and RESULT_INFO {A: "b", D: ["e","f"]} give "SUCCESS\nC\nA: b\nD: [e, f]".
				// String.valueOf turns a null RESULT into "null".
				StringBuilder output = new StringBuilder(String.valueOf(intent.getStringExtra("RESULT")));

				if (intent.hasExtra("COMMAND")) {
					output.append('\n');
					output.append(intent.getStringExtra("COMMAND"));
				}

				if (intent.hasExtra("RESULT_INFO") && intent.getBundleExtra("RESULT_INFO") != null) {
					Bundle potentialExtrasBundle = intent.getBundleExtra("RESULT_INFO");
					Set<String> potentialExtras = potentialExtrasBundle.keySet();
					for (String key : potentialExtras) {
						output.append('\n');
						output.append(key);
						output.append(": ");
						Object value = potentialExtrasBundle.get(key);
						// Values that are neither String nor String[] leave only "key: " in the
						// report.
						if (value instanceof String) {
							output.append(value.toString());
						} else if (value instanceof String[]) {
							output.append("[");

							// A separator goes before every element except the first.
							boolean doneFirst = false;
							for (String single : (String[]) value) {
								if (doneFirst) {
									output.append(", ");
								}
								output.append(single);
								doneFirst = true;
							}
							output.append("]");
						}
					}
				}
			}
		} else if ("com.symbol.datawedge.api.NOTIFICATION_ACTION".equals(action)) {
			if (intent.hasExtra("com.symbol.datawedge.api.NOTIFICATION")) {
				Bundle bundle = intent.getBundleExtra("com.symbol.datawedge.api.NOTIFICATION");
				// Only SCANNER_STATUS notifications update state; other notification types are
				// ignored.
				if (bundle != null && "SCANNER_STATUS".equals(bundle.getString("NOTIFICATION_TYPE"))) {
					if (deviceInfo == null) {
						deviceInfo = new DeviceInfo(getProfileName(activity));
					}

					// A missing STATUS stores null in place of the "NOT_FOUND" default.
					deviceInfo.setScannerStatus(bundle.getString("STATUS"));
					if (activity != null) {
						activity.onSearchClosed();
					}
				}
			}

		}
	}

	public static boolean hasDeviceInfo() {
		return deviceInfo != null;
	}

	private static String getProfileName(Context context) {
		// Strips spaces from the app name, so "My App" becomes "MyApp".
		return context.getResources().getString(R.string.app_name).replace(" ","");
	}

	/**
	 * Static entry point that needs no activity; ScannerFacade.initScanners and
	 * ScannerManager.init both call it.
	 */
	public static void configure(Context context) {
		sendConfig(context);
	}

	private void unregisterReceiver() {
		activity.unregisterReceiver(this);
	}

	/**
	 * Returns the shared static value, so every instance sees the same object; null until the
	 * first result arrives.
	 */
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static class DeviceInfo {

		private String dataWedgeVersion = "";
		private String profileName;
		/**
		 * Stays "NOT_FOUND" until a status notification arrives.
		 */
		private String scannerStatus = "NOT_FOUND";
		private String[] firmware = new String[0];

		public DeviceInfo(String profileName) {
			this.profileName = profileName;
		}

		public void setFirmware(String[] firmware) {
			// Null is normalised to an empty array, so getFirmware never returns null.
			if (firmware == null) {
				this.firmware = new String[0];
			} else {
				this.firmware = firmware;
			}
		}

		public String getProfileName() {
			return profileName;
		}

		public String getDataWedgeVersion() {
			return dataWedgeVersion;
		}

		public String[] getFirmware() {
			return firmware;
		}

		public String getScannerStatus() {
			return scannerStatus;
		}

		public void setDataWedgeVersion(String version) {
			this.dataWedgeVersion = version;
		}

		public void setScannerStatus(String status) {
			this.scannerStatus = status;
		}
	}
}
