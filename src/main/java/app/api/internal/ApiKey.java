/*
 * Identifies an Api together with its options so it can serve as a map key. Equality compares api
 * and options by value, but a key with disconnected set equals only itself.
 */
package app.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ApiKey<O extends Api.ApiOptions> {
    private Api<O> api;
    private O options;

    private int hashValue;
    private boolean disconnected;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ApiKey)) {
            return false;
        }

        ApiKey<?> rhs = (ApiKey<?>)obj;

        return !disconnected && !rhs.disconnected &&
            Objects.equal(api, rhs.api) &&
            Objects.equal(options, rhs.options);
    }

    public final String getApiName() {
        return api.getName();
    }

    @Override
    public final int hashCode() {
        // Returns the stored hashValue instead of hashing api and options, so that value has to
        // agree with equals for map lookups to work.
        return hashValue;
    }
}
