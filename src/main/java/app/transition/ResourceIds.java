package app.transition;

import com.maumeesupply.oetouch.R;

/**
 * View ids gathered for transition use.
 */
public final class ResourceIds {
    public static final int firstId = R.id.sharedImage;
    public static final int secondId = R.id.subtitle;
    public static final int thirdId = R.id.firstName;
}
