package com.welviro.sdk.rest;

import android.content.Context;

import com.welviro.sdk.model.PagingInfo;

import java.util.ArrayList;
import java.util.List;

import lists.ItemList;
import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.JsonNode;

/**
 * Loads the items of a list request page by page: the first load fetches the first page, each
 * loadMoreResults fetches the page after the last item held and appends it. The paging comes from
 * the response's "pagingInfo".
 */
public class NovoObjectListLoader<T, L extends ItemList<T>> extends NovoLoader<List<T>> {
    private final ObjectListRequest<T, L> request;
    private volatile PagingInfo pagingInfo;
    /**
     * Set by loadMoreResults and cleared after every load. A restart or a content change therefore
     * fetches the first page again.
     */
    private volatile boolean loadingMore;

    public NovoObjectListLoader(Context context, ObjectListRequest<T, L> request) {
        super(context, request);
        this.request = request;
    }

    @Override
    protected List<T> load() {
        // Example: endIndex 19 and maxResults 20 ask for startindex 20 with maxresults 20.
        boolean nextPage = loadingMore && pagingInfo != null;
        ObjectListRequest<T, L> pageRequest = new ObjectListRequest<T, L>(request);
        if (nextPage) {
            pageRequest.addQueryParam("startindex", Integer.toString(pagingInfo.getEndIndex() + 1));
            pageRequest.addQueryParam("maxresults", Integer.toString(pagingInfo.getMaxResults()));
        }
        try {
            NovoRestCall.Response<L> response = execute(pageRequest);
            if (response.error != null)
                return null;
            List<T> items = response.result != null ? response.result.getItems() : null;
            JsonNode paging = response.body != null ? response.body.get("pagingInfo") : null;
            PagingInfo newPaging = paging != null ? NovoSdk.getObjectMapper().readValue(paging, PagingInfo.class) : null;
            // The new page is appended after the items already held, keeping the earlier pages in
            // front.
            if (nextPage) {
                List<T> all = new ArrayList<T>();
                if (getData() != null)
                    all.addAll(getData());
                if (items != null)
                    all.addAll(items);
                items = all;
            }
            // Paging changes only after a successful response. On failure the old paging stays.
            pagingInfo = newPaging;
            return items;
        } catch (Exception e) {
            setError(e);
            return null;
        } finally {
            loadingMore = false;
        }
    }

    @Override
    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }

    @Override
    public boolean loadMoreResults() {
        PagingInfo paging = pagingInfo;
        // Refused while a page is loading, so the same page is never requested twice.
        if (loadingMore || paging == null || !paging.areMoreResults())
            return false;
        loadingMore = true;
        forceLoad();
        return true;
    }

    /**
     * Puts the given items in place of the loaded ones and delivers them without a request.
     */
    public void replaceItems(List<T> items, PagingInfo pagingInfo) {
        this.pagingInfo = pagingInfo;
        deliverResult(items);
    }
}
