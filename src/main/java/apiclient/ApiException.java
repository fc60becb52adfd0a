package apiclient;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;

/**
 * Exception that stores a {@link Status} object to provide additional information about the error.
 */
public class ApiException extends Exception {
    protected final Status status;

    /**
     * Creates an API Exception with the given status.
     */
    public ApiException(@NonNull Status status) {
        super(describe(status));
        this.status = status;
    }

    /**
     * The message has the form "code: message". A null status message leaves the suffix empty, so
     * code 8 gives "8: ".
     */
    private static String describe(Status status) {
        int code = status.getStatusCode();
        String extra = status.getStatusMessage() != null ? status.getStatusMessage() : "";
        return code + ": " + extra;
    }
}
