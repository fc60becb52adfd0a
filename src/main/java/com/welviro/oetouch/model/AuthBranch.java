package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * A branch the user may ship from; the user's default branch is marked.
 */
@JsonModel
public class AuthBranch {

    private String id;
    private String name;
    /**
     * Named dflt because default is a Java keyword. isDefault and setDefault expose it as the
     * default property.
     */
    private boolean dflt;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return dflt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefault(boolean dflt) {
        this.dflt = dflt;
    }
}
