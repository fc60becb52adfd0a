package com.welviro.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welviro.sdk.rest.RestConfiguration;
import com.welviro.sdk.ui.LoginActivity;
import miralia.sdk.core.SessionState;
import miralia.sdk.core.NovoSdk;

public abstract class SdkApplication extends Application {

    public interface ActivityCallback {
        public void onActivityAvailable(Context activity);
    }

    /**
     * Static so every instance and activity sees whether a login screen is up. It is cleared only
     * when a finishing LoginActivity is paused or destroyed.
     */
    private static boolean loginScreenShown;
    private boolean loginInProgress;
    private Activity currentActivity;
    private ActivityCallback pendingCallback;

    protected abstract RestConfiguration getRestConfiguration();

    protected abstract NovoSessionOptions getSessionOptions();

    protected final Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Prefers the resumed activity, so UI started from this context has an activity, and falls
     * back to the application.
     */
    protected final Context getAppContext() {
        return currentActivity != null ? currentActivity : this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NovoSdk.initialize(this, getRestConfiguration());
        // The activity hooks below follow every activity of the app.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                SdkApplication.this.onActivityCreated(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                SdkApplication.this.onActivityResumed(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                SdkApplication.this.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A finishing login screen pauses before the activity under it resumes: that one
                // must not be closed as if the login screen were still showing.
                if ((activity instanceof LoginActivity) && activity.isFinishing())
                    SdkApplication.loginScreenShown = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity)
            currentActivity = null;

        // A LoginActivity destroyed without finishing, for example on a configuration change,
        // keeps the flag set.
        if ((activity instanceof LoginActivity) && (activity.isFinishing()))
            SdkApplication.loginScreenShown = false;
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

        if (activity instanceof LoginActivity) {
            SdkApplication.loginScreenShown = true;
        }

        // We should close the current activity if a login screen is currently being displayed!
        if (isActivityEligible(activity) && SdkApplication.loginScreenShown) {
            activity.finish();
            return;
        }

        // The session is started only once, from the first eligible activity; after that an
        // activity may opt into restoring the session.
        if (NovoSessionManager.isInitialized()) {
            if (shouldRestoreSession(activity)) {
                NovoSessionManager sessionMgr = NovoSessionManager.getInstance();
                if (sessionMgr.isSessionValid()) {
                    onSessionRestored(sessionMgr);
                }
            }
        }
        else {
            // Start the session login from the current Activity
            if (isActivityEligible(activity)) {
                startSessionLogin(activity);
            }
        }

        if (pendingCallback != null) {
            // Take an action on the new Activity
            ActivityCallback callback = pendingCallback;
            // Cleared before the call, so a callback that queues another one is not lost or run
            // twice.
            pendingCallback = null;
            callback.onActivityAvailable(currentActivity);
        }
    }

    private boolean isActivityEligible(Activity activity) {
        return !(activity instanceof LoginActivity) && !activity.isFinishing();
    }

    /**
     * Only one callback is held; a second call made before an activity appears replaces the first.
     */
    public final void runWithActivity(ActivityCallback callback) {
        if (currentActivity == null || currentActivity.isFinishing()) {
            // Queue when no activity is immediately available
            pendingCallback = callback;
        }
        else {
            // It is ok to handle this new activity
            callback.onActivityAvailable(currentActivity);
        }
    }

    /**
     * Returns the application of the given context.
     * @param context The context that calls this static method (ex. Activity)
     * @return The application cast as an SdkApplication instance
     */
    public static SdkApplication from(Context context) {
        return (SdkApplication)context.getApplicationContext();
    }

    protected abstract String getSdkName();

    protected abstract void onSessionError(Exception error);

    protected boolean shouldRestoreSession(Activity activity)      {   return false;   }

    protected void setLoadingState(boolean loading, Activity activity)     {      }

    protected void onSessionRestored(NovoSessionManager session) {
    }

    protected void onSdkSessionCreated(NovoSessionManager session) {
    }

    protected void onSdkSessionOpened(NovoSessionManager session, SessionState state) {
    }

    private void startSessionLogin(final Activity activity) {
        // Guards against starting a second init when several activities resume before the listener
        // answers.
        if (!loginInProgress) {
            loginInProgress = true;
            NovoSessionOptions options = getSessionOptions();
        
            setLoadingState(true, activity);
            NovoSessionManager.init(getAppContext(), getSdkName(), options, new NovoSessionManager.SessionListener() {
                @Override
                public void onSessionStateChanged(NovoSessionManager sessionMgr, SessionState state, Exception error) {
                    loginInProgress = false;
                    setLoadingState(false, activity);
                
                    if (error == null) {
                        onSdkSessionOpened(sessionMgr, state);
                    }
                    else {
                        // On error the session is closed and the activity reference dropped before
                        // the subclass is told about it.
                        sessionMgr.close();
                        currentActivity = null;
                        onSessionError(error);
                    }
                }
            }
            );
            onSdkSessionCreated(NovoSessionManager.getInstance());
        }
    }
}
