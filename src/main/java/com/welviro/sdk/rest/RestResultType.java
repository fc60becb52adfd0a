package com.welviro.sdk.rest;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * How the JSON body of a response becomes the result of a request.
 */
public class RestResultType<T> {
    /**
     * Null for Void, meaning no body is read.
     */
    private final JavaType type;

    private RestResultType(JavaType type) {
        this.type = type;
    }

    /**
     * A body read as one object of the class; Void reads nothing.
     */
    public static <E> RestResultType<E> objectMapping(Class<E> cls) {
        // Void is compared by identity, so only Void.class itself skips reading.
        return new RestResultType<E>(cls == Void.class ? null : TypeFactory.defaultInstance().constructType(cls));
    }

    /**
     * A body holding a JSON array, read as a list of the class.
     */
    public static <E> RestResultType<List<E>> arrayMapping(Class<E> cls) {
        return new RestResultType<List<E>>(TypeFactory.defaultInstance().constructCollectionType(List.class, cls));
    }

    /**
     * The body as a JSON tree.
     */
    public static RestResultType<JsonNode> rawJsonMapping() {
        return new RestResultType<JsonNode>(TypeFactory.defaultInstance().constructType(JsonNode.class));
    }

    @SuppressWarnings("unchecked")
    T read(ObjectMapper mapper, JsonNode body) throws IOException {
        // A missing body or a Void type gives null rather than an error.
        if (type == null || body == null)
            return null;
        // A tree result is handed back as it is, without a mapping pass.
        if (type.getRawClass() == JsonNode.class)
            return (T) body;
        return (T) mapper.readValue(body, type);
    }
}
