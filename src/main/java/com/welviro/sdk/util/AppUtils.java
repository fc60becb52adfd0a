package com.welviro.sdk.util;

import android.content.Context;

/**
 * Facts about the running application.
 */
public class AppUtils {

    public static class AppVersion {
        public final String name;

        AppVersion(String name) {
            this.name = name;
        }
    }

    /**
     * The version of the app's package, named as in its manifest.
     */
    public static AppVersion appVersion(Context context) {
        // Only the version name is carried.
        return new AppVersion(UIUtils.getAppVersion(context));
    }
}
