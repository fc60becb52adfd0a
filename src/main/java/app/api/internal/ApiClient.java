package app.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

/**
 * The API manager's side of a client connection, as far as the calls in this package use it.
 */
public final class ApiClient {
    /**
     * Holds only nested types, and the private constructor keeps it from being instantiated.
     */
    private ApiClient() {
    }

    /**
     * Receives the connection events of a client built for options of type O.
     */
    public interface ClientCallbacks<O> extends GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
    }

    /**
     * A connected client: the listener registrations it holds, keyed by listener.
     */
    public interface Session<O> {
        /**
         * Entries are taken out of this map directly by callers, who then call
         * onRegistrationRemoved.
         */
        Map<ListenerKey<?>, ListenerRegistration> getListenerRegistrations();

        /**
         * Called after a registration has been taken out of getListenerRegistrations.
         */
        void onRegistrationRemoved();
    }
}
