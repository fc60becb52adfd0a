/*
 * Checks what the launcher does on start: with no signed-in user it initializes the session and
 * opens the styled login screen, and with a seeded user it opens the auth screen, whose logout
 * prompt leads back to login. Colors are compared as resolved ints, since the form's backgrounds
 * are ColorDrawables.
 */
package com.welviro.oetouch.ui;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.sdk.NovoSessionManager;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.ui.LoginActivity;

import auth.AuthActivity;
import auth.AuthIntents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppHarness harness = new AppHarness();

    private static int color(int res) {
        // Resolves the color resource against the application so it can be compared with a
        // ColorDrawable's int.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    @Test
    public void launcherStartsTheSessionAndShowsTheLoginScreen() {
        startApp();

        LoginActivity login = awaitStarted(LoginActivity.class).get();

        assertTrue(NovoSessionManager.isInitialized());
        // The login form is the fragment tagged LOGIN; its logo must come from the app's 60dp logo
        // drawable.
        View form = login.getSupportFragmentManager().findFragmentByTag("LOGIN").getView();
        ImageView logo = form.findViewById(R.id.login_logo);
        assertEquals(R.drawable.app_logo_60dp, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(color(R.color.login_bg), ((ColorDrawable) form.getBackground()).getColor());
        assertEquals(color(R.color.login_btn), ((ColorDrawable) form.findViewById(R.id.login_button).getBackground()).getColor());
        assertTrue(texts(form).contains(login.getString(R.string.login_button)));
    }

    @Test
    public void logoutPromptReturnsToTheLoginScreen() {
        // With stored credentials the launcher goes to AuthActivity instead of the login screen.
        seedSignedInUser(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN);
        startApp();
        awaitStarted(AuthActivity.class);
        assertTrue(NovoUser.isLoggedIn());

        // A separate AuthActivity started with the logout action shows a dialog; its positive
        // button confirms the logout, ending the sign-in.
        Robolectric.buildActivity(AuthActivity.class,
                AuthIntents.createIntent(AuthIntents.AuthAction.PromptForLogout, RuntimeEnvironment.getApplication())).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        awaitStarted(LoginActivity.class);
        assertFalse(NovoUser.isLoggedIn());
    }
}
