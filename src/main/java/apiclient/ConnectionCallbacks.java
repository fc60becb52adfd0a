package apiclient;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Listens to connection events.
 */
public interface ConnectionCallbacks {
    /**
     * Called when the connection is established.
     */
    void onConnected(@Nullable Bundle connectionHint);

    /**
     * Called when the connection is suspended.
     */
    void onConnectionSuspended(int cause);

}
