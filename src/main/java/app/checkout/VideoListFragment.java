/*
 * Loads a list of videos with VideoListLoader and shows each one's thumbnail, title and length.
 * The fragment is also the adapter's binder, so bind fills every row. Tapping a row fires a VIEW
 * intent with a "vnd.youtube:" URI built from the video id. The content host shows the loading,
 * empty and error states around the list.
 */
package app.checkout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import ui.list.ItemAdapter;
import app.holders.BaseHolder;
import com.welviro.oetouch.loaders.VideoListLoader;
import com.welviro.oetouch.model.VideoInfo;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.List;

public class VideoListFragment extends BasePageFragment
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<VideoInfo>>, ItemAdapter.ItemAdapterBinder<VideoInfo> {

    @UIOutlet(R.id.list_view)
    private ListView videoListView;

    /**
     * Created in onCreateView and reused by the loader callbacks and the click handler.
     */
    private ItemAdapter<VideoInfo> videoAdapter;

    private void openVideo(VideoInfo video) {
        // The URI is the "vnd.youtube:" scheme followed directly by the video id; startActivity
        // hands it to whatever app handles that scheme.
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video.getVideoId()));
        startActivity(videoIntent);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<VideoInfo>> loader) {

        getContentHost().hideLoading();

        // On reset the list is emptied so no rows from the discarded loader remain.
        videoAdapter.setItems(null);

    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<VideoInfo>> loader, List<VideoInfo> items) {

        // Any loader error shows the error state and leaves the adapter's current items unchanged;
        // only a load without an error replaces them.
        if (NovoLoader.getError(loader) != null) {
            getContentHost().showError();
        }
        else {
            videoAdapter.setItems(items);
            getContentHost().hideLoading();
        }

    }

    @Override
    public void bind(View convertView, VideoInfo item, boolean dropDown) {

        // The holder is cached in the row view's tag, so outlet lookup happens once per recycled
        // view.
        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        }

        String thumbUrl = item.getThumbnailUrl();
        String title = item.getTitle();
        String length = item.getVideoLength();

        // The thumbnail goes through the shared image displayer, which setSize configured in
        // onCreateView.
        getImageDisplayer().displayDefault(thumbUrl, holder.thumbView);

        holder.titleView.setText(title);
        holder.lengthView.setText(length);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; VideoListLoader needs nothing beyond the activity.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateLayout(inflater, container, R.layout.simple_list, R.id.content_host);

        // The thumbnail size is 96 dp converted to pixels for this device and set on the displayer
        // before any row binds.
        int tnSize = UIUtils.dpToPixels(96, getActivity());
        getImageDisplayer().setSize(tnSize);

        // Passing this as the binder routes every row through bind.
        videoAdapter = new ItemAdapter<>(getActivity(), R.layout.list_item_video_info, this);

        videoListView.setOnItemClickListener(this);
        videoListView.setAdapter(videoAdapter);

        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(R.string.no_videos_found);
        contentHost.setEmptyImage(R.drawable.ic_video_list);
        contentHost.setErrorCaption(R.string.msg_videos_error);
        contentHost.setContentSource(videoAdapter);

        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list has no headers, so the click position indexes the adapter directly.
        VideoInfo video = videoAdapter.getItem(position);
        openVideo(video);

    }

    @NonNull
    @Override
    public Loader<List<VideoInfo>> onCreateLoader(int id, Bundle args) {
        // The loading state shows when the loader is created and is hidden once items arrive or
        // the loader resets.
        getContentHost().showLoading();
        return new VideoListLoader(getActivity());
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(R.string.title_videos);
    }

    private static class VideoViewHolder extends BaseHolder {

        @UIOutlet(R.id.vid_thumb_view)
        public ImageView thumbView;

        @UIOutlet(R.id.title_view)
        public TextView titleView;

        @UIOutlet(R.id.vid_time_view)
        public TextView lengthView;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
