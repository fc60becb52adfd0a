/*
 * Holds one buyer contact as four independent string fields, each null until its setter is called
 * and returned exactly as set. Nothing checks format or presence, so an email or phone may be
 * empty or malformed.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * A contact of the customer who may place orders.
 */
@JsonModel
public class AuthorizedBuyer {

    private String contactId;
    private String buyer;
    private String phone;
    private String email;

    public String getContactId() {
        return contactId;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
