/*
 * Binder interface that delivers an int result code plus an optional Bundle. Stub is the receiving
 * side: it registers under a fixed descriptor, unpacks incoming transactions and calls send.
 * asInterface turns a binder into an IResultReceiver, returning the local object when one exists
 * in this process and otherwise wrapping the binder in Proxy.
 */
package os;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Static library support version of the framework's
 * android.os.IResultReceiver.
 */
public interface IResultReceiver extends IInterface {
    void send(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements IResultReceiver {
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object directly when caller and receiver share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.support.v4.os.IResultReceiver interface,
         * generating a proxy if needed.
         */
        public static IResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IResultReceiver) {
                return (IResultReceiver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case FIRST_CALL_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // A flag int comes before the bundle: nonzero means a Bundle follows in the
                    // parcel, and zero means the result data is null.
                    if (0 != data.readInt()) {
                        resultData = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }
                    this.send(resultCode, resultData);
                    return true;
                // Answers a descriptor query by writing DESCRIPTOR. Any other code goes to
                // Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) { /* no-op */ }
        }
    }
}
