package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's DataSource type (a symbology with its id and status).
 */
public final class DataSource implements JsonObject {
    private final int id;
    private final String name;
    private final int status;

    public DataSource(int id, String name, int status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public static DataSource valueOf(JSONObject json) throws JSONException {
        return new DataSource(json.getInt("id"), json.optString("name", null), json.getInt("status"));
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
