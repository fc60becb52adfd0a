/*
 * Scales a distance by a factor read from the dist_conv resource and formats it, showing a capped
 * text instead when a positive limit is exceeded.
 */
package app.display;

import android.content.Context;
import android.content.res.Resources;

import com.maumeesupply.oetouch.R;

/**
 * Converts and formats distances according to settings.
 */
public class DistanceFormatter
{
    private Resources resources;
    private double maxDistance;

    public DistanceFormatter(Context context, double maxDistance) {
        resources = context.getResources();
        this.maxDistance = maxDistance;
    }

    public String formatDistance(double value) {
        double conversionFactor;
        try {
            // Factor text that does not parse as a number leaves the value unscaled.
            conversionFactor = Double.parseDouble(resources.getString(R.string.dist_conv));
        } catch (NumberFormatException exc) {
            conversionFactor = 1.d;
        }

        value *= conversionFactor;
        // The limit is checked after scaling, and a limit of zero or less disables it. Factor 0.5,
        // value 12, limit 5: 6 exceeds 5, so the capped text shows 5.
        if (maxDistance > 0.d && value > maxDistance) {
            return resources.getString(R.string.dist_max_display, maxDistance);
        }
        return resources.getString(R.string.dist_display, value);
    }
}
