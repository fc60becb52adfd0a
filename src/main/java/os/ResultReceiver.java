/*
 * Parcelable holder of an IResultReceiver binder. Writing it to a parcel creates a
 * ResultReceiverStub on first use and sends that binder, and reading it back wraps the received
 * binder through asInterface. When the stub's send runs, the result reaches onReceiveResult,
 * posted through the handler if one is set and called directly otherwise.
 */
package os;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;

/**
 * Parcelable receiver of results sent through an {@link IResultReceiver} binder.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ResultReceiver implements Parcelable {
    IResultReceiver receiver;
    final Handler handler;
    final boolean local;

    class ResultReceiverStub extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new MainThreadResult(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class MainThreadResult implements Runnable {
        final int resultCode;
        final Bundle resultData;

        MainThreadResult(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    ResultReceiver(Parcel p) {
        local = false;
        // Instances rebuilt from a parcel have no handler and are marked non-local. Their receiver
        // is whatever asInterface returns for the binder read.
        handler = null;
        receiver = IResultReceiver.Stub.asInterface(p.readStrongBinder());
    }

    /**
     * Empty by default; subclasses override it to consume results.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Synchronized so that concurrent writes create the stub once and all send the same
        // binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ResultReceiverStub();
            }
            parcel.writeStrongBinder(receiver.asBinder());
        }
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
}
