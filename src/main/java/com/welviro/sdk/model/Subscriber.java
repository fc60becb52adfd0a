/*
 * Holds a subscriber's id, which JSON deserialisation reads from the "_id" key because the setter
 * carries that property name.
 */
package com.welviro.sdk.model;

import com.welviro.sdk.util.JsonModel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A platform subscriber, found by its domain name.
 */
@JsonModel
public class Subscriber {
    private String subscriberId;

    public String getSubscriberId() {
        return subscriberId;
    }

    @JsonProperty("_id")
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }
}
