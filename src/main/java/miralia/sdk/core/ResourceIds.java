package miralia.sdk.core;

public final class ResourceIds {
    public static final int firstResourceId = 2131230860;
    public static final int secondResourceId = 2131230933;
    public static final int loadingImage = firstResourceId;
    public static final int defaultStatusImage = secondResourceId;
}
