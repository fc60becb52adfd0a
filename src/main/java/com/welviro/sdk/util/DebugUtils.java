package com.welviro.sdk.util;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DebugUtils {

    /**
     * True on the Android emulator (stock or Genymotion), judged by the build properties the
     * emulator images report.
     */
    public static boolean isSimulator() {
        // Any single match is enough. The checks cover stock emulator images ("goldfish" or
        // "ranchu" hardware, "generic" fingerprints) and Genymotion.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk_gphone")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }
}
