/*
 * Decodes a ResultsParcel from a SafeParcel-encoded Parcel. It reads the object header to find the
 * end offset, then reads field headers until that offset. Field 1 becomes the Bundle, field 2 the
 * Feature array, and other ids are skipped by size. It then checks that the position landed
 * exactly on the end.
 */
package app.service;

import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createBundle;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createTypedArray;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResultsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = validateObjectHeader(parcel);
        // Both values start as null, so a parcel that lacks field 1 or 2 yields null for it.
        Bundle bundle = null;
        com.google.android.gms.common.Feature[] results = null;
        while (parcel.dataPosition() < end) {
            int header = readHeader(parcel);
            switch (getFieldId(header)) {
                case 1:
                    bundle = createBundle(parcel, header);
                    break;
                case 2:
                    // Each array element is built through Feature.CREATOR.
                    results = createTypedArray(parcel, header, com.google.android.gms.common.Feature.CREATOR);
                    break;
                default:
                    skipUnknownField(parcel, header);
                    break;
            }
        }
        ensureAtEnd(parcel, end);
        // Argument order matches field ids 1 and 2.
        return new ResultsParcel(bundle, results);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResultsParcel[size];
    }
}
