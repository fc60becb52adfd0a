package com.welviro.sdk;

import android.app.Activity;
import android.content.Context;

import com.welviro.oetouch.AppHarness;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestConfiguration;
import com.welviro.sdk.rest.RestResultType;

import java.lang.reflect.Field;
import java.util.Date;

import miralia.sdk.core.SessionState;
import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.JsonNode;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.platform.PlatformServer;

import static com.welviro.oetouch.AppHarness.await;
import static com.welviro.oetouch.AppHarness.run;

/**
 * Test rule: starts the platform stand-in on a free port, initializes the SDK as the application
 * does and points its platform setting at the stand-in; helpers sign in, open a session and read
 * what the stand-in holds (the waits and task runs are AppHarness's).
 */
public class StandInPlatform extends ExternalResource {
    /**
     * Shared by the tests as the app id, the domain and one user's sign-in.
     */
    public static final String APP_ID = "com.welviro.oetouch";
    public static final String DOMAIN = "portal.example";
    public static final String USER = "jordan.miller@harborplumbing.example";
    public static final String PASSWORD = "Harbor#2025";

    private PlatformServer server;

    @Override
    protected void before() throws Throwable {
        // Cleared first so a session left by an earlier test in the same process is not reused.
        forgetSession();
        // Port 0 lets the system pick a free port; port() reports the one chosen.
        server = PlatformServer.start(0);
        NovoSdk.initialize(context(), new RestConfiguration(0));
        // Set after initialization so platform calls go to this server's base URL.
        NovoSdk.getConfiguration().setPlatformUrl(server.getBaseUrl());
        // Every test starts signed out.
        NovoUser.logOut();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    protected void after() {
        // The checked exception from clearing is rethrown as an AssertionError because after()
        // cannot declare one.
        server.stop();
        try {
            forgetSession();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The session manager is a process-wide singleton; each test starts as a new process does. */
    private static void forgetSession() throws Exception {
        // Depends on the private static field being named instance; renaming it makes every test
        // using this rule fail with NoSuchFieldException.
        Field instance = NovoSessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The first report of a session opened from an activity. */
    public static class OpenedSession {
        public Activity activity;
        public SessionState state;
        public Exception error;
    }

    /** Opens the session from an activity, as SdkApplication does for the first resumed activity. */
    public static OpenedSession openSession() {
        final OpenedSession opened = new OpenedSession();
        opened.activity = Robolectric.buildActivity(Activity.class).setup().get();
        NovoSessionOptions options = new NovoSessionOptions();
        options.setDomain(DOMAIN);
        options.setRememberMe(true);
        NovoSessionManager.init(opened.activity, APP_ID, options, new NovoSessionManager.SessionListener() {
            @Override
            public void onSessionStateChanged(NovoSessionManager manager, SessionState status, Exception error) {
                // Only the first report is kept; later ones, such as a session ending after it
                // opened, leave it as it is.
                if (opened.state == null) {
                    opened.error = error;
                    opened.state = status;
                }
            }
        });
        // Returns only after the first report, so callers can assert on the state at once.
        await(() -> opened.state != null);
        return opened;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A platform GET read as JSON, to look at what the stand-in holds. */
    public static JsonNode get(String path) {
        ObjectRequest<JsonNode> request = new ObjectRequest<>(ObjectRequest.HttpMethod.GET, path, RestResultType.rawJsonMapping());
        // Executed and read right away, so the caller gets the parsed body as the server holds it
        // now.
        return new PlatformCall<>(request).execute(context()).result;
    }

    public static NovoUser login() {
        return (NovoUser) run(NovoUser.createLoginTask(USER, PASSWORD, DOMAIN)).getValue();
    }

    /** What a licensed sign-in of the user leaves in the SDK's cache, with the licence checked at the date given. */
    public static void seedSignedInUser(Date licenseCheckDate) {
        // This token is the one NovoSessionManagerTest expects an opened session to replace.
        AppHarness.seedSignedInUser(USER, PASSWORD, "tok-jmiller-2f6c91", licenseCheckDate);
    }
}
