/*
 * Obtains an access token by posting URL-encoded client-credential form fields to
 * "/security/token" for a given account, and turns the relative lifetime in the response into an
 * absolute expiry date. The outcome is delivered once through the completion callback, either as a
 * token or as an exception carrying a localized message. fromAlias rebuilds a token from the
 * values that NovoUser.cacheUserAndToken stored on an alias.
 */
package com.welviro.sdk;

import android.content.Context;

import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import miralia.sdk.core.StringIds;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SessionToken {

    /**
     * JSON body of the token response; expiresIn is a boxed Integer, so a missing lifetime reads
     * as null rather than 0.
     */
    @JsonModel
    public static class TokenResponse {

        private String accessToken;
        private Integer expiresIn;

        public String getAccessToken() {
            return accessToken;
        }

        public Integer getExpiresIn() {
            return expiresIn;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setExpiresIn(Integer expiresIn) {
            this.expiresIn = expiresIn;
        }
    }

    private String token;
    private Date tokenExpiresOn;

    /**
     * Uses the OAuth 2.0 client_credentials grant, sending the key and secret as client id and
     * secret and the name as the username field; the request runs asynchronously and this method
     * returns at once.
     */
    public static void requestToken(
            final Context context,
            NovoAccount account,
            String key,
            String secret,
            String name,
            final Completion<SessionToken, Exception> completion) {

        final Map<String, String> formParams = new HashMap<>();
        formParams.put("client_id", key);
        formParams.put("client_secret", secret);
        formParams.put("username", name);
        formParams.put("grant_type", "client_credentials");
        fetchToken(context, account, formParams, completion);
    }

    private static void fetchToken(
            final Context context,
            NovoAccount account,
            Map<String, String> formParams,
            final Completion<SessionToken, Exception> completion) {

        // A null map sends no body; otherwise the form string is turned into bytes with the
        // platform default charset.
        byte[] payload = null;
        if (formParams != null) {
            String formString = StringUtils.urlEncodedFormString(formParams);
            payload = formString.getBytes();
        }

        NovoRestCall<TokenResponse> restCall = new NovoRestCall<>(TokenResponse.class);
        restCall.setRequestMethod("POST");
        restCall.setRequestContentType("application/x-www-form-urlencoded");
        restCall.setResourcePath("/security/token");
        restCall.setRequestData(payload);
        restCall.setRequestAccount(account);

        NovoRestTask<TokenResponse> task = new NovoRestTask<>(restCall);
        task.execute(context, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult taskResult) {
                TokenResponse response = (TokenResponse) taskResult.getValue();

                // Failure is checked first, so the response's token is read only after success; a
                // failed task is reported with the task error attached as the cause.
                if (taskResult.failed()) {
                    Exception error = new Exception(context.getResources().getString(StringIds.requestFailedMessage), taskResult.getError());
                    completion.onComplete(null, error);
                }
                else if (StringUtils.isNullOrEmpty(response.getAccessToken())) {
                    Exception error = new Exception(context.getResources().getString(StringIds.missingTokenMessage));
                    completion.onComplete(null, error);
                }
                else {
                    Calendar expires = Calendar.getInstance();
                    // The expiry is relative to the device clock when the response arrives; for
                    // example, expiresIn of 3600 gives one hour from now. A missing expiresIn
                    // counts as expiring now.
                    if (response.expiresIn != null)
                        expires.add(Calendar.SECOND, response.expiresIn);

                    // The fields are set directly because the class has no setters, so tokens are
                    // built only here and in fromAlias.
                    SessionToken token = new SessionToken();
                    token.token = response.getAccessToken();
                    token.tokenExpiresOn = expires.getTime();

                    completion.onComplete(token, null);
                }
            }
        });
    }

    /**
     * Copies the token and expiry as stored, and either may be null, for example for an alias that
     * never went through cacheUserAndToken; a null alias gives null.
     */
    public static SessionToken fromAlias(NovoUser.Alias erpAlias) {
        if (erpAlias == null) return null;

        SessionToken result = new SessionToken();
        result.token = erpAlias.getToken();
        result.tokenExpiresOn = erpAlias.getTokenExpiresOn();

        return result;
    }

    public String getToken() {
        return token;
    }

    public Date getTokenExpiresOn() {
        return tokenExpiresOn;
    }
}
