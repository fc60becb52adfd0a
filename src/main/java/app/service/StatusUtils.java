package app.service;

import android.support.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;

import app.status.ResolvableStatusException;
import app.status.StatusException;

@KeepForSdk
public class StatusUtils {
    @NonNull
    @KeepForSdk
    public static StatusException toResult(@NonNull Status status) {

        if (status.k()) {
            return new ResolvableStatusException(status);
        }
        return new StatusException(status);
    }
}
