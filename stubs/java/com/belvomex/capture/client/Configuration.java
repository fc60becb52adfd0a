package com.belvomex.capture.client;

import com.belvomex.capture.AppKey;

/**
 * Stand-in for the capture SDK's client Configuration (the app key the client presents; the
 * in-process companion service does not check it, so it is not kept).
 */
public class Configuration {
    public Configuration appKey(AppKey appKey) {
        return this;
    }
}
