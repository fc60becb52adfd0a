/*
 * Finds the platform account the SDK should talk to, trying an explicit account id first, then a
 * subdomain lookup, then the account flagged as default. Every lookup is an async GET on
 * "/accounts" whose error passes through toAccountError, so callers get a uniform "No Account
 * exists" message. The instance fields hold the account's scheme, host and port, from which the
 * base and root URLs are built, and the account can be saved to and loaded from the NovoSdk cache.
 */
package com.welviro.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestResultType;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Describes account information for the server
 *
 */
@JsonModel
public class NovoAccount {

	/**
	 * Useful static methods for returning account data from the platform
	 */

	// attempts to fetch a novo account by the specified id
	private static void fetchAccountById(Context context, String accountId, final Completion<NovoAccount, Exception> completion) {
		// Requests "/accounts/{accountId}". Because forceMsg is false, a successful call keeps a
		// null error, and only a real failure is turned into the account message.
		ObjectRequest<NovoAccount> request = ObjectRequest.GET("/accounts", NovoAccount.class)
				                                                     .appendPathComponent(accountId);

		PlatformCall.executeAsync(context, request, new Completion<NovoAccount, Exception>() {
			@Override
			public void onComplete(NovoAccount object, Exception exception) {
				completion.onComplete(object, toAccountError(exception, false));
			}
		});
	}

	// attempts to fetch novo accounts based on the given query
	private static void fetchAccountByQuery(Context context, String key, String value, final Completion<NovoAccount, Exception> completion) {
		// Sends key=value as a query parameter and maps the reply as a JSON array of accounts.
		ObjectRequest<List<NovoAccount>> request = new ObjectRequest<List<NovoAccount>>(ObjectRequest.HttpMethod.GET, "/accounts",
				RestResultType.arrayMapping(NovoAccount.class)).addQueryParam(key, value);

		PlatformCall.executeAsync(context, request, new Completion<List<NovoAccount>, Exception>() {
			@Override
			public void onComplete(List<NovoAccount> object, Exception exception) {
				// Only the first match is used and any others are ignored. With at least one item,
				// any exception is dropped. With an empty or null list, an error is always
				// produced, even if the request itself succeeded.
				boolean hasItems = CollectionUtils.hasItems(object);
				NovoAccount acc = (hasItems ? object.get(0) : null);
				exception = hasItems ? null : toAccountError(exception, true);
				completion.onComplete(acc, exception);
			}
		});
	}

	// !Note: for error parsing...
	private static Exception toAccountError(Exception error, boolean forceMsg) {
		// With error null and forceMsg false, null is returned unchanged. Otherwise any error not
		// already starting with the account message is wrapped in an IOException carrying that
		// message, with the original as its cause.
		if (error != null || forceMsg) {
			// Example: a failure with message "timeout" becomes an IOException carrying the
			// account message, with the timeout as its cause. An error already starting with "No
			// Account exists" is returned as is, so it is never wrapped twice.
			if (error == null || error.getMessage() == null || !error.getMessage().startsWith("No Account exists")) {
				error = new IOException("No Account exists for your subscription. Please contact support@vendor.example", error);
			}
		}

		return error;
	}

	/**
	 * The checks run in fixed order: a non-empty accountId wins, then a non-empty subDomain, then
	 * the default account. The completion is called once, asynchronously, with either an account
	 * or an error.
	 */
	public static void fetchAccountOrDefault(final Context context, String accountId, String subDomain, final Completion<NovoAccount, Exception> completion) {

		if (!StringUtils.isNullOrEmpty(accountId)) {
			// attempt to fetch singular account
			fetchAccountById(context, accountId, completion);
		} else {
			// get account or attempt to map host url to account, otherwise fall back
			// to default
			if (!StringUtils.isNullOrEmpty(subDomain)) {
				fetchAccountByQuery(context, "subDomain", subDomain,
						new Completion<NovoAccount, Exception>() {
							@Override
							public void onComplete(NovoAccount object,
							                       Exception exception) {
								// A null account from the subdomain query always comes with an
								// error. That error is dropped here and the default-account query
								// decides the result.
								if (object == null) {
									fetchAccountByQuery(context, "default", "true", completion);
								} else {
									// Here object is non-null, so exception is always null,
									// because fetchAccountByQuery clears the error whenever it has
									// an item.
									completion.onComplete(object, exception);
								}
							}

						});
			} else {
				// no subdomain/host provided
				fetchAccountByQuery(context, "default", "true", completion);
			}
		}

	}

	/**
	 * Returns the whole list and passes errors through as they are, without mapping them through
	 * toAccountError.
	 */
	public static void getAvailableAccounts(Context context, Completion<List<NovoAccount>, Exception> completion) {
		ObjectRequest<List<NovoAccount>> request = new ObjectRequest<List<NovoAccount>>(ObjectRequest.HttpMethod.GET, "/accounts",
				RestResultType.arrayMapping(NovoAccount.class));

		PlatformCall.executeAsync(context, request, completion);
	}


	private String name;
	private String accountId;
	private boolean secure;
	private String host;
	private String subDomain;
	/**
	 * Stays 0 unless it is set or present in the JSON. The URL builders print it as it is.
	 */
	private int port;
	private boolean defaultAccount;
	private String notificationList;
	private Map<String, String> httpHeaders;

	@JsonIgnore
	@SuppressLint("DefaultLocale")
	public String getActiveBaseURL() {
		String proto = isSecure() ? "https" : "http";
		return String.format("%s://%s:%d/miralia/api", proto, getHost(), getPort());
	}


	@JsonIgnore
	@SuppressLint("DefaultLocale")
	public String getActiveRootURL() {
		String proto = isSecure() ? "https" : "http";
		return String.format("%s://%s:%d", proto, getHost(), getPort());
	}

	// START: Basic cached account manager ---

	static NovoAccount getCachedAccount() {
		// Can return null when nothing is cached, so callers must check for it. recallToken does
		// the same check for its own type.
		return NovoSdk.getCache().loadCachedObject(NovoAccount.class);
	}

	public static NovoAccount getPlatformAccount() {
		// Returns a fresh, empty account, not the cached one: host null, port 0, secure false.
		return new NovoAccount();
	}

	// !!! end -----------------------------

	public void cache() {
		NovoSdk.getCache().cacheObject(this);
	}

	public String getAccountId() {
		return accountId;
	}

	public String getHost() {
		return host;
	}

	public Map<String, String> getHttpHeaders() {
		return httpHeaders;
	}

	public String getName() {
		return name;
	}

	public String getNotificationList() {
		return notificationList;
	}

	public int getPort() {
		return port;
	}

	public String getSubDomain() {
		return subDomain;
	}

	public boolean isDefaultAccount() {
		return defaultAccount;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setDefaultAccount(boolean defaultAccount) {
		this.defaultAccount = defaultAccount;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setHttpHeaders(Map<String, String> httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotificationList(String notificationList) {
		this.notificationList = notificationList;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setSubDomain(String subDomain) {
		this.subDomain = subDomain;
	}

}
