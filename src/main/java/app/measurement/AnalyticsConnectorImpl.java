/*
 * Provides one process-wide EventLogger that forwards user properties and events to AppMeasurement
 * only after EventValidator accepts them. getInstance creates that instance lazily with
 * double-checked locking on the class. For the default app it also subscribes to
 * DataCollectionChange events to switch measurement on or off, and passes the app's
 * data-collection default into the measurement config. Later calls return the same instance,
 * whatever arguments they pass.
 */
package app.measurement;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.measurement.AppMeasurement;

import com.google.android.gms.common.internal.Preconditions;

import core.MeasurementConfig;
import core.MeasurementService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import event.EventBus;

import platform.DataCollectionChange;
import platform.PlatformApp;

import validation.EventValidator;

/**
 * Single shared logger that validates user properties and events before
 * passing them on to AppMeasurement.
 */
public class AnalyticsConnectorImpl implements EventLogger {

    @VisibleForTesting final Map<String, Object> listeners;
    @VisibleForTesting private final AppMeasurement measurement;
    /**
     * Volatile, so the unlocked first check in getInstance sees either null or a fully built
     * instance.
     */
    private static volatile EventLogger instance;

    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.measurement = appMeasurement;
        this.listeners = new ConcurrentHashMap();
    }

    @RequiresPermission
    @KeepForSdk
    public static EventLogger getInstance(PlatformApp app, Context context, EventBus subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // For an app that is not the default app the bundle stays empty, so the config
                    // gets no data-collection default.
                    Bundle bundle = new Bundle(1);
                    if (app.isDefaultApp()) {
                        // The subscriber is registered before instance is assigned, but its
                        // handler locks the same class object. An event published during creation
                        // therefore waits until the block has set instance.
                        subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                            boolean enabled = event.getPayload().enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) instance).measurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(MeasurementService.getInstance(context, MeasurementConfig.fromBundle(bundle)).getAppMeasurement());
                }
            }
        }
        return instance;
    }

    @Override
    @KeepForSdk
    public void setUserProperty(@NonNull String origin, @NonNull String name, Object value) {
        // A property whose origin or name fails validation is dropped without notice.
        if (EventValidator.isValidOrigin(origin) && EventValidator.isValidUserProperty(origin, name)) measurement.setUserPropertyInternal(origin, name, value);
    }

    @Override
    @KeepForSdk
    public void logEvent(@NonNull String origin, @NonNull String name, Bundle bundle) {
        // A null bundle becomes an empty one, so the validators and measurement always get a
        // non-null bundle.
        if (bundle == null) bundle = new Bundle();

        if (EventValidator.isValidOrigin(origin)
                && EventValidator.isValidEvent(name, bundle)
                && EventValidator.isAllowedEvent(origin, name, bundle)
        ) measurement.logEventInternal(origin, name, bundle);
    }
}
