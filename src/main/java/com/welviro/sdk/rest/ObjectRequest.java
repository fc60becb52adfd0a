package com.welviro.sdk.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A REST request for one result: the method, the resource path built from a base path and
 * appended components, the query parameters, an optional JSON body and how the response is read.
 */
public class ObjectRequest<T> {
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private final HttpMethod method;
    private final RestResultType<T> resultType;
    /**
     * Always starts with a slash once constructed, because the base path is appended as the first
     * component.
     */
    private final StringBuilder path;
    private final Map<String, String> queryParams;
    private Object requestObject;

    public ObjectRequest(HttpMethod method, String path, RestResultType<T> resultType) {
        this.method = method;
        this.resultType = resultType;
        this.path = new StringBuilder();
        // Insertion order is the order in the query string; replacing a value keeps the
        // parameter's first position.
        this.queryParams = new LinkedHashMap<>();
        // A null or empty base path still yields "/".
        appendPathComponent(path);
    }

    ObjectRequest(ObjectRequest<T> source) {
        this.method = source.method;
        this.resultType = source.resultType;
        // The path and parameters are copied so the copy can be extended on its own; the request
        // object and result type are shared.
        this.path = new StringBuilder(source.path);
        this.queryParams = new LinkedHashMap<>(source.queryParams);
        this.requestObject = source.requestObject;
    }

    public static <T> ObjectRequest<T> GET(String path, Class<T> cls) {
        return new ObjectRequest<T>(HttpMethod.GET, path, RestResultType.objectMapping(cls));
    }

    public static <T> ObjectRequest<T> POST(String path, Class<T> cls) {
        return new ObjectRequest<T>(HttpMethod.POST, path, RestResultType.objectMapping(cls));
    }

    public static <T> ObjectRequest<T> PUT(String path, Class<T> cls) {
        return new ObjectRequest<T>(HttpMethod.PUT, path, RestResultType.objectMapping(cls));
    }

    /**
     * DELETE maps to Void, so no response body is read.
     */
    public static ObjectRequest<Void> DELETE(String path) {
        return new ObjectRequest<Void>(HttpMethod.DELETE, path, RestResultType.objectMapping(Void.class));
    }

    /**
     * Adds one path segment as given, after a single slash; "/a/" and "b" give "/a/b".
     */
    public ObjectRequest<T> appendPathComponent(String component) {
        if (component == null)
            component = "";
        // Leading slashes of the component and trailing slashes of the path are dropped, so
        // exactly one slash joins them. Slashes inside the component are kept and not encoded.
        while (component.startsWith("/"))
            component = component.substring(1);
        while (path.length() > 0 && path.charAt(path.length() - 1) == '/')
            path.setLength(path.length() - 1);
        path.append('/').append(component);
        return this;
    }

    /**
     * Sets a query parameter, replacing an earlier value of the same name; a null value leaves
     * the parameter out.
     */
    public ObjectRequest<T> addQueryParam(String name, String value) {
        if (value == null)
            queryParams.remove(name);
        else
            queryParams.put(name, value);
        return this;
    }

    public ObjectRequest<T> setRequestObject(Object requestObject) {
        this.requestObject = requestObject;
        return this;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path.toString();
    }

    public Object getRequestObject() {
        return requestObject;
    }

    public RestResultType<T> getResultType() {
        return resultType;
    }

    /**
     * The path followed by the URL-encoded query, e.g. "/accounts?subDomain=acme".
     */
    public String getResourcePath() {
        StringBuilder result = new StringBuilder(path);
        // The first parameter gets '?' and later ones '&'. With no parameters the path is returned
        // unchanged.
        char separator = '?';
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            // Names and values are form-encoded as UTF-8, so "a b" becomes "a+b".
            result.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return result.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
