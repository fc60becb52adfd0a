package com.welviro.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestConfiguration;
import com.welviro.sdk.rest.RestResultType;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;

import com.welviro.sdk.util.Completion;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import miralia.sdk.core.ConnectionState2;
import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.JsonNode;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.platform.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: starts the platform stand-in on a free port, initializes the SDK as the application
 * does and points its platform setting at the stand-in; helpers run SDK tasks to their end.
 */
public class StandInPlatform extends ExternalResource {
    public static final String APP_ID = "com.welviro.oetouch";
    public static final String DOMAIN = "portal.example";
    public static final String USER = "jordan.miller@harborplumbing.example";
    public static final String PASSWORD = "Harbor#2025";

    private PlatformServer server;

    @Override
    protected void before() throws Throwable {
        forgetSession();
        server = PlatformServer.start(0);
        NovoSdk.initialize(context(), new RestConfiguration(0));
        NovoSdk.getConfiguration().setPlatformUrl(server.getBaseUrl());
        NovoUser.logOut();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    protected void after() {
        server.stop();
        try {
            forgetSession();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The session manager is a process-wide singleton; each test starts as a new process does. */
    private static void forgetSession() throws Exception {
        Field instance = NovoSessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The first report of a session opened from an activity. */
    public static class OpenedSession {
        public Activity activity;
        public ConnectionState2 state;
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
            public void onSessionStateChanged(NovoSessionManager manager, ConnectionState2 status, Exception e) {
                if (opened.state == null) {
                    opened.error = e;
                    opened.state = status;
                }
            }
        });
        await(() -> opened.state != null);
        return opened;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background calls finish meanwhile). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for the SDK");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static NovoTaskResult run(NovoTask task) {
        final AtomicReference<NovoTaskResult> result = new AtomicReference<>();
        task.execute(context(), new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask t, NovoTaskResult r) {
                result.set(r);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /** A platform GET read as JSON, to look at what the stand-in holds. */
    public static JsonNode get(String path) {
        ObjectRequest<JsonNode> request = new ObjectRequest<>(ObjectRequest.HttpMethod.GET, path, RestResultType.rawJsonMapping());
        return new PlatformCall<>(request).execute(context()).result;
    }

    public static NovoUser login() {
        return (NovoUser) run(NovoUser.createLoginTask(USER, PASSWORD, DOMAIN)).getValue();
    }

    /** What a licensed sign-in leaves in the SDK's cache: user with token, account, licence-check date. */
    public static void seedSignedInUser(Date licenseCheckDate) {
        NovoUser user = login();
        user.getAliases().get(0).setToken("tok-jmiller-2f6c91");
        NovoSdk.getCache().cacheObject(user);

        NovoAccount account = fetchAccount("maumee");
        account.cache();

        CachedTokenInfo info = new CachedTokenInfo();
        info.setAccountId(account.getAccountId());
        info.setSubscriberId(user.getSubscriberId());
        info.setLicenseCheckDate(licenseCheckDate);
        info.cache();
    }

    public static NovoAccount fetchAccount(String subDomain) {
        final AtomicReference<NovoAccount> result = new AtomicReference<>();
        NovoAccount.fetchAccountOrDefault(context(), null, subDomain, new Completion<NovoAccount, Exception>() {
            @Override
            public void onComplete(NovoAccount account, Exception e) {
                result.set(account);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }
}
