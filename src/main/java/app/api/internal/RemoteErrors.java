package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Turns a failed remote call into the Status an API call fails with.
 */
final class RemoteErrors {
    private RemoteErrors() {
    }

    static Status toStatus(RemoteException e) {
        // Always INTERNAL_ERROR, and the message is the exception's localized text, which may be
        // null.
        return new Status(CommonStatusCodes.INTERNAL_ERROR, e.getLocalizedMessage());
    }
}
