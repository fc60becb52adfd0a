package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.remote.RemoteObject;

/**
 * Binder-style remote interface; every call can throw RemoteException when the remote side fails
 * or dies.
 */
public interface RemoteStore extends IInterface {

    int checkStatus(RemoteObject request, String payload, boolean confirm) throws RemoteException;

    int queryAccessFlag(RemoteObject request, String payload, boolean includeExtra) throws RemoteException;

    int getVersion() throws RemoteException;

    RemoteObject openSession(RemoteObject requestClient, String payload, int extraData) throws RemoteException;

    RemoteObject openStream(RemoteObject requestClient, String payload, int extraData) throws RemoteException;
}
