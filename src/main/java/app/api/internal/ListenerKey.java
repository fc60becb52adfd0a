/*
 * Map key for a listener registration. Two keys are equal when they hold the very same listener
 * object and equal listenerId strings.
 */
package app.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class ListenerKey<L> {
    private L listener;
    private String listenerId;

    @KeepForSdk
    public ListenerKey(L listener, String listenerId) {
        this.listener = listener;
        this.listenerId = listenerId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ListenerKey)) {
            return false;
        }

        ListenerKey<?> rhs = (ListenerKey<?>)obj;

        return this.listener == rhs.listener && this.listenerId.equals(rhs.listenerId);
    }

    @Override
    public final int hashCode() {
        // Hashes the listener by identity to match the == test in equals, so a listener that
        // overrides equals or hashCode still hashes the way equals compares.
        return System.identityHashCode(this.listener) * 31 + this.listenerId.hashCode();
    }
}
