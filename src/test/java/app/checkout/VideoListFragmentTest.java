/*
 * Checks the video list page against a local PlatformServer that answers for the video details
 * service. The server starts before each test on the port of the app's video_details_url setting
 * and stops after it. The test waits for three rows, compares each row's title and length text,
 * waits for every thumbnail bitmap, then taps a row and reads the started intent.
 */
package app.checkout;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.ui.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.platform.PlatformServer;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /** The video details service, where the app's video_details_url setting points. */
    private PlatformServer detailsService;

    @Before
    public void startDetailsService() throws Exception {
        String detailsUrl = RuntimeEnvironment.getApplication().getString(R.string.video_details_url);
        // Only the port of the setting is used; Uri.getPort gives -1 when the URL names none.
        detailsService = PlatformServer.start(Uri.parse(detailsUrl).getPort());
    }

    @After
    public void stopDetailsService() {
        // Stopping after each test frees the port for the next @Before.
        detailsService.stop();
    }

    @Test
    public void listShowsTitlesLengthsAndThumbnailsAndATapOpensTheVideo() {
        MainActivity main = jordan().get();
        VideoListFragment page = show(main, new VideoListFragment());
        ListView list = page.getView().findViewById(R.id.list_view);
        // Three children means all three rows are laid out.
        await(() -> list.getChildCount() == 3);

        assertEquals(List.of("Sweating a Copper Ball Valve", "6:42 minutes"), texts(list.getChildAt(0)));
        assertEquals(List.of("Installing a Programmable Thermostat", "11:05 minutes"), texts(list.getChildAt(1)));
        assertEquals(List.of("Choosing the Right Furnace Filter", "3:58 minutes"), texts(list.getChildAt(2)));
        for (int i = 0; i < 3; i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.vid_thumb_view);
            // Thumbnails load after their rows show; a BitmapDrawable marks that an image arrived.
            await(() -> thumb.getDrawable() instanceof BitmapDrawable);
        }

        // Tapping the second row starts a view intent with the vnd.youtube scheme and that video's
        // id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("vnd.youtube:Qh7Xb3pZr0c"), video.getData());
    }
}
