package com.welviro.sdk.rest;

import android.content.Context;
import android.net.Uri;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import miralia.sdk.core.StringIds;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Settings of the SDK's REST client: the platform address, the JSON mapper, the keystore
 * resource and the SSL factory and host verifier built from it, and the content authority under
 * which changed resources are announced to loaders.
 */
public class RestConfiguration {
    private final int keystoreResourceId;
    private final ObjectMapper objectMapper;
    /**
     * Null until it is set or readSettings fills it from the resource.
     */
    private String platformUrl;
    private Uri appContentAuthority;
    private SSLSocketFactory novoSocketFactory;
    private HostnameVerifier novoHostNameVerifier;

    public RestConfiguration(int keystoreResourceId) {
        this.keystoreResourceId = keystoreResourceId;
        this.objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so fields the server adds do not make reading a
        // response fail.
        this.objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Takes the platform address from the string resource platform_url unless one was set.
     */
    public void readSettings(Context context) {
        // An address set before readSettings wins over the resource, and a second call does not
        // overwrite it.
        if (platformUrl == null)
            platformUrl = context.getString(StringIds.platformUrl);
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public int getKeystoreResourceId() {
        return keystoreResourceId;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }

    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    public Uri getAppContentAuthority() {
        return appContentAuthority;
    }

    public void setAppContentAuthority(Uri appContentAuthority) {
        this.appContentAuthority = appContentAuthority;
    }

    public SSLSocketFactory getNovoSocketFactory() {
        return novoSocketFactory;
    }

    public void setNovoSocketFactory(SSLSocketFactory novoSocketFactory) {
        this.novoSocketFactory = novoSocketFactory;
    }

    public HostnameVerifier getNovoHostNameVerifier() {
        return novoHostNameVerifier;
    }

    public void setNovoHostNameVerifier(HostnameVerifier novoHostNameVerifier) {
        this.novoHostNameVerifier = novoHostNameVerifier;
    }
}
