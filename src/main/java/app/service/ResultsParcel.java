/*
 * Parcelable pair of an extras Bundle and a Feature array. writeToParcel writes them with
 * SafeParcelWriter, and ResultsCreator reads them back through CREATOR, so the field ids here must
 * match the ids that creator switches on.
 */
package app.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "ResultsCreator")
public final class ResultsParcel extends AbstractSafeParcelable {
    /**
     * Leaves both fields null.
     */
    public ResultsParcel() {
    }

    public static final Parcelable.Creator<ResultsParcel> CREATOR = new ResultsCreator();

    @SafeParcelable.Field(id = 1)
    Bundle extras;
    @SafeParcelable.Field(id = 2)
    com.google.android.gms.common.Feature[] results;

    @SafeParcelable.Constructor
    ResultsParcel(@SafeParcelable.Param(id = 1) Bundle extras, @SafeParcelable.Param(id = 2) com.google.android.gms.common.Feature[] results) {
        this.extras = extras;
        this.results = results;

    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {

        // The start offset lets finishObjectHeader fill in the total size afterwards. The reader's
        // validateObjectHeader uses that size to find the end.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBundle(parcel, 1, this.extras, false);
        SafeParcelWriter.writeTypedArray(parcel, 2, this.results, flags, false);

        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
