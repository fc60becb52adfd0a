/*
 * Declares what a lifecycle host offers its callbacks: adding and looking up LifecycleCallback
 * instances by name, reaching the Activity, and starting an activity for a result.
 */
package app.api.internal;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.internal.LifecycleCallback;

@KeepForSdk
public interface LifecycleFragmentApi {
    @KeepForSdk
    <T extends LifecycleCallback> T getCallback(String name,
                                                Class<T> callbackType);
    @KeepForSdk
    void addCallback(String name, @NonNull LifecycleCallback lifecycleCallback);
    @KeepForSdk
    Activity getActivity();
    @KeepForSdk
    void startActivityForResult(Intent intent, int requestCode);
}
