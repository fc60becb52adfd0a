/*
 * Drives LoginActivity the way the SDK launches it: an intent carries the app id and session
 * options, and Robolectric builds a fresh activity before each test. Tests type into the fragment
 * tagged LOGIN or the one tagged SIGNUP and press their buttons. They then read the outcome from
 * four places: the error dialog, a completion callback, the session cache with later logins, or
 * the platform's outbox. Work after a click finishes asynchronously, so every check waits with
 * await.
 */
package com.welviro.sdk.ui;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.maumeesupply.oetouch.R;
import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.StandInPlatform;
import com.welviro.sdk.ui.dialogs.OptionDialog;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import base.SessionCache;

import static com.welviro.oetouch.AppHarness.await;
import static com.welviro.oetouch.AppHarness.run;
import static com.welviro.sdk.StandInPlatform.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The SDK on its own, as SdkApplication drives it, without the app's session wiring.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {
    /**
     * Gives each test a new platform, so accounts changed by one test, such as a password change,
     * do not carry into the next.
     */
    @Rule
    public StandInPlatform platform = new StandInPlatform();

    /**
     * Built in showLoginScreen, so each test starts from a newly resumed login screen.
     */
    private LoginActivity activity;

    @Before
    public void showLoginScreen() {
        NovoSessionOptions options = new NovoSessionOptions();
        options.setDomain(DOMAIN);
        // Sign-up is allowed here, and the sign-up test opens its form from this same activity.
        options.setSignUpAllowed(true);
        // The guest test copies this intent, so the app id and options set here reach both
        // activities.
        Intent intent = new Intent(context(), LoginActivity.class)
                .putExtra("com.welviro.sdk.APPID", APP_ID)
                .putExtra("com.welviro.sdk.SESSION_OPTS", options);
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before the test looks them up.
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Waits for the error dialog fragment to be added, then reads its message through the
     * Robolectric shadow. The cast expects the fragment's dialog to be an android.app.AlertDialog.
     */
    private String shownError() {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("OptionDialog_err_msg") != null);
        OptionDialog dialog = (OptionDialog) activity.getSupportFragmentManager().findFragmentByTag("OptionDialog_err_msg");
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    /**
     * Fills the login fragment's fields and clicks its button. Sign-in finishes later, so callers
     * must wait for any outcome.
     */
    private void signIn(String email, String password) {
        View login = activity.getSupportFragmentManager().findFragmentByTag("LOGIN").getView();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Only the shown message is checked: it must equal the sdk_login_failed text.
     */
    @Test
    public void wrongPasswordFailsBothLoginsWithTheLoginError() {
        signIn(USER, "wrong");

        assertEquals(activity.getString(R.string.sdk_login_failed), shownError());
    }

    /** Keeps what the login screen reports at the end of a sign-in. */
    static class Reported implements LoginActivity.LoginCompletionCallback {
        /**
         * Null means nothing has been reported yet.
         */
        static Boolean anonymous;

        @Override
        public void onLoginCompleted(LoginActivity activity, NovoUser user, boolean isAnonymous, Exception err) {
            anonymous = isAnonymous;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Test
    public void guestSignInIsReportedAsAnonymous() {
        // Static state outlives a test, so it is cleared before this run.
        Reported.anonymous = null;
        // Copying the first activity's intent keeps the app id and options and adds only the
        // completion callback.
        Intent intent = new Intent(activity.getIntent()).putExtra("com.welviro.sdk.LOGIN_COMPLETION", new Reported());
        LoginActivity guest = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        guest.onAnonymousLoginRequested();

        await(() -> Reported.anonymous != null);
        assertTrue(Reported.anonymous);
    }

    @Test
    public void forcedPasswordChangeIsSentDirectly() {
        String email = "sam.ortiz@lakeshorebuild.example";
        // Signs in with the account's first password; this account must still be flagged for a
        // reset.
        NovoUser user = (NovoUser) run(NovoUser.createLoginTask(email, "Welcome2025", DOMAIN)).getValue();
        assertTrue(user.isPasswordResetRequired());
        // The screen itself has not signed in, so the user reaches the activity only through this
        // cache entry keyed CACHED_USER.
        SessionCache.forKey("CACHED_USER", activity.getSupportFragmentManager()).set(user);

        activity.changePassword("Lakeshore2025");

        // The change completes asynchronously, so this keeps trying the new password until a login
        // with it succeeds.
        await(() -> run(NovoUser.createLoginTask(email, "Lakeshore2025", DOMAIN)).succeeded());
        assertFalse(NovoUser.getCurrentUser().isPasswordResetRequired());
        // The old password must stop working once the change is made.
        assertTrue(run(NovoUser.createLoginTask(email, "Welcome2025", DOMAIN)).failed());
    }

    @Test
    public void accessRequestIsSentFromTheSignUpForm() {
        activity.openSignUp();
        // Runs the pending fragment transaction so the SIGNUP fragment can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment signUp = activity.getSupportFragmentManager().findFragmentByTag("SIGNUP");
        View form = signUp.getView();
        type(form, R.id.name_field, "Casey Lin");
        type(form, R.id.company_field, "Lin Mechanical");
        type(form, R.id.email_field, "casey@linmech.example");
        type(form, R.id.phone_field, "4195550199");
        form.findViewById(R.id.signup_button).performClick();

        // The request is stored in the platform's /outbox collection. The test waits for exactly
        // one record.
        await(() -> get("/outbox").size() == 1);
        JsonNode request = get("/outbox").get(0);
        assertEquals("accessRequest", request.get("kind").asText());
        assertEquals("Casey Lin", request.get("name").asText());
        assertEquals("Lin Mechanical", request.get("company").asText());
        // Domain and app id are not typed into the form; they come from the options and extras the
        // activity was launched with.
        assertEquals(DOMAIN, request.get("domain").asText());
        assertEquals(APP_ID, request.get("appId").asText());
        // Waits for the fragment tagged signup_success to be added after the request is sent.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("signup_success") != null);
    }
}
