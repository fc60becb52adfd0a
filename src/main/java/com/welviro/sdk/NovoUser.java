/*
 * Models a signed-in user account that Jackson reads from and writes to JSON, and keeps the
 * process-wide current user. The login tasks post credentials to one of two login paths, mark the
 * returned user as API or not, and publish it as the current user. cacheUserAndToken stamps a
 * session token onto the user's "ERP" alias and writes the user to the SDK cache. getCurrentUser
 * reads memory first, then that cache, then falls back to a blank user, so callers always get an
 * object. Identity, alias name and session token are all read through the "ERP" alias lookup,
 * which falls back to the first alias.
 */
package com.welviro.sdk;

import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;
import miralia.sdk.core.NovoSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonModel
public class NovoUser {

    /**
     * Reads the user type as a JSON integer and maps it through UserType.fromCode, so an unknown
     * number such as 4 fails deserialization with IllegalArgumentException.
     */
    public static class UserTypeDeserializer extends JsonDeserializer<UserType> {
        @Override
        public UserType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return UserType.fromCode(jp.getIntValue());
        }
    }

    /**
     * Writes the user type as its numeric code, for example Guest as 99, which is the inverse of
     * UserTypeDeserializer.
     */
    public static class UserTypeSerializer extends JsonSerializer<UserType> {
        @Override
        public void serialize(UserType value, JsonGenerator jg, SerializerProvider provider) throws IOException {
            jg.writeNumber(value.getCode());
        }
    }

    /**
     * One linked identity of a user; the "ERP" alias also carries the session token and expiry
     * that cacheUserAndToken writes and SessionToken.fromAlias reads back.
     */
    @JsonModel
    public static class Alias {

        private String id;
        private String type;
        private String username;
        private String userId;
        private String token;
        private Date tokenExpiresOn;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public Date getTokenExpiresOn() {
            return tokenExpiresOn;
        }

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        /**
         * The alias id is taken from the JSON key "_id".
         */
        @JsonProperty("_id")
        public void setId(String id) {
            this.id = id;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * JsonIgnore on this setter keeps the expiry from being read from JSON input; in this code
         * it is set by cacheUserAndToken.
         */
        @JsonIgnore
        public void setTokenExpiresOn(Date tokenExpiresOn) {
            this.tokenExpiresOn = tokenExpiresOn;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Request body for "/requestPasswordReset"; apiPasswordReset marks an API account reset (true)
     * or a regular account reset (false).
     */
    @JsonModel
    public static class ResetPasswordRequest {
        private String email;
        private String domain;
        private boolean apiPasswordReset;

        public String getDomain() {
            return domain;
        }

        public String getEmail() {
            return email;
        }

        public boolean isApiPasswordReset() {
            return apiPasswordReset;
        }

        public void setApiPasswordReset(boolean apiPasswordReset) {
            this.apiPasswordReset = apiPasswordReset;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    public static enum UserType {
        Employee(0),
        Customer(1),
        Developer(2),
        Administrator(3),
        Guest(99);

        /**
         * Matches by code with a linear scan, because the codes 0 to 3 and 99 are not ordinal
         * positions; any other code throws IllegalArgumentException rather than returning null.
         */
        public static UserType fromCode(int code) {
            for (UserType userType : UserType.values()) {
                if (userType.getCode() == code) return userType;
            }
            throw new IllegalArgumentException("Invalid UserType: " + Integer.toString(code));
        }

        private final int code;

        private UserType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Process-wide current user, read and written only through the synchronized getCurrentUser and
     * setCurrentUser; it is null after a logout or a null login result until the next
     * getCurrentUser call.
     */
    private static NovoUser currentUser;

    /**
     * Filled from the JSON key "_id"; a null or empty value makes isValidUser false.
     */
    private String userId;
    private String username;
    private String name;
    private String email;
    private UserType userType;
    private List<Alias> aliases;
    private String subDomain;
    private String subscriberId;
    /**
     * Filled from the JSON key "resetPassword".
     */
    private boolean passwordResetRequired;

    /**
     * When <code>true</code>, this user instance represents an ERP security-based
     * logged in user account which can be used for API access.
     * Only a call to the ERP login will set this to <code>true</code>!
     */
    private boolean apiUser;

    /**
     * One task class serves both login kinds; apiLogin picks the endpoint and is copied onto the
     * returned user.
     */
    private static class LoginTask extends NovoRestTask<NovoUser> {

        final boolean apiLogin;

        private LoginTask(String username, String password, String domain, boolean apiLogin) {
            super(buildLoginCall(username, password, domain, apiLogin));
            this.apiLogin = apiLogin;
        }

        /**
         * Username and the optional domain go in the query string, while the password travels in
         * the POST body as a one-entry map. The path is "/login/erp" when apiLogin is true and
         * "/login" otherwise, and the domain is added only when it is non-empty.
         */
        private static NovoRestCall<NovoUser> buildLoginCall(String username, String password, String domain, boolean apiLogin) {
            ObjectRequest<NovoUser> request = ObjectRequest.POST(apiLogin ? "/login/erp" : "/login", NovoUser.class)
                    .addQueryParam("username", username)
                    .setRequestObject(Collections.singletonMap("password", password));

            if (!StringUtils.isNullOrEmpty(domain))
                request.addQueryParam("domain", domain);

            return new PlatformCall<>(request);
        }

        /**
         * The API flag is set before the user is published, so the published user already carries
         * it. A null result clears the in-memory user, so the next getCurrentUser reloads from the
         * cache or yields a blank user. Nothing is written to the cache here.
         */
        @Override
        protected void onComplete(NovoUser novoUser, Exception error) {
            if (novoUser != null)
                novoUser.setApiUser(apiLogin);

            NovoUser.setCurrentUser(novoUser);
            super.onComplete(novoUser, error);
        }
    }

    /**
     * Stores the token on the "ERP" alias, or on the first alias if no alias has that type, then
     * caches the whole user so getCurrentUser can restore it; a user with no aliases is cached
     * without any token.
     */
    public static void cacheUserAndToken(NovoUser user, SessionToken token) {
        Alias alias = user.getErpAlias();
        if (alias != null) {
            alias.setToken(token.getToken());
            alias.setTokenExpiresOn(token.getTokenExpiresOn());
        }

        NovoSdk.getCache().cacheObject(user);
    }

    public static NovoTask createApiLoginTask(String username, String password, String domain) {
        return new LoginTask(username, password, domain, true);
    }

    public static NovoTask createLoginTask(String username, String password, String domain) {
        return new LoginTask(username, password, domain, false);
    }

    /**
     * Factory method for a task used to request user account resetting for platform account
     * @param email user account to reset for platform access
     * @param domain domain name for which account belongs
     * @return A task used to reset account password
     */
    public static NovoTask createRequestAPIPasswordResetTask(String email, String domain) {
        ResetPasswordRequest body = new ResetPasswordRequest();
        body.setEmail(email);
        body.setDomain(domain);
        // This flag is the only difference from createRequestPasswordResetTask.
        body.setApiPasswordReset(true);

        ObjectRequest<Void> request = ObjectRequest.POST("/requestPasswordReset", Void.class).setRequestObject(body);
        return new NovoRestTask<>(new PlatformCall(request));
    }

    /**
     * Factory method for a task used to request user account resetting for non-API account
     * @param email user account to reset for platform access
     * @param domain domain name for which account belongs
     * @return A task used to reset account password
     */
    public static NovoTask createRequestPasswordResetTask(String email, String domain) {
        ResetPasswordRequest body = new ResetPasswordRequest();
        body.setEmail(email);
        body.setDomain(domain);
        body.setApiPasswordReset(false);

        ObjectRequest<Void> request = ObjectRequest.POST("/requestPasswordReset", Void.class).setRequestObject(body);
        return new NovoRestTask<>(new PlatformCall(request));
    }

    private static synchronized void setCurrentUser(NovoUser user) {
        currentUser = user;
    }

    /**
     * Lazily restores the user from the SDK cache when memory is empty and otherwise substitutes a
     * new blank user, so the result is never null. The blank user has no userId, so isLoggedIn
     * reports false for it. The fallback user is stored, so later cache writes are not picked up
     * until currentUser is reset to null.
     */
    public static synchronized NovoUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = NovoSdk.getCache().loadCachedObject(NovoUser.class);
        }
        
        if (currentUser == null) {
            // Fall back to an empty user
            currentUser = new NovoUser();
        }

        return currentUser;
    }

    /**
     * True only for a user with a non-empty userId whose username is not the empty string, so the
     * blank fallback user counts as logged out.
     */
    public static boolean isLoggedIn() {
        NovoUser user = getCurrentUser();
        return user != null && user.isValidUser() && !user.isAnonymousUser();
    }

    /**
     * Clears memory first and then the cache, so the next getCurrentUser finds nothing to restore
     * and returns a blank user.
     */
    public static void logOut() {
        setCurrentUser(null);
        NovoSdk.getCache().removeCachedObject(NovoUser.class);
    }

    /**
     * Builds an in-memory guest: the empty username makes isAnonymousUser true, and the single
     * "ERP" alias named "guest" supplies getAlias and getIdentity. The user is not cached and
     * carries no token, so getCurrentSessionToken returns a token whose values are null.
     */
    public static void loginAsAnonymous(String subscriberId) {
        NovoUser user = new NovoUser();
        user.setUsername("");
        user.setSubscriberId(subscriberId);
        user.setUserType(UserType.Customer);

        Alias alias = new Alias();
        alias.setUsername("guest");
        alias.setUserId("guest");
        alias.setType("ERP");

        List<Alias> aliases = new ArrayList<>();
        aliases.add(alias);
        user.setAliases(aliases);

        setCurrentUser(user);
    }

    /**
     * Returns the first alias whose type equals the argument, or else the first alias in the list,
     * so a non-empty list yields an alias even when no type matches; it returns null only when
     * CollectionUtils.isEmpty reports the list empty.
     */
    private Alias findAliasOfType(String type) {
        if (CollectionUtils.isEmpty(aliases))
            return null;

        for (Alias alias : aliases)
            if (alias.getType().equals(type))
                return alias;

        // Fall back to the first alias
        return aliases.get(0);
    }

    private Alias getErpAlias() {
        return findAliasOfType("ERP");
    }

    @JsonIgnore
    public String getAlias() {
        Alias alias = getErpAlias();
        return alias != null ? alias.getUsername() : null;
    }

    @JsonIgnore
    public String getIdentity() {
        Alias alias = getErpAlias();
        return alias != null ? alias.getUserId() : null;
    }

    /**
     * Only an empty-string username counts as anonymous; a null username, as on the blank fallback
     * user, does not.
     */
    public boolean isAnonymousUser() {
        return "".equals(username);
    }

    /**
     * Matches usernames that begin with a fixed reserved prefix; a null username gives false.
     */
    public boolean isReservedUser() {
        return username != null && username.startsWith("acme@");
    }

    public boolean isValidUser() {
        return !StringUtils.isNullOrEmpty(userId);
    }

    @JsonIgnore
    void setApiUser(boolean apiUser) {
        this.apiUser = apiUser;
    }

    public List<Alias> getAliases() {
        return aliases;
    }

    /**
     * Built from the "ERP" alias, or from the first alias if none has that type; returns null when
     * the user has no aliases.
     */
    @JsonIgnore
    public SessionToken getCurrentSessionToken() {
        return SessionToken.fromAlias(getErpAlias());
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Gives the enum constant's name, for example "Customer" for code 1.
     */
    @JsonIgnore
    public String getUserClassification() {
        return getUserType().toString();
    }

    public String getUserId() {
        return userId;
    }

    @JsonSerialize(using = UserTypeSerializer.class)
    public UserType getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public boolean isApiUser() {
        return apiUser;
    }

    public boolean isPasswordResetRequired() {
        return passwordResetRequired;
    }

    public void setAliases(List<Alias> aliases) {
        this.aliases = aliases;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("resetPassword")
    public void setPasswordResetRequired(boolean passwordResetRequired) {
        this.passwordResetRequired = passwordResetRequired;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    @JsonProperty("_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonDeserialize(using = UserTypeDeserializer.class)
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
