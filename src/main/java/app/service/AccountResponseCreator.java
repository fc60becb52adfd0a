package app.service;

import static app.parcel.ParcelReader.createParcelable;
import static app.parcel.ParcelReader.ensureAtEnd;
import static app.parcel.ParcelReader.getFieldId;
import static app.parcel.ParcelReader.readBinder;
import static app.parcel.ParcelReader.readBoolean;
import static app.parcel.ParcelReader.readHeader;
import static app.parcel.ParcelReader.readInt;
import static app.parcel.ParcelReader.readObjectEnd;
import static app.parcel.ParcelReader.skipField;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AccountResponse field by field until the object end recorded in the header.
 */
public final class AccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = readObjectEnd(parcel);
        com.google.android.gms.common.b_2 connectionResult = null;
        IBinder binder = null;
        boolean secondFlag = false;
        boolean firstFlag = false;
        int version = 0;
        // Fields may arrive in any order; an absent field keeps its default, which is null, false
        // or 0.
        while (parcel.dataPosition() < end) {
            int header = readHeader(parcel);
            switch (getFieldId(header)) {
                case 1:
                    version = readInt(parcel, header);
                    break;
                case 2:
                    binder = readBinder(parcel, header);
                    break;
                case 3:
                    connectionResult = createParcelable(parcel, header, com.google.android.gms.common.b_2.CREATOR);
                    break;
                case 4:
                    firstFlag = readBoolean(parcel, header);
                    break;
                case 5:
                    secondFlag = readBoolean(parcel, header);
                    break;
                // Unknown field ids are skipped so parcels with extra fields still read.
                default:
                    skipField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the recorded object end.
        ensureAtEnd(parcel, end);
        return new AccountResponse(version, binder, connectionResult, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AccountResponse[i];
    }
}
