/*
 * Flat @JsonModel copy of the current user's profile for analytics. currentUser reads
 * NovoUser.getCurrentUser() and copies username, name, email, user type code and subdomain into a
 * new instance, and the setters allow filling one in by hand.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.NovoUser;
import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsUser {

    private String username;
    private String name;
    private String email;
    /**
     * A boxed Integer, so it stays null until set.
     */
    private Integer userType;
    private String subDomain;

    /**
     * Returns null when there is no current user.
     */
    public static AnalyticsUser currentUser() {
        AnalyticsUser current = null;
        NovoUser user = NovoUser.getCurrentUser();

        if(user != null) {
            current = new AnalyticsUser();
            current.username = user.getUsername();
            current.name = user.getName();
            current.email = user.getEmail();
            // Only the numeric code of the user type is kept.
            current.userType = user.getUserType().getCode();
            current.subDomain = user.getSubDomain();
        }

        return current;
    }

    public String getEmail() {
        return this.email;
    }

    public String getName() {
        return this.name;
    }

    public String getSubDomain() {
        return this.subDomain;
    }

    public Integer getUserType() {
        return this.userType;
    }

    public String getUsername() {
        return this.username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
