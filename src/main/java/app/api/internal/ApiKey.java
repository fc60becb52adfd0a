package app.api.internal;

import api.ApiDefinition;
import service.ObjectChecks;

/**
 * Keys count as equal only while neither is marked disconnected, and then only when api and
 * options match.
 */
public final class ApiKey<O extends ApiDefinition.ApiOptions> {
    private ApiDefinition<O> api;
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
            ObjectChecks.equal(api, rhs.api) &&
            ObjectChecks.equal(options, rhs.options);
    }

    public final String getApiName() {
        return api.getName();
    }

    /**
     * The stored hash is returned as is; equal keys must have been given the same hashValue.
     */
    @Override
    public final int hashCode() {
        return hashValue;
    }
}
