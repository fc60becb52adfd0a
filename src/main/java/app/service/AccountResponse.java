package app.service;

import android.os.IBinder;

/**
 * The answer to an account request: the account accessor binder, the connection result and the
 * two flags, as read by AccountResponseCreator.
 */
public final class AccountResponse {
    /**
     * The fields are package-private and final. AccountResponseCreator reads them directly.
     */
    final int version;
    final IBinder accountAccessor;
    final com.google.android.gms.common.ConnectionResult connectionResult;
    final boolean saveDefaultAccount;
    final boolean fromCrossClientAuth;

    /**
     * Every argument is stored as given, and none is checked for null.
     */
    AccountResponse(int version, IBinder accountAccessor,
                    com.google.android.gms.common.ConnectionResult connectionResult,
                    boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        this.version = version;
        this.accountAccessor = accountAccessor;
        this.connectionResult = connectionResult;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }
}
