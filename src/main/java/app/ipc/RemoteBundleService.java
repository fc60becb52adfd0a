package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.remote.RemoteObject;

/**
 * Remote interface with a synchronous and an async-named variant of the same bundle exchange.
 */
public interface RemoteBundleService extends IInterface {

    RemoteObject exchangeBundle(RemoteObject requestClient, String payload, int extraData, RemoteObject extras) throws RemoteException;

    RemoteObject exchangeBundleAsync(RemoteObject requestClient, String payload, int extraData, RemoteObject extras) throws RemoteException;
}
