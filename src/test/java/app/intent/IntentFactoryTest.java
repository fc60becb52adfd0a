/*
 * Checks that IntentFactory.dialIntent gives null while no activity answers a dial intent, and a
 * tel: dial intent once one does.
 */
package app.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentFactoryTest {

    @Test
    public void dialIntentOnlyWhenSomethingCanDial() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's package manager starts with nothing registered for ACTION_DIAL.
        assertNull(IntentFactory.dialIntent(context, "419-555-0100"));

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // The registered intent carries the same action and tel: data that dialIntent builds, so
        // the lookup finds the dialer.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "419-555-0100", null)), dialer);

        Intent intent = IntentFactory.dialIntent(context, "419-555-0100");
        assertNotNull(intent);
        assertEquals("tel:419-555-0100", intent.getData().toString());
    }
}
