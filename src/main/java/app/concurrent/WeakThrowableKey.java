package app.concurrent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak identity-based reference to an exception.
 * It is hashed by the identity hash code of the referenced exception.
 */
final class WeakThrowableKey extends WeakReference<Throwable> {

    /**
     * Cached at construction so the hash stays stable after the referent is cleared while the key
     * sits in a map.
     */
    private final int identityHash;

    public WeakThrowableKey(Throwable throwable, ReferenceQueue<Throwable> queue) {
        super(throwable, queue);

        if (throwable == null) {
            // Java requires the super call first, so null is rejected only after it.
            throw new NullPointerException("The referent cannot be null");
        }
        this.identityHash = System.identityHashCode(throwable);
    }

    @Override
    public final boolean equals(Object other) {

        // identity-based equality
        if (other == null || other.getClass() != WeakThrowableKey.class) return false;

        if (this == other) return true;
        WeakThrowableKey otherWeakKey = (WeakThrowableKey) other;

        // hash check
        if (this.identityHash != otherWeakKey.identityHash)
            return false;

        // do references point to the equal object?
        return this.get() == otherWeakKey.get();
    }

    @Override
    public final int hashCode() {
        return identityHash;
    }
}
