/*
 * Loads one request's result on a background thread. loadInBackground clears the error, and load()
 * runs the request through execute, which records the response's error. deliverResult caches the
 * data, and onStartLoading redelivers it, registers a content observer and forces a load when
 * content changed or nothing is cached. onReset unregisters the observer and clears the cache. The
 * static helpers query any Loader through NovoLoaderExtensions and return null or false for
 * loaders without it.
 */
package com.welviro.sdk.rest;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.welviro.sdk.model.PagingInfo;

import java.util.ArrayList;
import java.util.List;

import lists.ItemList;
import miralia.sdk.core.NovoSdk;

/**
 * Loads the result of a request in the background, keeps it across restarts and loads again
 * when its resource is announced as changed under the app's content authority. A failed load
 * delivers null and keeps the error.
 */
public class NovoLoader<T> extends AsyncTaskLoader<T> implements NovoLoaderExtensions {
    private final ObjectRequest<?> request;
    private T data;
    /**
     * Volatile because it is written on the loading thread and read from the main thread through
     * getError.
     */
    private volatile Exception error;
    private ForceLoadContentObserver observer;

    protected NovoLoader(Context context, ObjectRequest<?> request) {
        super(context);
        this.request = request;
    }

    public static <T> Loader<T> loaderFor(Context context, ObjectRequest<T> request) {
        return new NovoLoader<T>(context, request);
    }

    public static <T, L extends ItemList<T>> Loader<List<T>> loaderFor(Context context, ObjectListRequest<T, L> request) {
        return new NovoObjectListLoader<T, L>(context, request);
    }

    /**
     * A loader that delivers an empty list without any request.
     */
    public static <T> Loader<List<T>> emptyListLoader(Context context) {
        // A null request means registerObserver never watches anything for this loader.
        return new NovoLoader<List<T>>(context, null) {
            @Override
            protected List<T> load() {
                return new ArrayList<T>();
            }
        };
    }

    public static Exception getError(Loader<?> loader) {
        return loader instanceof NovoLoaderExtensions ? ((NovoLoaderExtensions) loader).getError() : null;
    }

    public static PagingInfo getPagingInfo(Loader<?> loader) {
        return loader instanceof NovoLoaderExtensions ? ((NovoLoaderExtensions) loader).getPagingInfo() : null;
    }

    public static boolean loadMoreResults(Loader<?> loader) {
        return loader instanceof NovoLoaderExtensions && ((NovoLoaderExtensions) loader).loadMoreResults();
    }

    public static boolean loadSucceeded(Loader<?> loader) {
        // Also true for loaders that lack the extensions, since getError then gives null.
        return getError(loader) == null;
    }

    /**
     * Runs the request; the error, if any, is kept for getError.
     */
    @SuppressWarnings("unchecked")
    protected T load() {
        // The cast holds because loaderFor pairs the request's type with the loader's.
        NovoRestCall.Response<T> response = execute((ObjectRequest<T>) request);
        return response.result;
    }

    protected <R> NovoRestCall.Response<R> execute(ObjectRequest<R> request) {
        NovoRestCall.Response<R> response = new NovoRestCall<R>(request).execute(getContext());
        // When a subclass calls execute several times, the last response's error is the one kept.
        error = response.error;
        return response;
    }

    protected void setError(Exception error) {
        this.error = error;
    }

    @Override
    public T loadInBackground() {
        error = null;
        return load();
    }

    @Override
    public void deliverResult(T data) {
        // Results that arrive after a reset are dropped.
        if (isReset())
            return;
        this.data = data;
        // While stopped, the data is cached but not delivered; onStartLoading sends it later.
        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        registerObserver();
        if (data != null)
            deliverResult(data);
        // Because failed loads deliver null, each start retries a failed load.
        if (takeContentChanged() || data == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Any running load is cancelled before the observer and cache are cleared.
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        data = null;
        error = null;
    }

    /**
     * Watches the request's path under the app's content authority, so a call that changes the
     * resource makes this loader load again.
     */
    private void registerObserver() {
        Uri authority = NovoSdk.getConfiguration() != null ? NovoSdk.getConfiguration().getAppContentAuthority() : null;
        // Registers at most once, and only when a request exists and the SDK configuration
        // supplies an authority.
        if (observer != null || request == null || authority == null)
            return;
        observer = new ForceLoadContentObserver();
        // Passing true also triggers on changes to URIs below the request's path.
        getContext().getContentResolver().registerContentObserver(NovoRestCall.contentUri(authority, request.getPath()), true, observer);
    }

    protected T getData() {
        return data;
    }

    @Override
    public PagingInfo getPagingInfo() {
        // The base loader is not paged; a paged subclass overrides this and loadMoreResults.
        return null;
    }

    @Override
    public boolean loadMoreResults() {
        return false;
    }

    @Override
    public Exception getError() {
        return error;
    }
}
