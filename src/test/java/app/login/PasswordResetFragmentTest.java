/*
 * Puts the password-reset form straight into the login activity and checks its two refusals: a
 * password below the minimum length, and a confirmation that differs from the password.
 */
package app.login;

import android.os.Looper;
import android.widget.EditText;

import com.welviro.oetouch.AppHarness;
import com.welviro.sdk.ui.LoginActivity;

import miralia.sdk.core.StringIds;
import miralia.sdk.core.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    @Test
    public void tooShortOrMismatchedPasswordIsRefused() {
        startApp();
        LoginActivity login = awaitStarted(LoginActivity.class).get();
        // The screen a user who must change the password gets after signing in
        login.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PasswordResetFragment(), "RESET_PWD").commit();
        // Idling runs the replace commit so the form's fields exist before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        EditText password = login.findViewById(ViewIds.newPassword);
        EditText confirmation = login.findViewById(ViewIds.confirmPassword);

        password.setText("short");
        confirmation.setText("short");
        login.findViewById(ViewIds.resetPasswordButton).performClick();
        // "short" has five characters, below the minimum of 8 passed as the message argument.
        assertEquals(login.getString(StringIds.passwordTooShort, 8), awaitDialogMessage());

        // Eleven characters pass the length check, so the differing confirmation is what gets
        // refused.
        password.setText("Harbor#2026");
        confirmation.setText("Harbor#2027");
        login.findViewById(ViewIds.resetPasswordButton).performClick();
        assertEquals(login.getString(StringIds.passwordMismatch), awaitDialogMessage());
    }
}
