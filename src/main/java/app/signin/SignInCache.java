/*
 * Reads the default signed-in Google account from the private "com.google.android.gms.signin"
 * preferences. getInstance lazily builds one process-wide instance under a static lock and binds
 * it to the application context. getDefaultAccount reads the stored default account key, looks up
 * "googleSignInAccount:<key>" and parses that JSON. It returns null if any step is missing or
 * fails to parse. Each preference read is taken under prefsLock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

import com.google.android.gms.common.internal.Preconditions;

public class SignInCache {

	@GuardedBy("instanceLock")
	private static SignInCache instance;

	private static final Lock instanceLock = new ReentrantLock();

	@GuardedBy("prefsLock")
	private final SharedPreferences prefs;
	private final Lock prefsLock = new ReentrantLock();

	@VisibleForTesting
	private SignInCache(Context applicationContext) {
		this.prefs = applicationContext.getSharedPreferences(
				"com.google.android.gms.signin", Context.MODE_PRIVATE);
	}

	/**
	 * For ("googleSignInAccount", "abc") this gives "googleSignInAccount:abc"; a null part is
	 * written as "null", and the capacity matches the final length.
	 */
	private static String buildKey(String key, String account) {
		StringBuilder keyBuilder = new StringBuilder(
				String.valueOf(key).length() + 1 + String.valueOf(account)
						.length());

		keyBuilder.append(key).append(":").append(account);
		return keyBuilder.toString();
	}

	@Nullable
	@VisibleForTesting
	private final GoogleSignInAccount readAccount(String accountKey) {
		// A null or empty key, as when no default is stored, returns null without reading
		// preferences.
		if (TextUtils.isEmpty(accountKey)) {
			return null;
		}

		String result = getStoredValue(
				buildKey("googleSignInAccount", accountKey));

		if (result != null) {
			try {
				return GoogleSignInAccount.zaa(result);
			} catch (JSONException e) {
				return null;
			}
		}

		return null;
	}

	@Nullable
	private final String getStoredValue(String key) {
		this.prefsLock.lock();

		try {
			return this.prefs.getString(key, null);
		} finally {
			this.prefsLock.unlock();
		}
	}

	@KeepForSdk
	public static SignInCache getInstance(Context context) {
		// A null context fails here, before the lock is taken.
		Preconditions.checkNotNull(context);
		instanceLock.lock();

		try {
			if (instance == null) {
				// Keeps the application context; later calls return this first instance whatever
				// context they pass.
				instance = new SignInCache(context.getApplicationContext());
			}

			return instance;
		} finally {
			instanceLock.unlock();
		}
	}

	@Nullable
	@KeepForSdk
	public GoogleSignInAccount getDefaultAccount() {
		return readAccount(
				getStoredValue("defaultGoogleSignInAccount"));
	}
}
