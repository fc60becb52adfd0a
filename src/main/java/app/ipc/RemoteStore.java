/*
 * Binder interface declaring five remote calls, each able to throw RemoteException: two
 * int-returning checks taking a wrapped request, a string and a flag, a parameterless version
 * query, and two calls returning a wrapped object.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteStore extends IInterface {

    int checkStatus(IObjectWrapper request, String payload, boolean confirm) throws RemoteException;

    int queryAccessFlag(IObjectWrapper request, String payload, boolean includeExtra) throws RemoteException;

    int getVersion() throws RemoteException;

    IObjectWrapper openSession(IObjectWrapper requestClient, String payload, int extraData) throws RemoteException;

    IObjectWrapper openStream(IObjectWrapper requestClient, String payload, int extraData) throws RemoteException;
}
