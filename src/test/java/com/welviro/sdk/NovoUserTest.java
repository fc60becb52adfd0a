/*
 * Covers NovoUser's sign-in and password-reset tasks against the platform server, each run to
 * completion with AppHarness.run. A platform login returns a customer user that also becomes the
 * current user. A wrong password fails with a ResourceError and leaves nobody logged in, and the
 * API login by alias yields the same user id flagged as an API user. Reset requests are checked by
 * reading the server's outbox.
 */
package com.welviro.sdk;

import android.app.Application;

import com.welviro.sdk.rest.ResourceError;
import com.welviro.sdk.tasks.NovoTaskResult;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.welviro.oetouch.AppHarness.run;
import static com.welviro.sdk.StandInPlatform.*;
import static org.junit.Assert.*;

// The SDK on its own, as SdkApplication drives it, without the app's session wiring.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NovoUserTest {
    @Rule
    public StandInPlatform platform = new StandInPlatform();

    @Test
    public void platformLoginReturnsTheUser() {
        NovoTaskResult result = run(NovoUser.createLoginTask(USER, PASSWORD, DOMAIN));

        NovoUser user = (NovoUser) result.getValue();
        assertTrue(result.succeeded());
        assertEquals("u-1001", user.getUserId());
        assertEquals("JMILLER", user.getAlias());
        assertEquals(NovoUser.UserType.Customer, user.getUserType());
        assertFalse(user.isApiUser());
        // assertSame requires the returned object to be the very instance held as the current
        // user, not an equal copy.
        assertSame(user, NovoUser.getCurrentUser());
        assertTrue(NovoUser.isLoggedIn());
    }

    @Test
    public void wrongPasswordGivesTheLoginError() {
        NovoTaskResult result = run(NovoUser.createLoginTask(USER, "wrong", DOMAIN));

        assertTrue(result.failed());
        assertTrue(result.getError() instanceof ResourceError);
        assertEquals("Invalid username or password", result.getError().getMessage());
        assertFalse(NovoUser.isLoggedIn());
    }

    @Test
    public void erpLoginMarksTheUserAsApiUser() {
        NovoTaskResult result = run(NovoUser.createApiLoginTask("JMILLER", PASSWORD, DOMAIN));

        NovoUser user = (NovoUser) result.getValue();
        assertTrue(result.succeeded());
        assertEquals("u-1001", user.getUserId());
        assertTrue(user.isApiUser());
    }

    @Test
    public void passwordResetIsRequestedInPlatformAndApiForm() {
        assertTrue(run(NovoUser.createRequestPasswordResetTask(USER, DOMAIN)).succeeded());
        assertTrue(run(NovoUser.createRequestAPIPasswordResetTask(USER, DOMAIN)).succeeded());

        // The outbox holds one entry per accepted request, in order: the platform reset first with
        // apiPasswordReset false, then the API reset with it true and the domain attached.
        JsonNode outbox = get("/outbox");
        assertEquals(2, outbox.size());
        assertFalse(outbox.get(0).get("apiPasswordReset").asBoolean());
        assertTrue(outbox.get(1).get("apiPasswordReset").asBoolean());
        assertEquals(DOMAIN, outbox.get(1).get("domain").asText());

        // A reset for an address that matches no user fails; it runs after the outbox was read, so
        // it has no bearing on the count of 2.
        assertTrue(run(NovoUser.createRequestPasswordResetTask("nobody@nowhere.example", DOMAIN)).failed());
    }
}
