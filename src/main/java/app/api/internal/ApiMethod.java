/*
 * Subclasses supply the steps of one remote call against a connected ApiClient.Session. execute
 * runs the call and may throw DeadObjectException when the remote side is gone. The two fail
 * methods end the call with an error instead, and track reports the outcome to an ApiCallTracker.
 * The feature methods tell which Features the session must support and whether missing ones are
 * resolved automatically.
 */
package app.api.internal;

import android.os.DeadObjectException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

/**
 * A call run against a connected client session; index tells which kind of call it is.
 */
abstract class ApiMethod {
    final int index;

    ApiMethod(int index) {
        this.index = index;
    }

    public abstract void execute(ApiClient.Session<?> session) throws DeadObjectException;

    public abstract void failWithStatus(@NonNull Status status);

    public abstract void failWithException(@NonNull RuntimeException rex);

    public abstract void track(@NonNull ApiCallTracker tracker, boolean failed);

    @Nullable
    public abstract Feature[] getRequiredFeatures(ApiClient.Session<?> session);

    public abstract boolean shouldAutoResolveMissingFeatures(ApiClient.Session<?> session);
}
