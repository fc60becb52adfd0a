/*
 * Wraps a single string as an object; the no-argument constructor leaves the value null.
 */
package com.welviro.oetouch.model;

public class SimpleStringValue {

    private String value;

    public SimpleStringValue() {
        this(null);
    }

    public SimpleStringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
