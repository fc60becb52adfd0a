/*
 * Narrows ObjectRequest to list wrappers and re-declares its builder methods, so that chaining and
 * copying keep the ObjectListRequest type the list loader pages with.
 */
package com.welviro.sdk.rest;

import lists.ItemList;

/**
 * A request whose response is a list wrapper L holding items of T, as list loaders page it.
 */
public class ObjectListRequest<T, L extends ItemList<T>> extends ObjectRequest<L> {

    public ObjectListRequest(HttpMethod method, String path, Class<L> listClass) {
        super(method, path, RestResultType.objectMapping(listClass));
    }

    /**
     * Lets the list loader add paging parameters to a copy, leaving the original request as it
     * was.
     */
    ObjectListRequest(ObjectListRequest<T, L> source) {
        super(source);
    }

    /**
     * itemClass is not read; it only lets the compiler infer T.
     */
    public static <T, L extends ItemList<T>> ObjectListRequest<T, L> GET(String path, Class<T> itemClass, Class<L> listClass) {
        return new ObjectListRequest<T, L>(HttpMethod.GET, path, listClass);
    }

    public static <T, L extends ItemList<T>> ObjectListRequest<T, L> DELETE(String path, Class<T> itemClass, Class<L> listClass) {
        return new ObjectListRequest<T, L>(HttpMethod.DELETE, path, listClass);
    }

    @Override
    public ObjectListRequest<T, L> appendPathComponent(String component) {
        super.appendPathComponent(component);
        return this;
    }

    @Override
    public ObjectListRequest<T, L> addQueryParam(String name, String value) {
        super.addQueryParam(name, value);
        return this;
    }

    @Override
    public ObjectListRequest<T, L> setRequestObject(Object requestObject) {
        super.setRequestObject(requestObject);
        return this;
    }
}
