package miralia.sdk.core;

import com.maumeesupply.oetouch.R;

public final class ResourceIds {
    /**
     * Both ids come from the app's generated R class, so renaming either drawable there breaks
     * this class.
     */
    public static final int loadingImage = R.drawable.sdk_loading_image;
    public static final int defaultStatusImage = R.drawable.sdk_status_image;
}
