package com.welviro.oetouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welviro.oetouch.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import miralia.sdk.core.NovoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.keystore.AndroidKeyStoreProvider;
import stub.platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the system does, with the platform stand-in on this machine: the
 * application class, then the launcher activity, and whatever screen it opens. Prints the texts on
 * that screen and saves it as a PNG. Run with `mvn -Pstart test` (not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        // Port 0 lets the system choose a free port.
        PlatformServer server = PlatformServer.start(0);
        try {
            NovoSdk.getConfiguration().setPlatformUrl(server.getBaseUrl());
            System.out.println("Platform stand-in: " + server.getBaseUrl());

            // setup takes the launcher through create, start and resume. The runner creates the
            // application class before that.
            Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            screen = runUntilIdle(screen);

            View decor = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : AppHarness.texts(decor))
                System.out.println("  " + text);

            // The start.out system property picks the folder, and target is used when it is unset.
            File png = new File(System.getProperty("start.out", "target"), "start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                snapshot(decor).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            // The server stops even if drawing or writing the file fails.
            server.stop();
        }
    }

    /** Lets the main looper run; an activity the app starts meanwhile comes to the front. */
    private static Activity runUntilIdle(Activity screen) throws Exception {
        // Forty passes of 100 ms looper time, each with a 25 ms real sleep, give the app about 4 s
        // of its own time and background calls about 1 s of real time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each activity the app starts replaces the screen, so only the last one is returned.
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        return screen;
    }

    private static Bitmap snapshot(View view) {
        android.util.DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = metrics.widthPixels, height = metrics.heightPixels;
        // The view is measured and laid out at exactly the display size, so the bitmap matches it
        // whatever layout came before.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
