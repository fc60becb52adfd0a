package graphics.color;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

	@Test
	public void blendColorsCompositesOverlayOntoBackground() {
		// Half-transparent white over opaque black gives opaque mid grey.
		assertEquals(Color.argb(255, 128, 128, 128),
				ColorUtils.blendColors(Color.argb(128, 255, 255, 255), Color.BLACK));
		// Half-transparent red over half-transparent blue: alpha 255 - 127*127/255 = 192, and each
		// channel is weighted by the alpha it comes with.
		assertEquals(Color.argb(192, 170, 0, 84),
				ColorUtils.blendColors(Color.argb(128, 255, 0, 0), Color.argb(128, 0, 0, 255)));
		// Only the top byte is replaced: 0xff123456 with alpha 0x33 gives 0x33123456.
		assertEquals(0x33123456, ColorUtils.withAlpha(0xff123456, 0x33));
	}
}
