/*
 * Empty marker interface with no members, annotated with KeepForSdk.
 */
package app.marker;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface SdkMarker {

}
