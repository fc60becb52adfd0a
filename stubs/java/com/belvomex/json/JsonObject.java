package com.belvomex.json;

import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's JsonObject: a value that writes itself as JSON.
 */
public interface JsonObject {
    JSONObject toJsonObject();
}
