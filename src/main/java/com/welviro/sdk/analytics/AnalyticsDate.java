package com.welviro.sdk.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * The moment an analytics record was made, written as an ISO-8601 UTC time.
 */
public class AnalyticsDate {
    private final Date date;

    public AnalyticsDate() {
        // The instant is captured once at construction, so every toString gives the same time.
        this.date = new Date();
    }

    @JsonValue
    @Override
    public String toString() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without UTC, the literal 'Z' would label local time as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
