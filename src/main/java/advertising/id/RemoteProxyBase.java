/*
 * Shared plumbing for binder proxies. It holds the remote binder and its descriptor, creates
 * request parcels headed by that descriptor, and runs a transaction whose reply the caller reads
 * and then recycles.
 */
package advertising.id;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxyBase implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel createRequestParcel() {
        Parcel request = Parcel.obtain();
        // The interface token lets the receiving side check that the request targets the expected
        // interface.
        request.writeInterfaceToken(descriptor);
        return request;
    }

    // Sends the request, always recycles it, and returns the reply (recycled only on failure)
    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, before the caller reads
            // results from it.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }

        return reply;
    }
}
