package com.welviro.sdk;

import android.content.Context;

import com.welviro.sdk.model.Subscriber;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestResultType;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.DebugUtils;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.NetworkUtils;

import miralia.sdk.core.LicenseError;
import miralia.sdk.core.StringIds;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public class NovoSubscription {
	
	@JsonModel
	public static class UserLicCheck {
		public String userId;
		public String model;
		public String installationId;		
	}
	
	/**
	 * Blocking seat check that runs on the task's thread. It returns false and sets the task error
	 * when the server rejects the seat.
	 */
	private static class LicenseCheckTask extends NovoAsyncTask<Boolean> {
		
		private final NovoUser user;
		private final String appId;
		
		@Override
		protected Boolean runTask(Context context) throws Exception {
			if (!DebugUtils.isSimulator()) {
				// Reserved users and emulators always pass without a network call.
				if (!user.isReservedUser()) {
					UserLicCheck obj = new UserLicCheck();
					obj.userId = user.getUserId();					
					// Can be null if no installation was registered; the request is still sent.
					obj.installationId = NovoInstallation.getStoredInstallationId(appId);
					obj.model = NovoInstallation.getDeviceModel();
					
					ObjectRequest<Void> request = ObjectRequest.POST("/subscriptions", Void.class)
                            .appendPathComponent(appId)
                            .appendPathComponent("checkSeat")
                            .setRequestObject(obj);
					
					PlatformCall<Void> pCall = new PlatformCall<Void>(request);
					NovoRestCall.Response<Void> resp = pCall.execute(context);
					
					// Only resp.error decides the outcome; the response body is ignored.
					if (resp.error == null) {
						return Boolean.TRUE;
					} else {
						setError(resp.error);
						return Boolean.FALSE;
					}					
				} else {
					// do not do licensing for service accounts
					return Boolean.TRUE;
				}
			} else {
				return Boolean.TRUE;
			}
		}
		
		private LicenseCheckTask(NovoUser user, String appId) {
			this.user = user;
			this.appId = appId;
		}
		
	}
	
	private static class SubscriberTask extends NovoAsyncTask<Subscriber> {

		private final String domainName;
		
		@Override
		protected Subscriber runTask(Context context) throws Exception {
			Subscriber subscriber = null;
			
			ObjectRequest<List<Subscriber>> request = new ObjectRequest<List<Subscriber>>(ObjectRequest.HttpMethod.GET,
					"/subscribers", RestResultType.arrayMapping(Subscriber.class))
					.addQueryParam("domainName", domainName);
			
			PlatformCall<List<Subscriber>> pCall = new PlatformCall<List<Subscriber>>(request);
			NovoRestCall.Response<List<Subscriber>> resp = pCall.execute(context); 
			
			// A request error is neither set as the task error nor thrown, so the task returns
			// null without an error.
			if (resp.error == null) {
				List<Subscriber> result = resp.result;
				
				if (CollectionUtils.isEmpty(result)) {					
					// An empty result is marked with LicenseError.NoSubscription and a localized
					// message.
					SubscriptionException sex = new SubscriptionException(context.getResources().getString(StringIds.NO_SUBSCRIPTION), LicenseError.NoSubscription, null);
					setError(sex);
				} else {
					// Only the first subscriber matching the domain is used.
					subscriber = result.get(0);
				}
								
			}
						
			return subscriber;
		}
		
		private SubscriberTask(String domainName) {
			this.domainName = domainName;
		}
		
	}
	
	/**
	 * Returns a task that when executed checks a seat for this user and
	 * device:
	 * <ol>
	 * <li>if this user is allowed to access the application</li>
	 * <li>if this device is allowed to access the application</li>
	 * </ol>
	 * 
	 * If the license check fails the NovoAsyncTask will have an error set
	 * 
	 * @param user
	 * @param appId
	 * @return a new task
	 */
	public static NovoTask createLicenseCheckTask(NovoUser user, String appId) {
		return new LicenseCheckTask(user, appId);
	}
	
	/**
	 * Returns a task that when executed queries a subscriber by domain name.
	 * 
	 * If no subscriber is found a SubscriptionException will be set in the
	 * NovoAsyncTask
	 * 
	 * @param domainName
	 * @return the task instance
	 */
	public static NovoTask createSubscriberTask(String domainName) {
		return new SubscriberTask(domainName);
	}
	
	/**
	 * Returns whether or not the current subscription has access to the
	 * supplied appId.
	 * 
	 * !Note: makes a network call; the completion receives true if the
	 * subscriptions contain access to the appId.
	 * 
	 * @param context
	 * @param appId - the appId to check against
	 * @param completion
	 */
	public static void hasSubscription(Context context,
	                               String appId,
	                               final Completion<Boolean, Exception> completion) {
		
		/*
		 * Only checks licensing status for the overall user:
		 * hasSubscription == true if the user has at least one subscription.
		 */
		ObjectRequest<JsonNode> request = new ObjectRequest<JsonNode>(ObjectRequest.HttpMethod.GET,
				"/subscriptions", RestResultType.rawJsonMapping())
						.addQueryParam("appId", appId);
		
		PlatformCall.executeAsync(context, request, new Completion<JsonNode, Exception>() {
			
			@Override
			public void onComplete(JsonNode result, Exception error) {
				
				// A JSON array counts as subscribed only when non-empty. Any non-array body or
				// failure reports false, with the error, which is null for a non-array success.
				if (error == null && result != null && result.isArray()) {
					completion.onComplete((result.size() > 0), null);
				} else {
					// no subscriptions OR get subs request fails
					completion.onComplete(Boolean.FALSE, error);
				}				
			}
		});
	}
	
	/**
	 * 
	 * @param context
	 * @return true if a network connection is available
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkConnected(context);
	}
	
	public static class SubscriptionException extends Exception {
		
		/**
		 * Holds the LicenseError category alongside the message and cause.
		 */
		private LicenseError errorCode;
		
		public SubscriptionException(String msg, LicenseError errorCode, Throwable throwable) {
			super(msg, throwable);
			this.errorCode = errorCode;
		}
		
	}
	
}
