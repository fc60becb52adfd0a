package com.welviro.sdk.model;

import com.welviro.sdk.util.JsonModel;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Describes which slice of a paged result a list holds: the zero-based first and last index of
 * the slice, the page size asked for, and the total number of items on the server.
 */
@JsonModel
public class PagingInfo {
    private int startIndex;
    private int endIndex;
    private int maxResults;
    private int totalItems;

    /**
     * True while items beyond the end of this slice remain on the server.
     */
    @JsonIgnore
    public boolean areMoreResults() {
        // endIndex is the zero-based index of the last item held, so one is added before
        // comparing. With endIndex 19 and totalItems 50, 20 < 50 gives true. With endIndex 49 it
        // gives false.
        return endIndex + 1 < totalItems;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }
}
