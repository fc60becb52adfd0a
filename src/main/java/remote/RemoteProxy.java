/*
 * Client side of a Binder interface that holds the remote IBinder and its descriptor. Callers take
 * a descriptor-stamped parcel from obtainRequestParcel, write arguments, then call transact, which
 * sends it and rethrows any exception written into the reply.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder handle, String descriptor) {
        remote = handle;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final  void transact(int messageType, Parcel request) throws RemoteException {
        Parcel replyParcel = Parcel.obtain();
        try {
            remote.transact(messageType, request, replyParcel, 0);
            replyParcel.readException();
        } finally {
            // Both parcels are recycled even on failure, so callers must not reuse the request
            // after transact.
            request.recycle();
            replyParcel.recycle();
        }
    }
}
