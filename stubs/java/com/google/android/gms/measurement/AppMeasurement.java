package com.google.android.gms.measurement;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play services' {@code com.google.android.gms.measurement.AppMeasurement}
 * (play-services-measurement, not served here). It keeps the user properties it is given and
 * writes each event to the log while measurement is enabled.
 */
public class AppMeasurement {
    private static final String TAG = "AppMeasurement";

    private final Map<String, Object> userProperties = new ConcurrentHashMap<>();
    private volatile boolean measurementEnabled;

    public AppMeasurement(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }

    public void setUserPropertyInternal(String origin, String name, Object value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        if (measurementEnabled) {
            Log.i(TAG, origin + ": " + name + " " + params + " " + userProperties);
        }
    }
}
