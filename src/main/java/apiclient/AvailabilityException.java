/*
 * Exception built from a map of API keys to connection results. Its message says whether every
 * queried API failed or only some, then lists each API name with its result, joined by semicolons.
 */
package apiclient;

import android.text.TextUtils;

import app.api.internal.ApiKey;
import android.support.v4.util.ArrayMap;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception that lists the connection results of the queried APIs.
 */
public class AvailabilityException extends Exception {
    private final ArrayMap<ApiKey<?>, ConnectionResult> failures;

    public AvailabilityException(ArrayMap<ApiKey<?>, ConnectionResult> failures) {
        this.failures = failures;
    }

    @Override
    public String getMessage() {
        // Starts true and becomes false on the first successful result, so a single success
        // selects the partial-failure wording. An empty map keeps it true.
        boolean allFailed = true;
        List<String> failureMessages = new ArrayList<>();
        for (ApiKey<?> key : failures.keySet()) {
            ConnectionResult result = failures.get(key);
            if (result.isSuccess()) {
                allFailed = false;
            }
            failureMessages.add(key.getApiName() + ": " + result);
        }

        StringBuilder builder = new StringBuilder();

        if (allFailed) {
            builder.append("None of the queried APIs are available. ");
        } else {
            builder.append("Some of the queried APIs are unavailable. ");
        }

        builder.append(TextUtils.join("; ", failureMessages));
        return builder.toString();
    }
}
