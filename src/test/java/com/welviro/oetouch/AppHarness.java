package com.welviro.oetouch;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.CachedTokenInfo;
import com.welviro.sdk.NovoAccount;
import com.welviro.sdk.NovoSessionManager;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.SdkApplication;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.util.Completion;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import miralia.sdk.core.NovoSdk;

import permissions.PermissionGate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.keystore.AndroidKeyStoreProvider;
import stub.platform.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule for runs of the app through its own start: the platform stand-in on a free port with
 * the app's platform setting pointed at it, and a fresh process state (the session singletons)
 * for each test.
 */
public class AppHarness extends ExternalResource {
    /**
     * Three sign-ins, one per kind of user; each token is the value seedSignedInUser puts on that
     * user's first alias.
     */
    public static final String CUSTOMER_USER = "jordan.miller@harborplumbing.example";
    public static final String CUSTOMER_PASSWORD = "Harbor#2025";
    public static final String CUSTOMER_TOKEN = "tok-jmiller-2f6c91";
    public static final String EMPLOYEE_USER = "dana.reyes@maumeesupply.example";
    public static final String EMPLOYEE_PASSWORD = "Counter#7788";
    public static final String EMPLOYEE_TOKEN = "tok-dreyes-8a04d3";
    public static final String APPROVAL_USER = "sam.ortiz@lakeshorebuild.example";
    public static final String APPROVAL_PASSWORD = "Welcome2025";
    public static final String APPROVAL_TOKEN = "tok-sortiz-51be7e";

    private PlatformServer server;

    @Override
    protected void before() throws Throwable {
        // State is cleared before each test as well as after it, so a test starts clean even when
        // an earlier test in the process ran without this rule.
        forgetProcessState();
        AndroidKeyStoreProvider.install();
        // Port 0 lets the system choose a free port. The SDK is then pointed at whatever URL
        // results, so no port is hard-wired.
        server = PlatformServer.start(0);
        NovoSdk.getConfiguration().setPlatformUrl(server.getBaseUrl());
    }

    @Override
    protected void after() {
        // after() cannot throw checked exceptions, so a failing reset is rethrown unchecked. The
        // server is already stopped by then.
        server.stop();
        try {
            forgetProcessState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The singletons and flags a new process starts without. */
    public static void forgetProcessState() throws Exception {
        // Nulling the singletons means no instance from an earlier test carries over into the next
        // one.
        setStatic(NovoSessionManager.class, "instance", null);
        setStatic(SessionManager.class, "instance", null);
        setStatic(SdkApplication.class, "loginScreenShown", false);
        // loginInProgress is an instance field, so it is reset on the application object rather
        // than set statically.
        Field inProgress = SdkApplication.class.getDeclaredField("loginInProgress");
        inProgress.setAccessible(true);
        inProgress.set(RuntimeEnvironment.getApplication(), false);
        NovoUser.logOut();
        // The permissions asked for while the app runs
        Field asked = PermissionGate.class.getDeclaredField("requested");
        asked.setAccessible(true);
        ((Set<?>) asked.get(null)).clear();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, its clock keeping pace with the wait so that
     * delayed posts run; background calls finish meanwhile.
     */
    public static void await(BooleanSupplier condition) {
        // The 15-second deadline is wall-clock time. The looper's own clock moves separately
        // below.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for the app");
            // Each pass advances the paused main looper by 5 ms so that delayed posts come due.
            // The real sleep gives background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher started the way the system starts it. */
    public static ActivityController<MainActivity> startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Waits for the app to start an activity of the class and starts it. */
    public static <T extends Activity> ActivityController<T> awaitStarted(final Class<T> cls) {
        final AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            // Each call removes the intent from the queue, so intents for other classes are
            // dropped while waiting.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName()))
                found.set(next);
            return found.get() != null;
        });
        return Robolectric.buildActivity(cls, found.get()).setup();
    }

    /**
     * What a licensed sign-in leaves in the SDK's cache: the user with its token, the account and
     * the date of the last licence check.
     */
    public static void seedSignedInUser(String username, String password, String token) {
        seedSignedInUser(username, password, token, new Date());
    }

    public static void seedSignedInUser(String username, String password, String token, Date licenseCheckDate) {
        // A real login task against the server fills the user's fields; the third argument is
        // passed as it stands.
        NovoUser user = (NovoUser) run(NovoUser.createLoginTask(username, password, "portal.example")).getValue();
        user.getAliases().get(0).setToken(token);
        // As after a restart: the user comes from the cache, not from memory
        NovoUser.logOut();
        NovoSdk.getCache().cacheObject(user);

        // The account is fetched and cached before the token info, which records the account's id.
        NovoAccount account = fetchAccount(user.getSubDomain());
        account.cache();

        CachedTokenInfo info = new CachedTokenInfo();
        info.setAccountId(account.getAccountId());
        info.setSubscriberId(user.getSubscriberId());
        info.setCachedUserId(username);
        // Tests pass an older date to put the last licence check in the past. The shorter overload
        // uses the current time.
        info.setLicenseCheckDate(licenseCheckDate);
        info.cache();
    }

    public static NovoAccount fetchAccount(String subDomain) {
        final AtomicReference<NovoAccount> account = new AtomicReference<>();
        NovoAccount.fetchAccountOrDefault(RuntimeEnvironment.getApplication(), null, subDomain, new Completion<NovoAccount, Exception>() {
            @Override
            public void onComplete(NovoAccount result, Exception error) {
                account.set(result);
            }
        });
        // Only a non-null account ends the wait. An error with no account keeps waiting until the
        // timeout fails the test.
        await(() -> account.get() != null);
        return account.get();
    }

    /** Runs the task to its end and returns its result. */
    public static NovoTaskResult run(com.welviro.sdk.tasks.NovoTask task) {
        final AtomicReference<NovoTaskResult> result = new AtomicReference<>();
        task.execute(RuntimeEnvironment.getApplication(), (t, r) -> result.set(r));
        // A task whose result never arrives fails the same way, through the await timeout.
        await(() -> result.get() != null);
        return result.get();
    }

    /** The message of the dialog shown last, once one is up that is not a progress dialog. */
    public static String awaitDialogMessage() {
        // Idling first lets a dialog posted by the last action appear before the check runs.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // Returns null when the dialog has no view with the standard message id.
        return message != null ? message.getText().toString() : null;
    }

    /** The texts of the visible text views (buttons too) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    /** The texts of every row of the list, whether on screen or scrolled off. */
    public static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        // A null convertView builds every row fresh, so rows scrolled off screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** The first text of each row of the list. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        return rows;
    }

    private static void collectTexts(View view, List<String> out) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field contributes its hint instead, so blank inputs still show up in the
            // list.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0)
                out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), out);
        }
    }
}
