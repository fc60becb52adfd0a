package com.belvomex.capture.types;

/**
 * Stand-in for the capture SDK's decoded scan data.
 */
public final class DecodedData {
    private final String string;

    public DecodedData(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
