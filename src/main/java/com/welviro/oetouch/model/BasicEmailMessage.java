package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * An e-mail the server sends: the address to send to and the message text.
 */
@JsonModel
public class BasicEmailMessage {

    /**
     * Neither field is checked here, and both stay null until set.
     */
    private String emailAddress;
    private String message;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getMessage() {
        return message;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
