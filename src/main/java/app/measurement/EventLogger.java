package app.measurement;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Validated entry point for user properties and events.
 */
public interface EventLogger {

    /**
     * Sets a user property with a given name and value.
     */
    @KeepForSdk
    void setUserProperty(
            @NonNull String origin, @NonNull String name, Object value);

    /**
     * Logs an app event.
     */
    @KeepForSdk
    void logEvent(
            @NonNull String origin, @NonNull String name, Bundle bundle);
}
