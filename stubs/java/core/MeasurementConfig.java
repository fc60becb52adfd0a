package core;

import android.os.Bundle;

/**
 * Stand-in for the measurement service's start-up configuration (an internal of
 * play-services-measurement, not served here): whether data collection is on by default.
 */
public final class MeasurementConfig {
    final boolean dataCollectionDefaultEnabled;

    private MeasurementConfig(boolean dataCollectionDefaultEnabled) {
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /**
     * Reads "dataCollectionDefaultEnabled" from the bundle; collection is on when it is absent.
     */
    public static MeasurementConfig fromBundle(Bundle bundle) {
        return new MeasurementConfig(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
