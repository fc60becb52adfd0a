/*
 * A call is set up either from an ObjectRequest or through the setters, and execute then runs it
 * on the calling thread. getAccount supplies the base URL and headers, writeBody sends any
 * payload, and the whole answer is read as UTF-8 text and parsed into one JSON tree. That tree
 * feeds the result, through the RestResultType, or the error text, through errorMessage. On
 * success, notifyContentChanged announces the configured paths. Subclasses redirect the call by
 * overriding getBaseUrl, getHttpHeaders or writeBody, and any Exception raised along the way lands
 * in Response.error instead of being thrown.
 */
package com.welviro.sdk.rest;

import android.content.Context;
import android.net.Uri;

import com.welviro.sdk.NovoAccount;
import com.welviro.sdk.NovoSessionManager;
import com.welviro.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * One blocking HTTP call. It goes to the given account's base URL, or to the current session's
 * account when none is given, with that account's headers; the JSON body of a 2xx answer is read
 * as the result, any other answer becomes a ResourceError with the server's message.
 */
public class NovoRestCall<T> {

    /**
     * On an error answer only error is set; result can also be null on success, when the type is
     * Void or the body is empty or not JSON.
     */
    public static class Response<T> {
        public Exception error;
        public T result;
        /** The response body as a JSON tree, when there was one. */
        JsonNode body;
    }

    private String requestMethod = "GET";
    private String requestContentType;
    private String resourcePath;
    private byte[] requestData;
    /**
     * Null means the current session's account is used when the call runs.
     */
    private NovoAccount requestAccount;
    private RestResultType<T> resultType;
    /**
     * When set, its resource path is used instead of resourcePath, and its request object becomes
     * the JSON body unless raw requestData was given.
     */
    private ObjectRequest<T> request;
    private boolean notifyThisResource;
    private final List<String> addlChangedPaths = new ArrayList<>();

    public NovoRestCall(Class<T> resultClass) {
        this.resultType = RestResultType.objectMapping(resultClass);
    }

    /**
     * The method is copied from the request here, so a later setRequestMethod still overrides it.
     */
    public NovoRestCall(ObjectRequest<T> request) {
        this.request = request;
        this.resultType = request.getResultType();
        this.requestMethod = request.getMethod().name();
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestContentType(String requestContentType) {
        this.requestContentType = requestContentType;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setRequestData(byte[] requestData) {
        this.requestData = requestData;
    }

    public void setRequestAccount(NovoAccount requestAccount) {
        this.requestAccount = requestAccount;
    }

    /**
     * After a successful call, tells content observers of this resource's path that it changed.
     */
    public void sendContentChangedToThisResource(boolean notify) {
        this.notifyThisResource = notify;
    }

    /**
     * After a successful call, also tells content observers of these paths that they changed.
     */
    public void sendContentChangeToAddlPaths(String... paths) {
        // Paths accumulate across calls to this method; each one is announced after every
        // successful execute.
        for (String path : paths)
            addlChangedPaths.add(path);
    }

    /**
     * The account whose base URL and headers the call uses.
     */
    protected NovoAccount getAccount() {
        if (requestAccount != null)
            return requestAccount;
        // There may be no session yet, in which case the call has no account.
        NovoSessionManager session = NovoSessionManager.getInstance();
        return session != null ? session.getAccount() : null;
    }

    protected String getBaseUrl() {
        NovoAccount account = getAccount();
        // Thrown inside execute, this becomes the response's error rather than escaping.
        if (account == null)
            throw new IllegalStateException("No account is available for this request");
        return account.getActiveBaseURL();
    }

    protected Map<String, String> getHttpHeaders() {
        NovoAccount account = getAccount();
        return account != null ? account.getHttpHeaders() : null;
    }

    /**
     * Writes the request body, if any. Subclasses sending other bodies override this.
     */
    protected void writeBody(Context context, HttpURLConnection connection) throws IOException {
        // Raw data set through setRequestData takes precedence over the request object.
        byte[] data = requestData;
        String contentType = requestContentType;
        if (data == null && request != null && request.getRequestObject() != null) {
            // A serialized request object is always sent as application/json, whatever content
            // type was set.
            data = mapper().writeValueAsBytes(request.getRequestObject());
            contentType = "application/json";
        }
        if (data == null)
            return;
        if (contentType != null)
            connection.setRequestProperty("Content-Type", contentType);
        // Output must be enabled before getOutputStream, which also turns the call into one that
        // sends a body.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public Response<T> execute(Context context) {
        Response<T> response = new Response<>();
        HttpURLConnection connection = null;
        try {
            String path = request != null ? request.getResourcePath() : resourcePath;
            connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            if (connection instanceof HttpsURLConnection) {
                RestConfiguration config = NovoSdk.getConfiguration();
                // The configured SSL factory and host verifier replace the platform defaults only
                // when they are set.
                if (config.getNovoSocketFactory() != null)
                    ((HttpsURLConnection) connection).setSSLSocketFactory(config.getNovoSocketFactory());
                if (config.getNovoHostNameVerifier() != null)
                    ((HttpsURLConnection) connection).setHostnameVerifier(config.getNovoHostNameVerifier());
            }
            // Waits 15 seconds to connect and 60 seconds for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod(requestMethod);
            connection.setRequestProperty("Accept", "application/json");
            Map<String, String> headers = getHttpHeaders();
            if (headers != null) {
                // Headers whose value is null are skipped.
                for (Map.Entry<String, String> header : headers.entrySet())
                    if (header.getValue() != null)
                        connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The body has to be written before getResponseCode, which sends the request.
            writeBody(context, connection);

            int status = connection.getResponseCode();
            // A 204 counts as success; its empty text gives a null body and so a null result.
            boolean ok = status >= 200 && status < 300;
            // The error stream can be null; readText then returns null.
            String text = readText(ok ? connection.getInputStream() : connection.getErrorStream());
            JsonNode body = parseJson(text);
            if (ok) {
                response.body = body;
                // A mapping failure throws into the catch block, so the result stays null and no
                // change is announced.
                response.result = resultType.read(mapper(), body);
                notifyContentChanged(context, path);
            } else {
                response.error = new ResourceError(errorMessage(status, connection.getResponseMessage(), text, body));
            }
        } catch (Exception e) {
            response.error = e;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return response;
    }

    private void notifyContentChanged(Context context, String path) {
        Uri authority = NovoSdk.getConfiguration().getAppContentAuthority();
        if (authority == null || context == null)
            return;
        // A copy is used, so that adding this resource's path leaves addlChangedPaths unchanged
        // for later executes.
        List<String> paths = new ArrayList<>(addlChangedPaths);
        if (notifyThisResource && path != null) {
            // The query is dropped, so "/orders/5?x=1" is announced as "/orders/5".
            int query = path.indexOf('?');
            paths.add(query >= 0 ? path.substring(0, query) : path);
        }
        for (String changed : paths)
            context.getContentResolver().notifyChange(contentUri(authority, changed), null);
    }

    /**
     * The content URI standing for a resource path under the app's content authority.
     */
    static Uri contentUri(Uri authority, String path) {
        while (path.startsWith("/"))
            path = path.substring(1);
        return authority.buildUpon().appendEncodedPath(path).build();
    }

    private static ObjectMapper mapper() {
        return NovoSdk.getObjectMapper();
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // The text is decoded as UTF-8 regardless of any charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static JsonNode parseJson(String text) {
        // Blank or missing text gives a null tree without parsing.
        if (StringUtils.isNullOrEmpty(text) || text.trim().isEmpty())
            return null;
        try {
            return mapper().readTree(text);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The server's own message when its error body has one, else the body text, else the HTTP
     * status.
     */
    private static String errorMessage(int status, String statusText, String text, JsonNode body) {
        if (body != null && body.isObject()) {
            // The keys are tried in this order, and the first one with a text value wins.
            for (String key : new String[] {"errorMessage", "message", "error"}) {
                JsonNode value = body.get(key);
                if (value != null && value.isTextual())
                    return value.getTextValue();
            }
        }
        // A JSON body without those keys skips to the status line; a 404 answering {"code":7}
        // gives "HTTP 404 Not Found".
        if (!StringUtils.isNullOrEmpty(text) && body == null)
            return text.trim();
        return "HTTP " + status + (statusText != null ? " " + statusText : "");
    }
}
