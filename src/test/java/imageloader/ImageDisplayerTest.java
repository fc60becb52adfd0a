/*
 * Serves a real PNG from a local HttpServer and has ImageDisplayer load it into ImageViews. The
 * listener only sets a flag, so tests wait on that flag and then read pixels from the shown
 * bitmap. A request counter shows that a second display of the same URL is served without a new
 * download. A missing path is answered with 404, which must bring up the error image. Native
 * graphics mode lets bitmaps encode and decode real pixels.
 */
package imageloader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welviro.oetouch.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDisplayerTest {
	/**
	 * Created and started before each test and stopped after it.
	 */
	private HttpServer server;
	/**
	 * Counts every request under /img/, found or not.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private ImageDisplayer displayer;
	/**
	 * A one-element array, so the lambda can change it. It is set on any finished load, whether it
	 * succeeded or failed.
	 */
	private final boolean[] loaded = new boolean[1];
	private final LoadListener listener = (img, item, success) -> loaded[0] = true;

	@Before
	public void setUp() throws Exception {
		// A solid green 40 by 30 bitmap, compressed to PNG once and reused as the response body
		// for every request.
		Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		green.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();

		// Port 0 lets the system choose a free port; url() reads the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/img/", exchange -> {
			requests.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/img/green.png");
			// 200 with the exact body length for the green image; otherwise 404 with length -1,
			// which means no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();

		displayer = new ImageDisplayer(RuntimeEnvironment.getApplication());
		displayer.setListener(listener);
	}

	@After
	public void tearDown() {
		// Releases the displayer before the server is stopped with no delay.
		displayer.release();
		server.stop(0);
	}

	private String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/**
	 * Waits for the listener and then takes the view's bitmap. It expects the drawable to be a
	 * BitmapDrawable.
	 */
	private Bitmap shownBitmap(ImageView view) {
		AppHarness.await(() -> loaded[0]);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void downloadedImageIsShownAndThenServedFromTheCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageView view = new ImageView(context);

		// A square of side 20, so pixel (5, 5) lies inside it.
		displayer.displaySquare(url("/img/green.png"), view, 20);
		Bitmap bitmap = shownBitmap(view);
		assertEquals(Color.GREEN, bitmap.getPixel(5, 5));
		assertEquals(1, requests.get());

		ImageView again = new ImageView(context);
		// No wait this time: the drawable must already be set from the cache, and the request
		// count stays at 1.
		displayer.displaySquare(url("/img/green.png"), again, 20);
		assertEquals(Color.GREEN, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(5, 5));
		assertEquals(1, requests.get());
	}

	@Test
	public void missingImageShowsTheErrorImage() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());

		// This path is answered with 404.
		displayer.displaySquare(url("/img/none.png"), view, 20);
		// R.drawable.error_image, the error image, is a solid #E57373 square.
		assertEquals(Color.rgb(0xE5, 0x73, 0x73), shownBitmap(view).getPixel(5, 5));
	}
}
