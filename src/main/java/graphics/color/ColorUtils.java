package graphics.color;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

/**
 * A set of color-related utility methods, building upon those available in
 * {@code Color}.
 */
public final class ColorUtils {
	private static final ThreadLocal<double[]> hslBuffer = new ThreadLocal<double[]>();

	/**
	 * Blend the overlay color into a background color using
	 * {@link #compositeAlpha} and {@link #blendChannel}.
	 * 
	 * @param src
	 *            the semi-transparent color that's blended on top of the
	 *            background {@code dst} color.
	 * @param dst
	 *            the color that's used as the background.
	 * @return a new blended color
	 */
	public static int blendColors(@ColorInt int src, @ColorInt int dst) {
		int dstAlpha = Color.alpha(dst);
		int srcAlpha = Color.alpha(src);
		int dstBlend = compositeAlpha(srcAlpha, dstAlpha);

		int r = blendChannel(Color.red(src), srcAlpha, Color.red(dst), dstAlpha, dstBlend);
		int g = blendChannel(Color.green(src), srcAlpha, Color.green(dst), dstAlpha, dstBlend);
		int b = blendChannel(Color.blue(src), srcAlpha, Color.blue(dst), dstAlpha, dstBlend);

		return Color.argb(dstBlend, r, g, b);
	}

	/**
	 * Blends the alpha channels of the foreground and background into a single
	 * alpha channel.
	 * 
	 * <p>
	 * <code>alpha = 1 - (1 - alpha<sub>f</sub>) . (1 - alpha<sub>b</sub>)</code>
	 * </p>
	 */
	private static int compositeAlpha(int fgAlpha, int bgAlpha) {
		// Integer form of the formula. Example: 128 over 128 gives 255 - (127*127)/255 = 255 - 63
		// = 192.
		return 0xFF - (((0xFF - bgAlpha) * (0xFF - fgAlpha)) / 0xFF);
	}

	/**
	 * Blends a single channel from the foreground and background into a final
	 * channel value. Alpha values are scalars that will be applied to the
	 * channels.
	 * 
	 * <p>
	 * <code>color = (c<sub>f</sub> . alpha<sub>f</sub> + c<sub>b</sub> . alpha<sub>b</sub> . (1 - alpha<sub>f</sub>)) / alpha</code>
	 * </p>
	 */
	private static int blendChannel(int fg, int fgAlpha, int bg, int bgAlpha, int alpha) {
		// alpha is 0 only when both inputs are fully transparent. Returning 0 avoids dividing by
		// zero.
		if (alpha == 0) {
			return 0;
		}

		// Example: fg 255 at alpha 128 over opaque black gives alpha 255 and c =
		// (255*255*128)/(255*255) = 128.
		return ((0xFF * fg * fgAlpha) + (bg * bgAlpha * (0xFF - fgAlpha))) / (alpha * 0xFF);
	}

	/**
	 * Set the alpha component of {@code color} to be {@code alpha}.
	 */
	public static @ColorInt
	int withAlpha(@ColorInt int color, @IntRange int alpha) {
		if (alpha < 0 || alpha > 255) {
			throw new IllegalArgumentException("alpha must be between 0 and 255.");
		}

		// The mask keeps RGB. For alpha 255 the shift sets the sign bit, giving a negative int
		// that is still a valid ARGB color.
		return (color & 0x00ffffff) | (alpha << 24);
	}

}
