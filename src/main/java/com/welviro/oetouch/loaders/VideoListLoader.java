/*
 * Loads the video list in the background in two steps: it fetches video URLs from the REST
 * service, then passes them to VideoInfoLoader to build VideoInfo objects. The result is cached in
 * loadedVideos, so a restart redelivers it without a new request. A failure is kept in error for
 * getError instead of being thrown. onReset clears both fields, so the next start loads again.
 */
package com.welviro.oetouch.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import app.sales.VideoInfoLoader;
import com.welviro.oetouch.model.VideoInfo;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoaderExtensions;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.ObjectRequest;

import java.util.Collections;
import java.util.List;

public class VideoListLoader extends AsyncTaskLoader<List<VideoInfo>> implements NovoLoaderExtensions {

    private List<VideoInfo> loadedVideos;
    private Exception error;

    public VideoListLoader(Context context) {
        super(context);
    }

    @Override
    public List<VideoInfo> loadInBackground() {
        // fetchVideoUrls sets error from the REST response on every run, replacing any error left
        // by an earlier load, so this check sees only this run's fetch failure.
        List<String> videoUrls = fetchVideoUrls();

        if (error != null) {
            return null;
        }

        try {
            return VideoInfoLoader.loadVideoInfos(getContext(), videoUrls);
        } catch (Exception x) {
            error = x;
            return null;
        }
    }

    private List<String> fetchVideoUrls() {
        ObjectRequest<VideoUrlList> request = ObjectRequest.GET("/v3/oetouch/videos", VideoUrlList.class);
        NovoRestCall<VideoUrlList> call = new NovoRestCall<VideoUrlList>(request);
        NovoRestCall.Response<VideoUrlList> response = call.execute(getContext());

        error = response.error;
        List<String> videoUrls = response.result != null ? response.result.getVideoUrls() : null;
        // An empty list is used when the response has no body or no URL list, so loadVideoInfos is
        // never passed null.
        return videoUrls != null ? videoUrls : Collections.<String>emptyList();
    }

    @Override
    public PagingInfo getPagingInfo() {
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

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        loadedVideos = null;
        error = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered at once; only when nothing is cached does a new
        // background load start.
        if (loadedVideos != null) {
            deliverResult(loadedVideos);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<VideoInfo> data) {
        // Results that arrive after a reset are dropped, so the cleared cache stays empty.
        if (isReset()) {
            return;
        }

        loadedVideos = data;

        if (isStarted()) {
            super.deliverResult(loadedVideos);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Body type for the video URL request; fetchVideoUrls treats a null videoUrls list as empty.
     */
    public static class VideoUrlList {
        private List<String> videoUrls;

        public List<String> getVideoUrls() {
            return videoUrls;
        }

        public void setVideoUrls(List<String> videoUrls) {
            this.videoUrls = videoUrls;
        }
    }
}
