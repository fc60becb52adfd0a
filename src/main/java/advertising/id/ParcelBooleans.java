package advertising.id;

import android.os.Parcel;

/**
 * Reads and writes booleans in the advertising-id calls as ints: 1 for true, 0 for false.
 */
public final class ParcelBooleans {
    private ParcelBooleans() {
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any nonzero int reads as true, so a writer that sends 2 still means true.
        return parcel.readInt() != 0;
    }
}
