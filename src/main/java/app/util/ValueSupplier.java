/*
 * Generic one-method supplier of a T value, annotated with KeepForSdk.
 */
package app.util;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface ValueSupplier<T> {

	@KeepForSdk
	public T get();

}
