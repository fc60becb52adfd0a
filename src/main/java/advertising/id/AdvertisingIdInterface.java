/*
 * Declares the advertising-id service calls: read the id, and read or set the limit-ad-tracking
 * flag. Each call may throw RemoteException.
 */
package advertising.id;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    boolean setLimitAdTracking(boolean limitAdTracking) throws RemoteException;
    boolean isLimitAdTrackingEnabled() throws RemoteException;
    String getId() throws RemoteException;
}
