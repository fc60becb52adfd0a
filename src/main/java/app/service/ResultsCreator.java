package app.service;

import static app.parcel.ParcelReader.createBundle;
import static app.parcel.ParcelReader.createTypedArray;
import static app.parcel.ParcelReader.ensureAtEnd;
import static app.parcel.ParcelReader.getFieldId;
import static app.parcel.ParcelReader.readHeader;
import static app.parcel.ParcelReader.readObjectEnd;
import static app.parcel.ParcelReader.skipField;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds a ResultsParcel from the field ids written by ResultsParcel.writeToParcel.
 */
public final class ResultsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = readObjectEnd(parcel);
        Bundle bundle = null;
        com.google.android.gms.common.d_2[] results = null;
        // A field that is missing stays null, and unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = readHeader(parcel);
            switch (getFieldId(header)) {
                case 1:
                    bundle = createBundle(parcel, header);
                    break;
                case 2:
                    results = createTypedArray(parcel, header, com.google.android.gms.common.d_2.CREATOR);
                    break;
                default:
                    skipField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object end given in the header.
        ensureAtEnd(parcel, end);
        return new ResultsParcel(bundle, results);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ResultsParcel[i];
    }
}
