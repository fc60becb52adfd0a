/*
 * Turns a failed Status into an ApiException. A status that carries a resolution becomes the
 * resolvable subtype, so callers can tell by type whether a resolution can be started.
 */
package app.service;

import android.support.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import app.status.ResolvableStatusException;

@KeepForSdk
public class StatusUtils {
    @NonNull
    @KeepForSdk
    public static ApiException toResult(@NonNull Status status) {

        if (status.hasResolution()) {
            return new ResolvableStatusException(status);
        }
        return new ApiException(status);
    }
}
