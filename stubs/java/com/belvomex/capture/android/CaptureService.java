package com.belvomex.capture.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvomex.capture.client.CompanionService;

/**
 * Stand-in for the capture SDK's CaptureService helper, which finds, starts and installs the
 * companion service app. The companion itself is the in-process {@link CompanionService}; it is
 * started only when the companion app is installed.
 */
public final class CaptureService {
    public static final String COMPANION_PACKAGE = "com.belvomex.android.companion";

    private CaptureService() {
    }

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(COMPANION_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void start(Context context) {
        if (isInstalled(context))
            CompanionService.start();
    }

    /** Opens the store page of the companion app. */
    public static void install(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + COMPANION_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
