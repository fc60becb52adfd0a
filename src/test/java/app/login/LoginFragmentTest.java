/*
 * Exercises the sign-in screen: credential sign-in, fingerprint sign-in on a later start,
 * empty-field checks, the forgot-password dialog and sign-up. Before each test the app starts and
 * the test waits for LoginActivity. click idles the main looper after each press so that work
 * posted by the click has run before the asserts. Both sign-in paths end in the "No seat is
 * available" dialog, with the screen left open and no session user.
 */
package app.login;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.sdk.ui.LoginActivity;

import miralia.sdk.core.StringIds;
import miralia.sdk.core.ViewIds;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    private LoginActivity login;

    @Before
    public void openLoginScreen() {
        startApp();
        login = awaitStarted(LoginActivity.class).get();
    }

    private void enter(int fieldId, String text) {
        ((EditText) login.findViewById(fieldId)).setText(text);
    }

    private void click(int buttonId) {
        login.findViewById(buttonId).performClick();
        // Without idling, results the click posts would not yet have run when the next line checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInEndsInTheSeatRefusal() {
        enter(ViewIds.email, CUSTOMER_USER);
        enter(ViewIds.password, CUSTOMER_PASSWORD);
        click(ViewIds.loginButton);

        assertTrue(awaitDialogMessage().startsWith("No seat is available"));
        // A refused sign-in keeps the login screen up and sets no current user.
        assertFalse(login.isFinishing());
        assertNull(SessionManager.getCurrentUser());
    }

    @Test
    public void recognisedFingerSignsInWithTheCredentialsKeptAtTheLastSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fingerprint path needs the system feature, detected hardware and at least one
        // enrolled print; all three are set before the first sign-in.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        enter(ViewIds.email, EMPLOYEE_USER);
        enter(ViewIds.password, EMPLOYEE_PASSWORD);
        click(ViewIds.loginButton);
        // Though refused, this sign-in is the one whose credentials the later fingerprint sign-in
        // reuses.
        assertTrue(awaitDialogMessage().startsWith("No seat is available"));

        // The app started again asks for a finger; one not recognised changes nothing
        AppHarness.forgetProcessState();
        startApp();
        login = awaitStarted(LoginActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.sdk_fingerprint_title), shadowOf((android.app.AlertDialog) prompt).getTitle());
        reader.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed read leaves the same prompt showing rather than closing or replacing it.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertTrue(prompt.isShowing());

        reader.authenticationSucceeds();

        // Success replays the kept employee credentials, which meet the same seat refusal, and the
        // prompt closes.
        assertTrue(awaitDialogMessage().startsWith("No seat is available"));
        assertFalse(prompt.isShowing());
        assertNull(SessionManager.getCurrentUser());
    }

    @Test
    public void emptyEmailOrPasswordIsRefusedByTheForm() {
        click(ViewIds.loginButton);
        // With both fields empty the email is reported first.
        assertEquals(login.getString(StringIds.emailRequired), awaitDialogMessage());

        enter(ViewIds.email, CUSTOMER_USER);
        click(ViewIds.loginButton);
        // With an email in place, the missing password is reported next.
        assertEquals(login.getString(StringIds.passwordRequired), awaitDialogMessage());
    }

    @Test
    public void forgotPasswordRejectsAnInvalidEmail() {
        click(ViewIds.forgotPasswordButton);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.emailField)).setText("not-an-email");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The message includes the rejected text.
        assertEquals(login.getString(StringIds.invalidEmail, "not-an-email"), awaitDialogMessage());
    }

    @Test
    public void signUpOpensTheSignUpForm() {
        click(ViewIds.signUpButton);

        // The sign-up form is added under the SIGNUP tag and shown.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("SIGNUP").isVisible());
    }
}
