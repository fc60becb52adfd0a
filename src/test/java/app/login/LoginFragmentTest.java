package app.login;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInEndsInTheSeatRefusal() {
        enter(ViewIds.email, CUSTOMER_USER);
        enter(ViewIds.password, CUSTOMER_PASSWORD);
        click(ViewIds.loginButton);

        assertTrue(awaitDialogMessage().startsWith("No seat is available"));
        assertFalse(login.isFinishing());
        assertNull(SessionManager.getUser());
    }

    @Test
    public void emptyEmailOrPasswordIsRefusedByTheForm() {
        click(ViewIds.loginButton);
        assertEquals(login.getString(StringIds.emailRequired), awaitDialogMessage());

        enter(ViewIds.email, CUSTOMER_USER);
        click(ViewIds.loginButton);
        assertEquals(login.getString(StringIds.passwordRequired), awaitDialogMessage());
    }

    @Test
    public void forgotPasswordRejectsAnInvalidEmail() {
        click(ViewIds.forgotPasswordButton);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.emailField)).setText("not-an-email");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(login.getString(StringIds.invalidEmail, "not-an-email"), awaitDialogMessage());
    }

    @Test
    public void signUpOpensTheSignUpForm() {
        click(ViewIds.signUpButton);

        assertTrue(login.getSupportFragmentManager().findFragmentByTag("SIGNUP").isVisible());
    }
}
