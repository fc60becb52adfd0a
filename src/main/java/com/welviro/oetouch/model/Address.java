package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Postal address of a customer, ship-to or branch; every line may be null.
 */
@JsonModel
public class Address {

    private String addressLine1;
    private String addressLine2;
    private String locality;
    private String region;
    private String postalCode;

    /**
     * Jackson builds instances through this no-argument constructor before calling the setters.
     */
    public Address() {
    }

    /**
     * A separate copy, so edits to it leave the source alone; a null source gives an empty
     * address.
     */
    public static Address from(Address source) {
        // A new instance every time, even for a null source, so callers never get null back.
        // Copying the references is enough because strings are immutable.
        Address address = new Address();
        if (source != null) {
            address.addressLine1 = source.addressLine1;
            address.addressLine2 = source.addressLine2;
            address.locality = source.locality;
            address.region = source.region;
            address.postalCode = source.postalCode;
        }
        return address;
    }

    /**
     * True when no line of the address holds any text.
     */
    @JsonIgnore
    public boolean isEmpty() {
        // Null and empty lines count alike. A single line with text makes the address non-empty.
        return StringUtils.isNullOrEmpty(addressLine1) && StringUtils.isNullOrEmpty(addressLine2)
                && StringUtils.isNullOrEmpty(locality) && StringUtils.isNullOrEmpty(region)
                && StringUtils.isNullOrEmpty(postalCode);
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getLocality() {
        return locality;
    }

    public String getRegion() {
        return region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
