package com.welviro.sdk.tasks;

/**
 * The outcome of a NovoTask: its value or its error, plus the extra data set on the task.
 */
public class NovoTaskResult {
    private final Object value;
    private final Exception error;
    private final Object extraData;

    public NovoTaskResult(Object value, Exception error, Object extraData) {
        this.value = value;
        this.error = error;
        this.extraData = extraData;
    }

    public Object getValue() {
        return value;
    }

    public Exception getError() {
        return error;
    }

    public Object getExtraData() {
        return extraData;
    }

    /**
     * Success depends on the error alone: a null value with no error still counts as success.
     */
    public boolean succeeded() {
        return error == null;
    }

    public boolean failed() {
        return error != null;
    }
}
