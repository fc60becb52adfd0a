/*
 * Result type that exposes its outcome through getStatus.
 */
package apiclient;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;

@KeepForSdk
public interface Result {
    @KeepForSdk
    Status getStatus();
}
