/*
 * Drives the help index page in a signed-in MainActivity. The test waits for the server's custom
 * help pages to join the fixed rows, then taps rows and checks what each one opens. Help pages
 * load in a WebView from the platform URL, and the test also fetches that URL directly to check
 * the served content. About opens its own page, and Send feedback starts an ACTION_SENDTO mail
 * intent. Each back press returns to the same index instance, so the list view found at the start
 * stays usable for every tap.
 */
package app.checkout;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.ui.AboutFragment;
import com.welviro.oetouch.ui.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import miralia.sdk.core.NovoSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpIndexFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Finds the row by its visible text rather than a fixed position, and the assertion message
     * names any missing row. Idling the main looper runs the click's fragment transaction before
     * the caller waits for the new page.
     */
    private static void tap(ListView list, String row) {
        int i = rows(list).indexOf(row);
        assertTrue(row, i >= 0);
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream with try-with-resources. An HTTP error
     * status surfaces as the IOException thrown by getInputStream.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void indexOpensHelpPagesAboutAndTheFeedbackEmail() throws Exception {
        MainActivity main = jordan().get();
        HelpIndexFragment index = show(main, new HelpIndexFragment());
        ListView list = index.getView().findViewById(R.id.list_view);
        // "Returns" is the only server-provided row and comes last in the list, so its arrival
        // means loading has finished.
        await(() -> rows(list).contains("Returns"));
        // The server's contact and FAQ files are the fixed rows, not listed again
        assertEquals(List.of("Help", "Contact us", "Frequently asked questions", "Bluetooth Scanners", "Version 1.0",
                "Feedback", "Send feedback", "About", "More help", "Returns"), rows(list));

        tap(list, "Returns");
        HelpFragment page = awaitPage(main, HelpFragment.class);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page builds the help file's URL from the platform URL, a fixed custom help path and
        // the row's name plus ".html".
        assertEquals(NovoSdk.getConfiguration().getPlatformUrl() + "/oetouch/customhelppages/Returns.html", url);
        assertTrue(get(url).contains("<h2>Returns</h2>"));
        assertEquals("Returns", page.getActionBar().getTitle());

        main.onBackPressed();
        // The index must be showing again before the next tap, since tap works on the list view
        // taken from this instance.
        awaitPage(main, index);
        tap(list, "Frequently asked questions");
        page = awaitPage(main, HelpFragment.class);
        assertTrue(shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/FAQ.html"));

        main.onBackPressed();
        awaitPage(main, index);
        tap(list, "About");
        AboutFragment about = awaitPage(main, AboutFragment.class);
        assertTrue(texts(about.getView()).containsAll(List.of("OE Touch", "Version 1.0")));

        main.onBackPressed();
        awaitPage(main, index);
        tap(list, "Send feedback");
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // For a mailto URI, the scheme-specific part is the bare address.
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@maumeesupply.example", email.getData().getSchemeSpecificPart());
        assertEquals("OE Touch feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // A customer's mail starts with who sends it
        assertEquals("Jordan Miller\nHarbor Plumbing & Heating\n419-555-0142\n\nPlease type your feedback here.",
                email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
