/*
 * An analytics event made of a type, a creation time and a map of free-form dimensions. The app id
 * has no field of its own: it lives in the map under "appId", and its getter is hidden with
 * @JsonIgnore, so JSON shows it only inside dimensions. DimensionsSerializer writes the map as a
 * plain JSON object with one field per entry.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonModel
public class AnalyticsEvent extends AnalyticsItem {

    private final String type;
    private final AnalyticsDate createdAt;
    private final Map<String, Object> dimensions;

    public AnalyticsEvent(String type) {
        this.type = type;
        // The timestamp is taken when the event is built, not when it is sent.
        this.createdAt = new AnalyticsDate();
        this.dimensions = new HashMap<>();
    }

    public AnalyticsEvent(String type, AnalyticsCustomer customer) {
        this(type);
        this.setCustomer(customer);
    }

    public final void addDimension(String key, Object value) {
        // An existing key is replaced; the key "appId" also changes what getAppId returns.
        this.dimensions.put(key, value);
    }

    @Override @JsonIgnore
    public String getAppId() {
        // Returns null when no app id has been set.
        return (String) this.dimensions.get("appId");
    }

    public AnalyticsDate getCreatedAt() {
        return this.createdAt;
    }

    @JsonSerialize(using = AnalyticsEvent.DimensionsSerializer.class)
    public Map<String,Object> getDimensions() {
        return this.dimensions;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public void setAppId(String appId) {
        this.dimensions.put("appId", appId);
    }

    public static class DimensionsSerializer extends JsonSerializer<Map<String, Object>> {
        @Override
        public void serialize(Map<String, Object> value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            jgen.writeStartObject();
            for(Map.Entry<String, Object> item : value.entrySet()) {
                // The key becomes the field name, and the value is written by the provider's
                // default serializer for its type.
                provider.defaultSerializeField(item.getKey(), item.getValue(), jgen);
            }
            jgen.writeEndObject();
        }
    }

}
