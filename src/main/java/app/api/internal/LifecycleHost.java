package app.api.internal;

import android.app.Activity;

import app.service.ArgChecks;
import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Wraps either an Activity or a support fragment; callers should check isActivity or
 * isSupportFragment before the matching getter, since the getters cast without checking.
 */
@KeepForSdk
public class LifecycleHost {
    private final Object host;

    /**
     * Only this constructor is present, and it rejects null.
     */
    public LifecycleHost(Activity host) {
        ArgChecks.checkNotNull(host, "Activity must not be null");
        this.host = host;
    }

    @KeepForSdk
    public Activity getActivity() {
        return (Activity)host;
    }

    @KeepForSdk
    public android.support.v4.app.h_2 getSupportFragment() {
        return (android.support.v4.app.h_2)host;
    }

    @KeepForSdk
    public boolean isSupportFragment() {
        return host instanceof android.support.v4.app.h_2;
    }

    public final boolean isActivity() {
        return this.host instanceof Activity;
    }
}
