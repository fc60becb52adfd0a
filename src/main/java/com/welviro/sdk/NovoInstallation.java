/*
 * Registers this device and app install with the platform under "/productInstallations", keyed by
 * a per-appId installation id kept in the NovoSdk cache. registerInstallation skips emulators,
 * anonymous users and reserved users, then either creates a record for a new id or syncs an
 * existing one. Syncing queries by appId, user id and installation id, then updates the first
 * match with a PUT or creates a record with a POST when none is found. refreshDeviceToken saves a
 * changed push token and, for a logged-in user with a stored id, pushes it onto the matching
 * server record. Create and update requests are sent without a completion.
 */
package com.welviro.sdk;

import android.content.Context;
import android.os.Build;

import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestResultType;
import com.welviro.sdk.util.AppUtils;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.DebugUtils;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Installation management
 *
 */
public abstract class NovoInstallation {

	
	@JsonModel
	public static class InstallationAlias {
		public String username;
		public String userId;		
	}
	
	@JsonModel
	public static class InstallationUser {
		public String username;
		public String email;		
		public String name;
		public int userType;
		public InstallationAlias alias;
	}
	
	@JsonModel
	public static class InstallationInfo {
		
		/**
		 * Maps the server's "_id" field. updateInstallation uses it as the path segment of the
		 * PUT, so it must come from a queried record.
		 */
		@JsonProperty(value = "_id")
		public String id;
		
		/**
		 * Platform application ID
		 */
		public String appId;
		
		public String appVersion;
		public String systemVersion;
		public String systemName;		
		
		public String model;
		public String modelDescription;
		public String name;
		
		/**
		 * Filled in only when the cache holds a non-empty push token. Otherwise it keeps whatever
		 * value the object already had.
		 */
		public String deviceToken;
		
		public String sdkVersion;
		public String userId;
		/**
		 * The locally generated id stored per appId, not the server record id held in id.
		 */
		public String installationId;
		
		public InstallationUser user;
	}
	
	private static final AtomicBoolean registrationInProgress = new AtomicBoolean(false);	
	
	// create installation on the platform
	private static void createInstallation(final Context context,
	                                       final NovoUser user,
	                                       final String appId,
	                                       final String installationId) {
		registrationInProgress.set(true);
		
		// Build values describe the current device. systemName takes the release CODENAME, while
		// systemVersion takes the RELEASE string.
		InstallationInfo info = new InstallationInfo();
		info.model = getDeviceModel();		
		info.modelDescription = Build.MANUFACTURER + " - " + Build.BRAND;
		info.systemName = Build.VERSION.CODENAME;
		info.systemVersion = Build.VERSION.RELEASE;
		info.name = Build.MODEL;
		
		info.installationId = installationId;
		info.appId = appId;
		// user must be non-null. Both callers reach this only with a user: registerInstallation
		// checks it, and syncInstallation dereferences it before the query.
		info.userId = user.getUserId();
		info.appVersion = AppUtils.appVersion(context).name;
		// The same literal is set in updateInstallation, so the two must change together.
		info.sdkVersion = "2.2";
		
		info.user = new InstallationUser();
		info.user.username = user.getUsername();
		info.user.email	= user.getEmail();
		info.user.name = user.getName();
		info.user.alias = new InstallationAlias();
		// The user type is sent as its numeric code rather than a name.
		info.user.userType = user.getUserType().getCode();
		info.user.alias.username = user.getAlias();
		info.user.alias.userId = user.getIdentity();		
		
		String pushToken = NovoSdk.getCache().getPushRegistrationId();
		if (!StringUtils.isNullOrEmpty(pushToken)) {
			info.deviceToken = pushToken;
		}
		
		ObjectRequest<Void> request = ObjectRequest.POST("/productInstallations", Void.class)
				                          .setRequestObject(info);
		
		// With a null completion, neither the response nor any failure of the POST is seen here.
		PlatformCall.executeAsync(context, request, null);
	}
	
	private static String generateInstallationId(String appId) {
		// On an emulator, a fixed id is returned and not stored, so getStoredInstallationId keeps
		// returning null there.
		if (DebugUtils.isSimulator()) {
			return "00000000-0000-0000-000000000000";
		} else {
			String id = UUID.randomUUID().toString();
			// The new id is stored per appId before it is returned, so later registrations find it
			// and sync instead of creating again.
			NovoSdk.getCache().putInstallationId(appId, id);
			return id;
		}
	}	
	
	/**
	 * All three query parameters filter together, so a record made under another user or another
	 * installation id will not match.
	 */
	private static ObjectRequest<List<InstallationInfo>> queryInstallations(String appId,
	                                                                        String userId,
	                                                                        String installationId) {
		
		return new ObjectRequest<List<InstallationInfo>>(ObjectRequest.HttpMethod.GET,
				"/productInstallations", RestResultType.arrayMapping(InstallationInfo.class))
				       .addQueryParam("appId", appId)
				       .addQueryParam("userId", userId)
				       .addQueryParam("installationId", installationId);
	}
	
	public static void registerInstallation(final Context context,
	                                        final String appId,
	                                        final NovoUser user) {
		// do not publish installs from emulator
		if (DebugUtils.isSimulator())
			return;
		
		if ((user != null) && !StringUtils.isNullOrEmpty(user.getUserId())){
			// Anonymous and reserved users never get an installation. Users with a null or empty
			// userId are skipped by the outer check.
			if (user.isAnonymousUser() || user.isReservedUser())
				return;
			
			// already have an install id?
			final String installationId = getStoredInstallationId(appId);			
			// Only a null id leads to a create. An empty stored string counts as existing and goes
			// to syncInstallation.
			if (installationId == null) {
				// no, create a new one..
				createInstallation(context, user, appId, generateInstallationId(appId));
			} else {
				// yes, sync the installation
				syncInstallation(context, user, appId); 
			}
		}
		
	}
	
	/**
	 * Stores a new push token.
	 * 
	 * If newIid matches the current push token value in the persist store, this method does
	 * nothing. Otherwise the token is stored and, when a user is logged in and a local
	 * installation id exists, the existing platform installation is updated.
	 * 
	 * @param context
	 * @param newIid
	 *            - the new push token
	 * @param appId
	 *            - the application id
	 */
	public static void refreshDeviceToken(final Context context, String newIid, final String appId) {
		if (DebugUtils.isSimulator())
			return;
		
		boolean sync;
		String iid = NovoSdk.getCache().getPushRegistrationId();
		// Example: stored "A" and newIid "A" means nothing happens. Stored null or "A" with newIid
		// "B" saves "B". A null newIid with stored "A" also counts as a change and stores null.
		sync = (StringUtils.isNullOrEmpty(iid) || !iid.equals(newIid));
		
		if (sync) {
			NovoSdk.getCache().setPushRegistrationId(newIid);
			
			// sync on the server if we have a user already
			if (!NovoUser.isLoggedIn()) {
				// The token is already saved, so an installation created later for this user picks
				// it up.
				return;
			}
			
			// get the local installation id
			final String installationId = getStoredInstallationId(appId);
			
			// With no local id, the server is not updated now. The token is sent when the
			// installation is next created.
			if (!StringUtils.isNullOrEmpty(installationId)) {
				// query and then update existing platform installation				
				ObjectRequest<List<InstallationInfo>> request = queryInstallations(appId,
						 NovoUser.getCurrentUser().getUserId(), installationId);
				
				PlatformCall.executeAsync(context, request, new Completion<List<InstallationInfo>, Exception>() {							
					@Override
					public void onComplete(List<InstallationInfo> object, Exception exception) {
						if (exception == null) {
							if (CollectionUtils.hasItems(object)) {
								// Only the first matching record is updated.
								final InstallationInfo info = object.get(0);
								updateInstallation(context, info);
							}
						} else {
							// A failed query is only printed. The new token stays in the cache,
							// but the server record is not changed.
							exception.printStackTrace();
						}
					}
				});
			}
		}			
		
	}
	
	/**
	 * Changes the server's own record in place, so id, appId, userId, installationId and user keep
	 * the values the server returned. systemName is left unchanged.
	 */
	private static void updateInstallation(final Context context,
                                              InstallationInfo info) {
		info.appVersion = AppUtils.appVersion(context).name;
		info.systemVersion = Build.VERSION.RELEASE;
		info.sdkVersion = "2.2";
		
		info.model = Build.MODEL;
		info.modelDescription = Build.MANUFACTURER + " - " + Build.BRAND;
		info.name = info.model;
		
		String pushToken = NovoSdk.getCache().getPushRegistrationId();
		if (!StringUtils.isNullOrEmpty(pushToken)) {
			info.deviceToken = pushToken;
		}
		
		// Sends "/productInstallations/{id}" with the whole record as the body.
		ObjectRequest<InstallationInfo> request = ObjectRequest.PUT("/productInstallations", InstallationInfo.class)
                                                  .appendPathComponent(info.id)
                                                  .setRequestObject(info);
				
		PlatformCall.executeAsync(context, request, null);
	}
	
	/**
	 * user must be non-null, since its id is read for the query. When called directly, this does
	 * not apply the emulator or user-type checks that registerInstallation does.
	 */
	public static void syncInstallation(final Context context, final NovoUser user, final String appId) {
		registrationInProgress.set(true);
		// get the local installation id
		String installationId = getStoredInstallationId(appId);
		if (installationId == null) {
			// no stored id, generate one
			installationId = generateInstallationId(appId);
		}
		
		// A final copy is needed so the anonymous completion can capture the possibly reassigned
		// id.
		final String resolvedId = installationId;
		
		ObjectRequest<List<InstallationInfo>> request = queryInstallations(appId,
				user.getUserId(), installationId);
		
		PlatformCall.executeAsync(context, request, new Completion<List<InstallationInfo>, Exception>() {
			@Override
			public void onComplete(List<InstallationInfo> object, Exception exception) {
				if (exception == null) {
					// A null or empty result means no matching record exists, so a new one is
					// created with the same id.
					if (CollectionUtils.isEmpty(object)) {						
						// no installation exists, create
						createInstallation(context, user, appId, resolvedId);						
					} else {
						// update and save existing device
						final InstallationInfo info = object.get(0);
						updateInstallation(context, info);												
					}
				} else {
					// query failed, create a new installation
					createInstallation(context, user, appId, resolvedId);					
				}				
			}
			
		});
		
	}


	public static String getStoredInstallationId(String appId) {
		// Returns null when no id has been stored for appId, which is how the callers above detect
		// a first install.
		return NovoSdk.getCache().getInstallationId(appId);
	}


	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
}
