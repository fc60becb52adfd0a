/*
 * Brings a LifecycleCallback up to the stage recorded in owner.state. It calls each event from
 * onCreate through onDestroy that the state has reached, in order.
 */
package app.api.internal;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackDispatcher implements Runnable {
    private final LifecycleState      owner;
    private final LifecycleCallback   callback;
    private final String              bundleKey;

    @Override
    public final void run() {
        // The checks add up. With state 3, onCreate, onStart and onResume run, but not onStop or
        // onDestroy. With state 0, nothing runs.
        if (owner.state > 0) {
            // The callback receives its own sub-bundle, read from the saved state under bundleKey,
            // or null when no saved state exists.
            callback.onCreate(owner.savedInstanceState != null ? owner.savedInstanceState.getBundle(bundleKey) : null);
        }

        if (owner.state >= 2) {
            callback.onStart();
        }

        if (owner.state >= 3) {
            callback.onResume();
        }

        if (owner.state >= 4) {
            callback.onStop();
        }

        if (owner.state >= 5) {
            callback.onDestroy();
        }
    }

    LifecycleCallbackDispatcher(LifecycleState owner, LifecycleCallback callback, String bundleKey) {
        this.owner = owner;
        this.callback = callback;
        this.bundleKey = bundleKey;
    }
}
