package app.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable$Class;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable$Constructor;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable$Field;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable$Param;

import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

/**
 * Written and read with field ids 1 (extras) and 2 (results); ResultsCreator must use the same
 * ids.
 */
@SafeParcelable$Class
public final class ResultsParcel extends ParcelableBase {
    public ResultsParcel() {
    }

    public static final Parcelable.Creator<ResultsParcel> CREATOR = new ResultsCreator();

    @SafeParcelable$Field
    Bundle extras;
    @SafeParcelable$Field
    com.google.android.gms.common.d_2[] results;

    @SafeParcelable$Constructor
    ResultsParcel(@SafeParcelable$Param Bundle extras, @SafeParcelable$Param com.google.android.gms.common.d_2[] results) {
        this.extras = extras;
        this.results = results;

    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {

        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeBundle(parcel, 1, this.extras, false);
        ParcelWriter.writeTypedArray(parcel, 2, this.results, i, false);

        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
