/*
 * Binder interface declaring two remote calls with the same arguments (client wrapper, string,
 * int, extras wrapper), each returning a wrapped object; one is named as the asynchronous variant.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteBundleService extends IInterface {

    IObjectWrapper exchangeBundle(IObjectWrapper requestClient, String payload, int extraData, IObjectWrapper extras) throws RemoteException;

    IObjectWrapper exchangeBundleAsync(IObjectWrapper requestClient, String payload, int extraData, IObjectWrapper extras) throws RemoteException;
}
