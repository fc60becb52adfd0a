package com.belvomex.capture;

/**
 * Stand-in for the capture SDK's AppKey (the scanner SDK is not served by any registry).
 * Takes the key, the application id and the developer id; the in-process companion service
 * checks none of them, so none is kept.
 */
public final class AppKey {
    public AppKey(String key, String appId, String developerId) {
    }
}
