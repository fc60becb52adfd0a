package platform;

/**
 * Stand-in for Firebase's {@code com.google.firebase.DataCollectionDefaultChange}
 * (firebase-common, not served here): the event sent when the data-collection default changes.
 */
public final class DataCollectionChange {
    public final boolean enabled;

    public DataCollectionChange(boolean enabled) {
        this.enabled = enabled;
    }
}
