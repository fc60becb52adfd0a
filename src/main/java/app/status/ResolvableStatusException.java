package app.status;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;

/**
 * An {@link ApiException} whose status carries a resolution the user can be shown.
 */
public class ResolvableStatusException extends ApiException {
    /**
     * The status is passed on unchanged; nothing here checks that it has a resolution.
     */
    public ResolvableStatusException(@NonNull Status status) {
        super(status);
    }
}
