/*
 * Holds a product's units of measure and a list of default positions, one slot per DefaultType,
 * and picks a unit for a purpose, by name or as the first entry. getUomByDefaultType and
 * getLowestUom fall back to a newly built one-each unit (quantity 1, "ea") when nothing fits,
 * while findUomByName returns null instead.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.util.List;

public class ProductUOMTable {
	
    /**
     * Each index is the slot in the defaults list that holds the unit position for that purpose.
     */
    public enum DefaultType {
        Sales(0),
        Purchasing(1),
        Transfer(2),
        Adjustment(3),
        Inventory(4);

        private int index;
        DefaultType(int index) { this.index = index; }
        public int getIndex() { return index; }
    }
    
    private List<Integer>defaults;
    private List<UOM> uoms;

    /**
     * Both defaults and uoms must be non-null, because their sizes are read without checks.
     */
    public UOM getUomByDefaultType(DefaultType type) {
        int index = type.getIndex();

        // Defaults hold 1-based positions into the UOM list
        index = (index < defaults.size() ? defaults.get(index) - 1 : 0);

        // Out-of-range positions fall back to the first unit: with defaults [1, 3] and two units,
        // Purchasing reads 3, becomes 2 and is reset to 0. A stored 0 gives -1, which fails the
        // range test and returns the built fallback, as an empty unit list does.
        index = (index >= uoms.size() ? 0 : index);
        if (index >= 0 && index < uoms.size())
            return uoms.get(index);

        UOM uom = new ProductUOMTable.UOM();
        uom.setQuantity(1);
        uom.setUom("ea");
        return uom;
    }

    public UOM findUomByName(String uomName) {
        if(uoms != null && !StringUtils.isNullOrEmpty(uomName)) {
            // Returns the first unit whose name matches exactly, so a later duplicate name is
            // never reached.
            for(UOM uom: uoms) {
                if(uom.getUom().equals(uomName))
                    return uom;
            }
        }

        return null;
    }

    public UOM getLowestUom() {
        if(CollectionUtils.hasItems(uoms))
            return uoms.get(0);

        // A new fallback is built on each call, so callers that change it do not alter later
        // results.
        UOM uom = new ProductUOMTable.UOM();
        uom.setQuantity(1);
        uom.setUom("ea");
        return uom;
    }

    @Override
    public String toString() {
        StringBuilder sbUOM = new StringBuilder();

        sbUOM.append("UOMS: [");
        boolean atLeastOneUOM = false;
        // Both lists must be non-null here; the result looks like "UOMS: [(1: ea), (12: cs)]" then
        // a line break and "Defaults: [1, 2]".
        for(UOM uom: uoms) {
            if(atLeastOneUOM)
                sbUOM.append(", ");

            sbUOM.append("(");
            sbUOM.append(uom.getQuantity());
            sbUOM.append(": ");
            sbUOM.append(uom.getUom());
            sbUOM.append(")");
            atLeastOneUOM = true;
        }
        sbUOM.append("]");

        sbUOM.append("\nDefaults: [");
        boolean atLeastOneDefault = false;
       	StringBuilder sbDefaults = new StringBuilder();
        for(Integer def: defaults) {
            if(atLeastOneDefault)
                sbDefaults.append(", ");

            sbDefaults.append(def);
            atLeastOneDefault = true;
        }
        sbDefaults.append("]");

        sbUOM.append(sbDefaults);

        return sbUOM.toString();
    }

    public static class UOM {
        private String uom;
        private Integer quantity;

        public UOM() { }

        public Integer getQuantity() {
            return quantity;
        }

        public String getUom() {
            return uom;
        }

        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }
    }

	public List<Integer> getDefaults() {
		return defaults;
	}

	public List<UOM> getUoms() {
		return uoms;
	}

	public void setDefaults(List<Integer> defaults) {
		this.defaults = defaults;
	}

	public void setUoms(List<UOM> uoms) {
		this.uoms = uoms;
	}
    
}
