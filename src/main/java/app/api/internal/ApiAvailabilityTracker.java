/*
 * Collects one ConnectionResult and an optional message for each ApiKey, then completes
 * resultCallback once pendingCount reaches zero. If any result failed, the callback gets an
 * AvailabilityException over all results; otherwise it gets the map of messages by key.
 */
package app.api.internal;

import android.support.annotation.Nullable;

import android.support.v4.util.ArrayMap;

import apiclient.AvailabilityException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.Set;

public final class ApiAvailabilityTracker {
    private int pendingCount;
    private boolean hasFailure;

    private ArrayMap<ApiKey<?>, ConnectionResult> results;
    private ArrayMap<ApiKey<?>, String> errorMessages;
    private TaskCompletionSource<Map<ApiKey<?>, String>> resultCallback;

    public final void putResult(ApiKey<?> apiKey, ConnectionResult result,
                                @Nullable String failMessage) {
        results.put(apiKey, result);
        errorMessages.put(apiKey, failMessage);

        // Each call lowers the count, even for a key already stored. Only the call that brings it
        // exactly to zero completes the callback. hasFailure is never cleared, so one failed
        // result among three turns the outcome into an exception.
        --pendingCount;

        if (!result.isSuccess()) {
            hasFailure = true;
        }

        if (pendingCount == 0) {
            if (hasFailure) {
                resultCallback.setException(new AvailabilityException(results));
            } else {
                resultCallback.setResult(errorMessages);
            }
        }
    }

    public final Set<ApiKey<?>> getKeys() {
        return results.keySet();
    }
}
