/*
 * Exercises the SDK's session manager against the platform server that the StandInPlatform rule
 * starts, with no app session wiring involved. Tests seed the cache with a signed-in user, open a
 * session from a plain activity, then check the resulting state and read back what the server
 * stored. They cover a fresh bearer token replacing the seeded one, an installation registered
 * after a five-second delay and later given a push token, account lookup by subdomain with a
 * default fallback, logout clearing the cached user and token, and a two-day-old licence check
 * whose repeat is refused and ends the session.
 */
package com.welviro.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welviro.sdk.ui.LoginActivity;

import java.time.Duration;
import java.util.Date;

import miralia.sdk.core.SessionState;
import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.welviro.oetouch.AppHarness.await;
import static com.welviro.oetouch.AppHarness.fetchAccount;
import static com.welviro.sdk.StandInPlatform.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The SDK on its own, as SdkApplication drives it, without the app's session wiring.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NovoSessionManagerTest {
    /**
     * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000; the 24L literal makes the product a
     * long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public StandInPlatform platform = new StandInPlatform();

    /**
     * Reads the installations the server holds for this app and user u-1001, the user the seeded
     * sign-in belongs to.
     */
    private JsonNode installations() {
        return get("/productInstallations?appId=" + APP_ID + "&userId=u-1001");
    }

    @Test
    public void openSessionRequestsTokenAndRegistersThenUpdatesInstallation() {
        seedSignedInUser(new Date());

        OpenedSession opened = openSession();

        assertNull(opened.error);
        // The session opens with no error, and its Authorization header must carry a newly issued
        // token, not the seeded one, equal to the current user's session token.
        assertEquals(SessionState.OpenRecalled, opened.state);
        NovoSessionManager session = NovoSessionManager.getInstance();
        assertTrue(session.isSessionValid());
        assertTrue(NovoUser.isLoggedIn());
        String authorization = session.getAccount().getHttpHeaders().get("Authorization");
        assertTrue(authorization.startsWith("Bearer tok-"));
        assertNotEquals("Bearer tok-jmiller-2f6c91", authorization);
        assertEquals(authorization, "Bearer " + NovoUser.getCurrentUser().getCurrentSessionToken().getToken());

        // The installation is registered five seconds after the session opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> installations().size() == 1);
        JsonNode installation = installations().get(0);
        assertEquals(NovoInstallation.getStoredInstallationId(APP_ID), installation.get("installationId").asText());
        assertEquals("JMILLER", installation.get("user").get("alias").get("username").asText());

        // Sending a push token updates the existing installation instead of adding one, so the
        // count stays at 1.
        session.sendInstallationInfo(context(), "push-token-1");
        await(() -> installations().get(0).path("deviceToken").asText().equals("push-token-1"));
        assertEquals(1, installations().size());
    }

    @Test
    public void accountIsFoundBySubDomainOrFallsBackToTheDefault() {
        // "nowhere" has no account of its own, so the lookup falls back to the default account,
        // which carries the same id as the subdomain match; the base URL points at the server's
        // port.
        NovoAccount bySubDomain = fetchAccount("maumee");
        NovoAccount fallback = fetchAccount("nowhere");

        assertEquals("acct-maumee", bySubDomain.getAccountId());
        assertEquals("http://localhost:" + platform.port() + "/miralia/api", bySubDomain.getActiveBaseURL());
        assertEquals("acct-maumee", fallback.getAccountId());
        assertTrue(fallback.isDefaultAccount());
    }

    @Test
    public void logOutClearsTheCachedUser() {
        seedSignedInUser(new Date());
        openSession();
        assertTrue(NovoUser.isLoggedIn());

        NovoSessionManager.getInstance().logOut();

        assertFalse(NovoUser.isLoggedIn());
        // After logout there is neither a cached user object nor a valid recalled token.
        assertNull(NovoSdk.getCache().loadCachedObject(NovoUser.class));
        assertFalse(CachedTokenInfo.recallToken().isValidToken());
    }

    @Test
    public void staleLicenceCheckIsRepeatedAndItsRefusalEndsTheSession() {
        // The licence was last checked two days ago, so opening the session repeats the check; the
        // server refuses the seat, the session is invalid, the user is logged out, and the login
        // activity starts with an INIT_ERR extra holding the refusal message.
        seedSignedInUser(new Date(System.currentTimeMillis() - 2 * DAY));
        OpenedSession opened = openSession();

        assertFalse(NovoSessionManager.getInstance().isSessionValid());
        await(() -> !NovoUser.isLoggedIn());

        Intent login = shadowOf(opened.activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("com.welviro.sdk.INIT_ERR").startsWith("No seat is available"));
    }
}
