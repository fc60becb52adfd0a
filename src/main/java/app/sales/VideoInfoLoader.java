package app.sales;

import android.content.Context;
import android.net.Uri;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.model.VideoInfo;
import com.welviro.oetouch.model.YouTubeVideoDetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import miralia.sdk.core.NovoSdk;

/**
 * Turns the video links the server lists into video details, read one video at a time from the
 * details address (string resource video_details_url). Runs on the calling thread.
 */
public class VideoInfoLoader {

    /**
     * Details in the order of the links. A video the details address does not know is left out;
     * any failed read fails the whole load.
     */
    public static List<VideoInfo> loadVideoInfos(Context context, List<String> videoUrls) throws IOException {
        // The details address is read once for all links.
        String detailsUrl = context.getString(R.string.video_details_url);
        List<VideoInfo> result = new ArrayList<>();
        for (String videoUrl : videoUrls) {
            // One request per link, each carrying only that link's id and asking for the snippet
            // and contentDetails parts.
            String query = Uri.parse(detailsUrl).buildUpon()
                    .appendQueryParameter("part", "snippet,contentDetails")
                    .appendQueryParameter("id", videoId(videoUrl))
                    .build().toString();
            VideoInfo info = new VideoInfo();
            fetchDetails(query).fillInDetails(info);
            // An unknown id fills no video id, and that is how such a video is left out.
            if (info.getVideoId() != null) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The v parameter of a watch link, else the last path segment (youtu.be and embed links, or a
     * bare id).
     */
    private static String videoId(String videoUrl) {
        Uri uri = Uri.parse(videoUrl);
        String id = uri.getQueryParameter("v");
        // An empty v falls back to the last path segment. A link with neither gives null.
        return id != null && id.length() > 0 ? id : uri.getLastPathSegment();
    }

    private static YouTubeVideoDetails fetchDetails(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // Only 200 counts as success. Any other status throws and ends the whole load.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Video details request failed with HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                return NovoSdk.getObjectMapper().readValue(in, YouTubeVideoDetails.class);
            } finally {
                in.close();
            }
        } finally {
            // Runs even when reading throws, after the stream has been closed.
            connection.disconnect();
        }
    }
}
