package miralia.sdk.core;

public final class ResourceIds {
    public static final int loadingImage = 2131230860;
    public static final int defaultStatusImage = 2131230933;
}
