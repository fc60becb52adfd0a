/*
 * Reads the app's manifest meta-data once, using an empty Bundle when none is found.
 */
package com.belvomex.capture.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the capture SDK's ManifestMetadata: reads the application's manifest meta-data.
 */
final class ManifestMetadata {
    private final String packageName;
    private final Bundle metaData;

    ManifestMetadata(Context context) {
        packageName = context.getPackageName();
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data
        }
        metaData = data != null ? data : new Bundle();
    }

    String getPackageName() {
        return packageName;
    }

    String getString(String key, String defaultValue) {
        return metaData.getString(key, defaultValue);
    }
}
