package com.belvomex.capture.client;

import com.belvomex.capture.AppKey;

/**
 * Stand-in for the capture SDK's client Configuration (the app key the client presents).
 */
public class Configuration {
    private AppKey appKey;

    public Configuration appKey(AppKey appKey) {
        this.appKey = appKey;
        return this;
    }
}
