/*
 * Base for IAccountAccessor binder stubs, with a static helper that asks an accessor for its
 * Account. A null service returns null straight away. A RemoteException also yields null, and any
 * other throwable is rethrown after the calling identity is restored.
 */
package app.service;

import android.accounts.Account;
import android.os.Binder;
import android.os.RemoteException;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.IAccountAccessor;

public abstract class AccountServiceImpl extends IAccountAccessor.Stub {

    @KeepForSdk
    public static Account getAccountFromService(IAccountAccessor service) {

        if (service != null) {
            // Clearing makes the remote call run as this process rather than the incoming caller.
            // The identity is then restored on every exit path.
            long callingIdentity = Binder.clearCallingIdentity();
            try {
                Account account = service.getAccount();
                Binder.restoreCallingIdentity(callingIdentity);
                return account;
            } catch (RemoteException ignored) {
                Binder.restoreCallingIdentity(callingIdentity);
            } catch (Throwable th) {
                Binder.restoreCallingIdentity(callingIdentity);
                throw th;
            }
        }

        return null;
    }
}
