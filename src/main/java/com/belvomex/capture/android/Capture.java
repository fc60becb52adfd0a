/*
 * Keeps one shared instance that wraps a CaptureClient and turns its callbacks into events on a
 * private EventBus. init(), get() and Builder.build() each create that instance on first use, but
 * only init() (and so build()) adds the activity lifecycle callbacks. Those callbacks register
 * each resumed activity on the bus and unregister each paused one. They also disconnect when the
 * app goes to the background and start the service and reconnect when it returns. restart() and
 * notRestartedRecently() read sInstance directly, so one of the creating methods must run before
 * them.
 */
package com.belvomex.capture.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.android.events.ConnectionStateEvent;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.Configuration;
import com.belvomex.capture.client.ConnectionCallback;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.client.DataEvent;
import com.belvomex.capture.client.DeviceClient;
import com.belvomex.capture.client.DeviceState;
import com.belvomex.capture.client.DeviceStateEvent;
import com.belvomex.tools.jewel.Jewel;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public final class Capture implements CaptureClient.Listener, ConnectionCallback {

    /**
     * Subscribes activities only while they are resumed, so events reach just the activity in
     * front, and connection follows overall app visibility.
     */
    private final static CaptureActivityLifecycleCallbacks activityLifecycleCallbacks
            = new CaptureActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused( Activity activity ) {
            log.fine( "onActivityPaused() called with: activity = [" + activity + "]" );
            bus.unregister( activity );
        }

        @Override
        public void onActivityResumed( Activity activity ) {
            log.fine( "onActivityResumed() called with: activity = [" + activity + "]" );
            try {
                bus.register( activity );
            } catch(EventBusException e) {
                log.warning(String.format(
                                "Activity {%s} not registered for events, because it does not " +
                                "subscribe to any",
                        activity.getClass().getName()));
            }
        }

        @Override
        protected void onVisibilityChanged( Context context,
                                            CaptureActivityLifecycleCallbacks.AppVisibility appVisibility) {
            switch (appVisibility) {
                // sInstance is set here, because init() assigns it before registering these
                // callbacks.
                case BACKGROUND:
                    sInstance.disconnect();
                    break;
                case FOREGROUND:
                    // The service is started before connect(), which checks again whether the
                    // companion is installed.
                    CaptureService.start( context );
                    Capture.sInstance.connect( context );
                    break;
            }

            log.info( "Visibility changed: " + appVisibility );
        }
    };

    /**
     * A private bus instead of the default one, so only objects passed to register() or resumed
     * activities receive these events.
     */
    private static final EventBus bus = new EventBus();

    private final static Logger log = Logger.getLogger( Capture.class.getName() );

    private static final int MAX_RETRIES = 10;

    /**
     * 10 minutes × 60 s × 1000 ms = 600000.
     */
    private static final int TEN_MINUTES_MILLIS = 600000;

    private static Capture sInstance;

    private DeviceClient device;

    private final CaptureClient client;

    /**
     * Stays 0 until the first restart(), so notRestartedRecently() is true until then.
     */
    private long restartedAt = 0;

    /**
     * Flag for the state of capture companion service installation
     * on this device.
     *
     * @see CaptureService#isInstalled(Context)
     */
    private volatile boolean companionIsInstalled = false;

    private Capture(CaptureClient captureClient) {
        this.client = captureClient;
        this.client.setListener( this );
    }

    public static Builder builder( Context context ) {
        return new Builder( context );
    }

    private void connect( Context context ) {
        // Refreshed on every connect; onConnectionStateChanged reads it to decide whether to
        // rewrite a service error.
        companionIsInstalled = CaptureService.isInstalled( context );
        if (companionIsInstalled) {
            CaptureService.start( context );
            // With the companion present, the client is told to retry up to MAX_RETRIES times;
            // otherwise the overload without a retry count is used.
            client.connect( MAX_RETRIES, this );
        } else {
            client.connect( this );
        }
    }

    private void disconnect() {
        client.disconnect();
    }

    public static CaptureClient get() {
        if ( sInstance == null ) {
            // if the Capture.init() method was not called,
            // we create and setup a default Capture instance
            // for use through this get() method.
            sInstance = newDefaultInstance(new Configuration());
        }
        return sInstance.getClient();
    }

    private CaptureClient getClient() {
        return client;
    }

    public static CaptureClient init(Context context, @NonNull Configuration configuration) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("`Capture.init()` requires the application context" +
                    "as a parameter. If you would not like Capture to automatically register " +
                    "and unregister your activities for Capture events, please use " +
                    "`Capture.get()` instead.");
        }
        // Only the first call builds the instance; later calls return the same client and ignore
        // their configuration.
        if (sInstance == null) {
            sInstance = newDefaultInstance(configuration);
            ((Application)context).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        return sInstance.getClient();
    }

    private static Capture newDefaultInstance(@NonNull Configuration configuration) {
        return new Capture(new CaptureClient(configuration));
    }

    public static boolean notRestartedRecently() {
        // With restartedAt = T, a call at T + 600001 returns true and one at T + 600000 returns
        // false.
        return System.currentTimeMillis() - sInstance.restartedAt > TEN_MINUTES_MILLIS;
    }

    public static void register( Object thing ) {
        bus.register( thing );
    }

    public static void restart( Context context ) {
        // The timestamp is taken before reconnecting, so the ten-minute window starts when the
        // restart is requested.
        sInstance.restartedAt = System.currentTimeMillis();
        sInstance.disconnect();
        sInstance.connect( context );
    }

    public static void installCompanion(Context context) {
        CaptureService.install(context);
    }

    public static void unregister( Object thing ) {
        bus.unregister( thing );
    }

    @Override
    public void onConnectionStateChanged( ConnectionState connectionState ) {
        log.fine( "onConnectionStateChanged() called with: state = ["
                + connectionState + "]" );
        ConnectionState state = connectionState;
        CaptureError error = state.getError();
        // Code -32500 is replaced with -587 "Service not installed" only when the last connect
        // found no companion.
        if (error != null && error.getCode() == -32500 && !companionIsInstalled) {
            // rewrite a service error when on Android, when the companion service is not installed
            // on this device
            state = state.copyWith( new CaptureError( -587, "Service not installed" ) );
        }
        // Posted sticky, so a subscriber that registers later still gets the latest connection
        // state at once.
        bus.postSticky( new ConnectionStateEvent( getClient(), state ) );
    }

    @Override
    public void onData( DataEvent dataEvent ) {
        bus.post( dataEvent );
    }

    @Override
    public void onDeviceStateEvent( DeviceStateEvent deviceStateEvent ) {
        // Only one device is followed: the first one that reports PRESENT is kept and opened.
        if ( device == null ) {
            // state 2: device connected
            if ( deviceStateEvent.getState().intValue() == DeviceState.PRESENT ) {
                device = deviceStateEvent.getDevice();
                device.open();
            }
        }

        // Events from any other device are dropped until the tracked device reports GONE and the
        // field is cleared.
        if ( device != null && deviceStateEvent.isFrom( device ) ) {
            // state 0: device disconnected
            if ( deviceStateEvent.getState().intValue() == DeviceState.GONE ) {
                device = null;
            }
            // The GONE event is posted too, after the field is cleared, so subscribers see the
            // disconnect.
            bus.postSticky( deviceStateEvent );
        }
    }

    @Override
    public void onError( CaptureError error ) {
        log.fine( "onError() called with: error = [" + error + "]" );
    }

    public static class Builder {
        private AppKey appKey;

        private int logLevel;

        private final Context ctx;

        public Builder( Context context ) {
            ctx = context;
        }

        public CaptureClient build() {
            // if the instance is already initialized, simply returns the instance
            if (sInstance != null) {
                return sInstance.getClient();
            }

            Configuration configuration = new Configuration();
            // if the appkey is null, we retrieve it from the manifest
            if (appKey == null) {
                ManifestMetadata md = new ManifestMetadata( ctx );
                String pkgName = md.getPackageName();
                String appKeyStr = md.getString( "com.belvomex.capture.APP_KEY", "" );
                String devID = md.getString( "com.belvomex.capture.DEVELOPER_ID", "" );
                String appID = String.format( "android:%s", pkgName );
                appKey = new AppKey( appKeyStr, appID, devID );
            }
            configuration.appKey(appKey);

            // Jewel log
            Map<String, Integer> levels = new HashMap<>();
            levels.put( "com.belvomex.capture", logLevel );
            Jewel.install( levels );

            // logLevel defaults to 0, so unless enableLogging() was called, Jewel is installed and
            // then removed at once.
            if (logLevel <= 0) {
                Jewel.uninstall();
            }

            return Capture.init(ctx, configuration);
        }

        public Builder enableLogging( boolean turnOn ) {
            // true selects level 2; false keeps whatever level was set before.
            return turnOn ? enableLogging( 2 ) : this;
        }

        public Builder enableLogging( int logLevel ) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder appKey(AppKey appKey) {
            this.appKey = appKey;
            return this;
        }
    }
}
