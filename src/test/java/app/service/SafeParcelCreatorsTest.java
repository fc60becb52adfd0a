/*
 * Round-trips parcels through two parcel creators. `ResultsParcel` must read back exactly what its
 * own `writeToParcel` wrote: the extras and the name and version of each feature.
 * `AccountResponseCreator` reads a SafeParcel object built field by field with `SafeParcelWriter`.
 * It must map field ids 1 to 5 to its fields and pass over a field id it does not know.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelCreatorsTest {

    @Test
    public void resultsCreatorReadsWhatResultsParcelWrote() {
        Bundle extras = new Bundle();
        extras.putString("client", "oetouch");
        Parcel parcel = Parcel.obtain();
        new ResultsParcel(extras, new Feature[] {new Feature("sign_in", 3L)}).writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; reading must start from the
        // beginning.
        parcel.setDataPosition(0);

        ResultsParcel read = ResultsParcel.CREATOR.createFromParcel(parcel);

        assertEquals("oetouch", read.extras.getString("client"));
        assertEquals(1, read.results.length);
        assertEquals("sign_in", read.results[0].getName());
        assertEquals(3L, read.results[0].getVersion());
        // Returns the parcel to the platform pool once the assertions are done.
        parcel.recycle();
    }

    @Test
    public void accountResponseCreatorReadsEachFieldAndSkipsUnknownOnes() {
        IBinder accessor = new Binder();
        Parcel parcel = Parcel.obtain();
        // The returned start lets `finishObjectHeader` write the object's total length, which
        // tells the reader where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 2);
        // Field 9 sits between known fields, so the creator must dispatch on each field's id and
        // skip unknown ones, not read fields in positional order.
        SafeParcelWriter.writeString(parcel, 9, "from a newer writer", false);
        SafeParcelWriter.writeIBinder(parcel, 2, accessor, false);
        SafeParcelWriter.writeParcelable(parcel, 3, new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), 0, false);
        SafeParcelWriter.writeBoolean(parcel, 4, true);
        SafeParcelWriter.writeBoolean(parcel, 5, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);

        AccountResponse read = (AccountResponse) new AccountResponseCreator().createFromParcel(parcel);

        assertEquals(2, read.version);
        // The binder must come back as the very instance written.
        assertSame(accessor, read.accountAccessor);
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, read.connectionResult.getErrorCode());
        assertTrue(read.saveDefaultAccount);
        // Field 5 was written false after field 4 true, so the two booleans must not be swapped or
        // merged.
        assertFalse(read.fromCrossClientAuth);
        parcel.recycle();
    }
}
