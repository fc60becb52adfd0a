package os;

import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.os.OperationCanceledException;

/**
 * Helper for implementing a {@link CancellationSignal}-like interface.
 *
 * Allows directly checking and raising exceptions for cancellation, dynamically
 * initializing an underlying {@link CancellationSignal} if support is present.
 */
public final class CancelSignal {
    private boolean canceled;
    /**
     * Typed as Object. It is only ever created on API 16 (JELLY_BEAN) or later, where
     * CancellationSignal exists.
     */
    private Object cancellationSignal;
    private boolean cancelInProgress;

    /**
     * Cancels the operation and the underlying {@link CancellationSignal}, if one exists.
     * A signal created later is canceled as soon as it is created.
     */
    public void cancel() {
        Object cancelSignal;
        // The flag flips under the lock, but the platform signal is canceled outside it. A slow
        // cancel listener therefore does not block isCanceled or getCancellationSignal.
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            cancelInProgress = true;
            cancelSignal = cancellationSignal;
        }
        try {
            if (cancelSignal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((CancellationSignal) cancelSignal).cancel();
            }
        } finally {
            // Clears the in-progress flag even if the platform cancel throws, and wakes threads
            // waiting on this object.
            synchronized (this) {
                cancelInProgress = false;
                notifyAll();
            }
        }
    }

    public Object getCancellationSignal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        synchronized (this) {
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
                // Covers cancel() having run before the signal existed.
                if (canceled) {
                    ((CancellationSignal) cancellationSignal).cancel();
                }
            }
            return cancellationSignal;
        }
    }

    /**
     * Returns true if the operation has been canceled.
     *
     * @return True if the operation has been canceled.
     */
    public boolean isCanceled() {
        synchronized (this) {
            return canceled;
        }
    }

    /**
     * Lets long-running work stop at checkpoints once cancel() has run.
     */
    public void throwIfCanceled() {
        if (isCanceled()) {
            throw new OperationCanceledException();
        }
    }
}
