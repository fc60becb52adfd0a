package com.belvomex.capture;

/**
 * Stand-in for the capture SDK's AppKey (the scanner SDK is not served by any registry).
 * Holds the key, the application id and the developer id that the companion service is given.
 */
public final class AppKey {
    private final String key;
    private final String appId;
    private final String developerId;

    public AppKey(String key, String appId, String developerId) {
        this.key = key;
        this.appId = appId;
        this.developerId = developerId;
    }

    @Override
    public String toString() {
        return appId + " (" + developerId + ")";
    }
}
