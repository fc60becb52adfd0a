/*
 * Exposes three view ids from the app's R class as constants that transition code can refer to.
 */
package app.transition;

import com.maumeesupply.oetouch.R;

public final class ResourceIds {
    public static final int sharedImageId = R.id.sharedImage;
    public static final int subtitleId = R.id.subtitle;
    public static final int firstNameId = R.id.firstName;
}
