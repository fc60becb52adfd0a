package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's Version type (a device firmware version).
 */
public final class Version implements JsonObject {
    private final int major;
    private final int middle;
    private final int minor;
    private final int build;

    public Version(int major, int middle, int minor, int build) {
        this.major = major;
        this.middle = middle;
        this.minor = minor;
        this.build = build;
    }

    public static Version valueOf(JSONObject json) throws JSONException {
        return new Version(json.getInt("major"), json.getInt("middle"), json.getInt("minor"), json.getInt("build"));
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("major", major);
            json.put("middle", middle);
            json.put("minor", minor);
            json.put("build", build);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return major + "." + middle + "." + minor + "." + build;
    }
}
