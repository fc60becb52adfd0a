/*
 * Client-side proxy that forwards each advertising-id call over a binder. It builds a request
 * parcel headed by the service descriptor and sends it with a fixed transaction code through the
 * base class. It then reads the single return value from the reply and recycles the reply before
 * returning.
 */
package advertising.id;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxyBase implements AdvertisingIdInterface {
    AdvertisingIdProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setLimitAdTracking(boolean limitAdTracking) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelBooleans.writeBoolean(data, limitAdTracking);
        // Codes 2, 6 and 1 pick the remote method, so they must match the codes the service side
        // assigns to these calls.
        Parcel reply = transactAndRead(2, data);
        boolean result = ParcelBooleans.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = createRequestParcel();
        Parcel reply = transactAndRead(6, data);
        boolean result = ParcelBooleans.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel data = createRequestParcel();
        Parcel reply = transactAndRead(1, data);
        String id = reply.readString();
        reply.recycle();
        return id;
    }
}
