package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    /**
     * Registers this object under the descriptor so a local lookup can return it directly.
     */
    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = false;
        // Codes above the user range are system transactions handled by Binder itself.
        if (code > IBinder.LAST_CALL_TRANSACTION)
            result = super.onTransact(code, data, reply, flags);
        else
            data.enforceInterface(getInterfaceDescriptor());

        if (result) {
            return true;
        }
        return onCustomTransact(code, data, reply, flags);
    }

    /**
     * Subclasses override this to handle their calls; the base version handles none.
     */
    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
