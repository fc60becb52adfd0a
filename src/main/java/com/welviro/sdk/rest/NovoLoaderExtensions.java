package com.welviro.sdk.rest;

import com.welviro.sdk.model.PagingInfo;

/**
 * What a loader reports beside its data: the error of its last load, the paging of its list and
 * a way to ask for the next page.
 */
public interface NovoLoaderExtensions {
    /**
     * Null when the loader is not paged or no paging has been read yet.
     */
    PagingInfo getPagingInfo();

    /**
     * Starts loading the next page; false when there is none or the loader is not paged.
     */
    boolean loadMoreResults();

    Exception getError();
}
