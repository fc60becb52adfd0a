package platform;

/**
 * Stand-in for Firebase's {@code com.google.firebase.FirebaseApp} (firebase-common, not served
 * here): an app by name, and whether it collects data by default.
 */
public class PlatformApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private final String name;
    private final boolean dataCollectionDefaultEnabled;

    public PlatformApp(String name, boolean dataCollectionDefaultEnabled) {
        this.name = name;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean isDefaultApp() {
        return DEFAULT_APP_NAME.equals(name);
    }

    /**
     * Fixed when built, unlike FirebaseApp, whose setting can be changed later.
     */
    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
