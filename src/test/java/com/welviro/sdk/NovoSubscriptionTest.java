/*
 * Runs the SDK's subscription tasks to completion through AppHarness.run against the platform
 * server: a licence check for a logged-in user, which the server refuses, and subscriber lookups
 * by domain, one known and one unknown.
 */
package com.welviro.sdk;

import android.app.Application;

import com.welviro.sdk.model.Subscriber;
import com.welviro.sdk.tasks.NovoTaskResult;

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
public class NovoSubscriptionTest {
    @Rule
    public StandInPlatform platform = new StandInPlatform();

    @Test
    public void seatCheckIsRefused() {
        // The refusal comes back as a failed result whose value is FALSE rather than null, with
        // the server's seat message as its error.
        NovoUser user = login();

        NovoTaskResult result = run(NovoSubscription.createLicenseCheckTask(user, APP_ID));

        assertEquals(Boolean.FALSE, result.getValue());
        assertTrue(result.failed());
        assertTrue(result.getError().getMessage().startsWith("No seat is available"));
    }

    @Test
    public void subscriberIsFoundByDomain() {
        NovoTaskResult result = run(NovoSubscription.createSubscriberTask(DOMAIN));

        assertTrue(result.succeeded());
        assertEquals("sub-maumee", ((Subscriber) result.getValue()).getSubscriberId());
    }

    @Test
    public void unknownDomainHasNoSubscription() {
        // An unknown domain gives a null value and a SubscriptionException whose message is the
        // SDK's NO_SUBSCRIPTION string, resolved through the application context.
        NovoTaskResult result = run(NovoSubscription.createSubscriberTask("unknown.example"));

        assertNull(result.getValue());
        assertTrue(result.getError() instanceof NovoSubscription.SubscriptionException);
        assertEquals(context().getString(miralia.sdk.core.StringIds.NO_SUBSCRIPTION), result.getError().getMessage());
    }
}
