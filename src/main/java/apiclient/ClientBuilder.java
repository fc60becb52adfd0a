/*
 * Builds the client settings for an API from its options and then creates a client from them. The
 * account comes from the options' sign-in account when present, otherwise from plain account
 * options. Scopes come from that sign-in account's granted scopes, and the caller context's class
 * and package name are recorded too. createClient hands these settings to the builder returned by
 * api.zai(), while createSessionClient hands them to a SessionClient.
 */
package apiclient;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

import app.api.internal.ApiClient;
import app.api.internal.ApiKey;
import client.SessionClient;
import com.google.android.gms.common.internal.ClientSettings;

@KeepForSdk
public class ClientBuilder<O extends Api.ApiOptions> {
    private Context context;
    private Api<O> api;
    private O options;
    private ApiKey<O> key;
    private int apiVersion;

    @KeepForSdk
    public ClientBuilder(Context context, Api<O> api, O options) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    @KeepForSdk
    protected ClientSettings.Builder buildClientSettings() {
        ClientSettings.Builder builder = new ClientSettings.Builder();
        Account account = null;

        GoogleSignInAccount signInAccount;
        // A present sign-in account wins. If the options offer a sign-in account but it is null,
        // control falls through to the plain account check, so options implementing both
        // interfaces can still supply an account.
        if (options instanceof Api.ApiOptions.HasGoogleSignInAccountOptions
                && (signInAccount = ((Api.ApiOptions.HasGoogleSignInAccountOptions) options)
                        .getGoogleSignInAccount()) != null) {
            account = signInAccount.getAccount();
        } else if (options instanceof Api.ApiOptions.HasAccountOptions) {
            account = ((Api.ApiOptions.HasAccountOptions) options).getAccount();
        }

        builder = builder.setAccount(account);

        Set<Scope> scopes;

        // Only a non-null sign-in account contributes granted scopes; every other case adds an
        // empty set.
        if (options instanceof Api.ApiOptions.HasGoogleSignInAccountOptions) {
            GoogleSignInAccount grantedAccount = ((Api.ApiOptions.HasGoogleSignInAccountOptions) options)
                    .getGoogleSignInAccount();
            if (grantedAccount != null) {
                scopes = grantedAccount.getGrantedScopes();
            } else {
                scopes = Collections.emptySet();
            }
        } else {
            scopes = Collections.emptySet();
        }

        builder = builder.addAllRequiredScopes(scopes)
                .setRealClientClassName(context.getClass().getName())
                .setRealClientPackageName(context.getPackageName());
        return builder;
    }

    @WorkerThread
    public Api.Client createClient(Looper looper, ApiClient.ClientCallbacks<O> callbacks) {
        // Settings are rebuilt on each call, and the same callbacks object is passed for both
        // listener parameters of buildClient.
        ClientSettings clientSettings = buildClientSettings().build();
        return api.zai()
                .buildClient(context, looper, clientSettings, options, callbacks, callbacks);
    }

    public final int getApiVersion() {
        return apiVersion;
    }

    /**
     * Builds the same settings as createClient, which still take the class and package name of the
     * builder's own context, even though a different context may be passed here.
     */
    public SessionClient createSessionClient(Context context, Handler callbackHandler) {
        ClientSettings clientSettings = buildClientSettings().build();
        return new SessionClient(context, callbackHandler, clientSettings);
    }

    public final ApiKey<O> getKey() {
        return key;
    }
}
