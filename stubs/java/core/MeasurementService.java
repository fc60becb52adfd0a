package core;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for the process-wide measurement service (an internal of play-services-measurement,
 * not served here). The first call creates it from its configuration; later calls get the same one.
 */
public final class MeasurementService {
    private static MeasurementService instance;

    private final AppMeasurement appMeasurement;

    private MeasurementService(MeasurementConfig config) {
        appMeasurement = new AppMeasurement(config.dataCollectionDefaultEnabled);
    }

    public static synchronized MeasurementService getInstance(Context context, MeasurementConfig config) {
        if (instance == null) {
            instance = new MeasurementService(config);
        }
        return instance;
    }

    public AppMeasurement getAppMeasurement() {
        return appMeasurement;
    }
}
