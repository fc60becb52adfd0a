/*
 * Holds a customer's id, name, index, address and bill-to name as plain mutable fields and makes
 * them Parcelable through JsonParcelable.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A customer or ship-to of the session. Parcelable through its JSON form, so lists of ship-tos can
 * travel in intents.
 */
@JsonModel
public class Customer extends JsonParcelable {
    /**
     * JsonIgnore keeps the creator out of the JSON form. Android looks up this public static
     * CREATOR field by name when it rebuilds the object from a Parcel.
     */
    @JsonIgnore
    public static final Parcelable.Creator<Customer> CREATOR = JsonParcelable.createCreator(Customer.class);

    private String customerId;
    private String name;
    private String index;
    private Address address;
    private String billToCustomerName;

    /**
     * An explicit no-argument constructor, so the class can be created empty and filled through
     * its setters; every field starts null.
     */
    public Customer() {
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }

    public Address getAddress() {
        return address;
    }

    public String getBillToCustomerName() {
        return billToCustomerName;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setBillToCustomerName(String billToCustomerName) {
        this.billToCustomerName = billToCustomerName;
    }
}
