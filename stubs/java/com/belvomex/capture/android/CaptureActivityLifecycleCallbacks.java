package com.belvomex.capture.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the capture SDK's activity lifecycle callbacks: counts the started activities and
 * reports when the app as a whole comes to the foreground or goes to the background.
 */
public abstract class CaptureActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int started;

    protected abstract void onVisibilityChanged(Context context, AppVisibility appVisibility);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0)
            onVisibilityChanged(activity.getApplicationContext(), AppVisibility.FOREGROUND);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0)
            onVisibilityChanged(activity.getApplicationContext(), AppVisibility.BACKGROUND);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public enum AppVisibility {
        BACKGROUND,
        FOREGROUND
    }
}
