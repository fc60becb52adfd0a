package app.api.internal;

import android.support.annotation.Nullable;

import api.UnavailableApisException;
import collection.CompactArrayMap;
import com.google.android.gms.common.b_2;
import tasks.CompletionSource;

import java.util.Map;
import java.util.Set;

/**
 * Collects one result per key; when pendingCount reaches 0 it completes the callback once, with an
 * exception if any result failed.
 */
public final class ApiAvailabilityTracker {
    private int pendingCount;
    private boolean hasFailure;

    private CompactArrayMap<ApiKey<?>, b_2> results;
    private CompactArrayMap<ApiKey<?>, String> errorMessages;
    private CompletionSource<Map<ApiKey<?>, String>> resultCallback;

    public final void putResult(ApiKey<?> apiKey, b_2 result,
                                @Nullable String failMessage) {
        results.put(apiKey, result);
        errorMessages.put(apiKey, failMessage);

        // Calls beyond the expected count drive pendingCount below 0, and the callback is then
        // never completed again.
        --pendingCount;

        if (!result.n()) {
            hasFailure = true;
        }

        if (pendingCount == 0) {
            if (hasFailure) {
                UnavailableApisException exception = new UnavailableApisException(results);
                resultCallback.setException(exception);
            } else {
                resultCallback.setResult(errorMessages);
            }
        }
    }

    public final Set<ApiKey<?>> getKeys() {
        return results.keySet();
    }
}
