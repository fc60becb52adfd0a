package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * A carrier an order can ship with; some let the order pick its ship branch.
 */
@JsonModel
public class ShipVia {

    private String id;
    private String description;
    private boolean canOverrideShipBranch;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Named get rather than is. The JSON property is still canOverrideShipBranch, and renaming
     * this getter changes that name.
     */
    public boolean getCanOverrideShipBranch() {
        return canOverrideShipBranch;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCanOverrideShipBranch(boolean canOverrideShipBranch) {
        this.canOverrideShipBranch = canOverrideShipBranch;
    }
}
