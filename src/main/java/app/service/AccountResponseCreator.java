/*
 * Rebuilds an AccountResponse from a SafeParcel-encoded Parcel. createFromParcel reads the object
 * header to learn where this object's data ends. It then loops over field headers and sends each
 * to the reader for its field id. Last, it checks that reading stopped exactly at that end before
 * it constructs the result. newArray supplies the typed array that the Parcelable machinery asks
 * for.
 */
package app.service;

import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readIBinder;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = validateObjectHeader(parcel);
        com.google.android.gms.common.ConnectionResult connectionResult = null;
        IBinder binder = null;
        // A field missing from the parcel keeps its default here: null, false or 0.
        boolean fromCrossClientAuth = false;
        boolean saveDefaultAccount = false;
        int version = 0;
        while (parcel.dataPosition() < end) {
            // Each header packs a field id together with the field's size, and the readers use
            // that size to move past the field.
            int header = readHeader(parcel);
            switch (getFieldId(header)) {
                case 1:
                    version = readInt(parcel, header);
                    break;
                case 2:
                    binder = readIBinder(parcel, header);
                    break;
                case 3:
                    connectionResult = createParcelable(parcel, header, com.google.android.gms.common.ConnectionResult.CREATOR);
                    break;
                case 4:
                    saveDefaultAccount = readBoolean(parcel, header);
                    break;
                case 5:
                    fromCrossClientAuth = readBoolean(parcel, header);
                    break;
                // An unknown id is skipped by its size, so a parcel carrying extra fields still
                // decodes the known ones.
                default:
                    skipUnknownField(parcel, header);
                    break;
            }
        }
        // Raises a parse error if the reads did not finish exactly at end.
        ensureAtEnd(parcel, end);
        // Arguments follow field ids 1 to 5 in order.
        return new AccountResponse(version, binder, connectionResult, saveDefaultAccount, fromCrossClientAuth);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountResponse[size];
    }
}
