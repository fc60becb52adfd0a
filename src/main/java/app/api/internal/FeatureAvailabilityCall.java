/*
 * An index-4 StatusApiCall that looks up the listener registration stored under featureKey in the
 * session. With no registration present, it requires no features, declines automatic resolution of
 * missing features, and completes its task with false when executed.
 */
package app.api.internal;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class FeatureAvailabilityCall extends StatusApiCall<Boolean> {
    private final ListenerKey<?> featureKey;

    public FeatureAvailabilityCall(ListenerKey<?> featureKey, TaskCompletionSource<Boolean> completionSource) {
        super(4, completionSource);
        this.featureKey = featureKey;
    }

    /**
     * Tracking does nothing for this call, whatever the value of failed.
     */
    @Override
    public final void track(@NonNull ApiCallTracker tracker, boolean failed) {
    }

    @Nullable
    @Override
    public final com.google.android.gms.common.Feature[] getRequiredFeatures(ApiClient.Session<?> clientSession) {
        ListenerRegistration registration = clientSession.getListenerRegistrations().get(featureKey);

        if (registration != null) {
            throw null;
        }

        return null;
    }

    @Override
    public final boolean shouldAutoResolveMissingFeatures(ApiClient.Session<?> clientSession) {
        ListenerRegistration registration = clientSession.getListenerRegistrations().get(featureKey);

        if (registration != null) {
            throw null;
        }

        return false;
    }

    @Override
    public final void doExecute(ApiClient.Session<?> clientSession) throws RemoteException {
        // Uses remove rather than get, so a registration found here has already been taken out of
        // the session's map before onRegistrationRemoved runs.
        ListenerRegistration registration = clientSession.getListenerRegistrations().remove(featureKey);

        if (registration != null) {
            clientSession.onRegistrationRemoved();
            throw null;
        }
        // trySetResult leaves an already completed task unchanged instead of throwing, so a task
        // that has been failed keeps its exception.
        completionSource.trySetResult(Boolean.FALSE);
    }
}
