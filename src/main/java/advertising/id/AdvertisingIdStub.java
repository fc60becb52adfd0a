/*
 * Service-side base for the advertising-id interface, whose asInterface turns any binder into a
 * usable interface object.
 */
package advertising.id;

import android.os.IBinder;
import android.os.IInterface;

import remote.RemoteStub;

public abstract class AdvertisingIdStub extends RemoteStub implements AdvertisingIdInterface {
    public AdvertisingIdStub() {
        super("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    public static AdvertisingIdInterface asInterface(IBinder binder) {
        if (binder == null) return null;
        // A binder in this process returns its local implementation directly. A remote binder
        // yields no local interface and is wrapped in an AdvertisingIdProxy, and a null binder
        // gives null.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return iInterface instanceof AdvertisingIdInterface
                ? (AdvertisingIdInterface) iInterface
                : new AdvertisingIdProxy(binder);

    }
}
