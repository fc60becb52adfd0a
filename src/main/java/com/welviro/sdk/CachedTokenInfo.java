/*
 * Keeps the signed-in session's auth token, license check date, user id, account id and subscriber
 * id in one object that is saved to and loaded from the NovoSdk cache. recallToken loads it, cache
 * saves it and clearToken removes it.
 */
package com.welviro.sdk;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.util.Date;

import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.annotate.JsonIgnore;

@JsonModel
public class CachedTokenInfo {

	private String token;
	private Date licenseCheckDate;

	private String cachedUserId;

	private String accountId;
	private String subscriberId;

	/**
	 * Never returns null. When nothing is cached, a new instance with every field null comes back,
	 * so isValidToken on it is false.
	 */
	public static CachedTokenInfo recallToken() {
		CachedTokenInfo ti = NovoSdk.getCache().loadCachedObject(CachedTokenInfo.class);
		return (ti == null) ? new CachedTokenInfo() : ti;
	}

	@JsonIgnore
	public boolean isValidToken() {
		// Only accountId is checked, so a null or empty token still counts as valid once accountId
		// is set.
		return (!StringUtils.isNullOrEmpty(accountId));
	}

	public static void clearToken() {
		NovoSdk.getCache().removeCachedObject(CachedTokenInfo.class);
	}

	public void cache() {
		NovoSdk.getCache().cacheObject(this);
	}

	public String getAccountId() {
		return accountId;
	}

	public String getCachedUserId() {
		return cachedUserId;
	}

	public Date getLicenseCheckDate() {
		return licenseCheckDate;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	/**
	 * Current auth token
	 */
	public String getToken() {
		return token;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setCachedUserId(String cachedUserId) {
		this.cachedUserId = cachedUserId;
	}

	public void setLicenseCheckDate(Date licenseCheckDate) {
		this.licenseCheckDate = licenseCheckDate;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
