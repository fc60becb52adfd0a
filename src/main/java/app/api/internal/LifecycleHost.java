package app.api.internal;

import android.app.Activity;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Wraps either an Activity or a FragmentActivity; callers should check isActivity or
 * isFragmentActivity before the matching getter, since the getters cast without checking.
 */
@KeepForSdk
public class LifecycleHost {
    private final Object host;

    /**
     * Only this constructor is present, and it rejects null.
     */
    public LifecycleHost(Activity host) {
        Preconditions.checkNotNull(host, "Activity must not be null");
        this.host = host;
    }

    @KeepForSdk
    public Activity getActivity() {
        return (Activity)host;
    }

    @KeepForSdk
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity)host;
    }

    @KeepForSdk
    public boolean isFragmentActivity() {
        return host instanceof FragmentActivity;
    }

    public final boolean isActivity() {
        return this.host instanceof Activity;
    }
}
