/*
 * Callback that receives the ConnectionResult of a failed connection.
 */
package apiclient;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
    void onConnectionFailed(@NonNull ConnectionResult result);
}
