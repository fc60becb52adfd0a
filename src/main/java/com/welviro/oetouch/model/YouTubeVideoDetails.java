/*
 * Models a JSON video-list response: root fields, page info and an array of video entries, each
 * with snippet, thumbnails and content details, bound by field name through the Jackson
 * annotations. fillInDetails reads only the first entry. It copies its id, title, description and
 * default thumbnail URL into a VideoInfo. It also converts the entry's duration string into
 * readable text through formatDuration, which keeps no state between calls.
 */
package com.welviro.oetouch.model;

import android.annotation.SuppressLint;

import com.welviro.sdk.util.JsonModel;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

@JsonModel
public class YouTubeVideoDetails {

    public String kind;
    public String etag;
    public PageInfo pageInfo;
    /**
     * Only the first element is used by fillInDetails; a null or empty array leaves the target
     * model untouched.
     */
    public VideoDetails[] items;

    @JsonModel
    public static class PageInfo {
        public int totalResults;
        public int resultsPerPage;
    }

    @JsonModel
    public static class VideoDetails {
        public String kind;
        public String etag;
        public String id;
        public VideoSnippet snippet;
        public ContentDetails contentDetails;
    }

    @JsonModel
    public static class VideoSnippet {
        public String publishedAt;
        public String channelId;
        public String title;
        public String description;
        public VideoThumbs thumbnails;
        public String channelTitle;
        public String categoryId;
        public String liveBroadcastContent;
        public LocalizedText localized;
    }

    @JsonModel
    public static class VideoThumbs {
        /**
         * The JSON key is "default", a Java keyword, so it is bound to this field through the
         * annotation; fillInDetails reads only this size's url.
         */
        @JsonProperty("default")
        public VideoThumb dflt;
        public VideoThumb medium;
        public VideoThumb high;
        public VideoThumb standard;
        public VideoThumb maxres;
    }

    @JsonModel
    public static class VideoThumb {
        public String url;
        public int width;
        public int height;
    }

    @JsonModel
    public static class ContentDetails {
        /**
         * Duration text built from P/T designators, e.g. "PT1H2M3S", which formatDuration turns
         * into readable text.
         */
        public String duration;
        public String dimensions;
        public String definition;
        public String caption;
        public boolean licensedContent;
    }

    @JsonModel
    public static class LocalizedText {
        public String title;
        public String description;
    }

    /**
     * Units used both to total and to split a duration; a month is a fixed 30 days and a year 365
     * days, so "P1M" is exactly 2,592,000 seconds.
     */
    private static final Double secondsPerMinute = 60.0;
    private static final Double secondsPerHour = secondsPerMinute * 60.0;
    private static final Double secondsPerDay = secondsPerHour * 24.0;
    private static final Double secondsPerWeek = secondsPerDay * 7.0;
    private static final Double secondsPerMonth = secondsPerDay * 30.0;
    private static final Double secondsPerYear = secondsPerDay * 365.0;

    /**
     * Sums every number-and-designator pair into seconds, then splits the total back into the
     * largest whole units. For example "PT1H2M3S" gives 3600 + 120 + 3 = 3723 s, which is 1 h, 2
     * min and 3 s, printed as "1:02:03 hours"; "PT4M5S" gives "4:05 minutes" and "PT0S" gives an
     * empty string.
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(String duration) {
        StringBuilder value = new StringBuilder();
        Map<String, Double> secondsPerPeriod = new HashMap<>();
        secondsPerPeriod.put("Y", secondsPerYear);
        secondsPerPeriod.put("MO", secondsPerMonth);
        secondsPerPeriod.put("W", secondsPerWeek);
        secondsPerPeriod.put("D", secondsPerDay);
        secondsPerPeriod.put("H", secondsPerHour);
        secondsPerPeriod.put("MI", secondsPerMinute);
        secondsPerPeriod.put("S", 1.0);
        boolean inTime = false;
        double seconds = 0.0;
        // Digits collect in value until a designator letter arrives; that letter's multiplier is
        // applied to the collected number and the buffer is cleared for the next pair. A letter
        // with no digits before it makes parseDouble throw NumberFormatException.
        for (char c : duration.toCharArray()) {
            switch (c) {
                case 'P':
                    inTime = false;
                    break;
                case 'T':
                    inTime = true;
                    break;
                default:
                    if (Character.isDigit(c)) {
                        value.append(c);
                    } else {
                        // 'M' means months before the 'T' separator and minutes after it
                        String designator;
                        if (c == 'M') {
                            designator = (inTime)? "MI": "MO";
                        } else {
                            designator = Character.toString(c);
                        }
                        Double multiplier = secondsPerPeriod.get(designator);
                        // An unknown designator adds zero seconds but still consumes the number
                        // before it.
                        if (multiplier == null)
                            multiplier = 0.0;
                        seconds += Double.parseDouble(value.toString()) * multiplier;
                        value.delete(0, value.length());
                    }
            }
        }

        // Each division takes the whole count of one unit and the modulo passes the remainder to
        // the next smaller unit; any fraction left below a second is truncated.
        int years = (int)(seconds / secondsPerYear);
        seconds %= secondsPerYear;
        int months = (int)(seconds / secondsPerMonth);
        seconds %= secondsPerMonth;
        int weeks = (int)(seconds / secondsPerWeek);
        seconds %= secondsPerWeek;
        int days = (int)(seconds / secondsPerDay);
        seconds %= secondsPerDay;
        int hours = (int)(seconds / secondsPerHour);
        seconds %= secondsPerHour;
        int minutes = (int)(seconds / secondsPerMinute);
        seconds %= secondsPerMinute;
        int wholeSeconds = (int)seconds;

        // Every part except years starts with a space, so the final trim drops the leading one
        // when larger units are zero. Only the largest of hours, minutes or seconds is printed,
        // with the smaller ones folded into clock form such as 1:02:03.
        value.delete(0, value.length());
        if (years > 0)
            value.append(years).append(" years");
        if (months > 0)
            value.append(' ').append(months).append(" months");
        if (weeks > 0)
            value.append(' ').append(weeks).append(" weeks");
        if (days > 0)
            value.append(' ').append(days).append(" days");
        if (hours > 0)
            value.append(' ').append(hours).append(':').append(String.format("%02d", minutes)).
                    append(':').append(String.format("%02d", wholeSeconds)).append(" hours");
        else if (minutes > 0)
            value.append(' ').append(minutes).append(':').append(String.format("%02d", wholeSeconds))
                    .append(" minutes");
        else if (wholeSeconds > 0)
            value.append(' ').append(wholeSeconds).append(" seconds");

        return value.toString().trim();
    }

    /**
     * Each nested object is null-checked before use, so a partial response fills only the fields
     * it has. The thumbnail and length setters are not called at all when their source is missing,
     * leaving any earlier value in the model.
     */
    public void fillInDetails(VideoInfo model) {
        if (items != null && items.length > 0) {
            VideoDetails details = items[0];
            model.setVideoId(details.id);
            if (details.snippet != null) {
                model.setTitle(details.snippet.title);
                model.setDescription(details.snippet.description);
                if (details.snippet.thumbnails != null) {
                    if (details.snippet.thumbnails.dflt != null)
                        model.setThumbnailUrl(details.snippet.thumbnails.dflt.url);
                }
            }
            if (details.contentDetails != null && details.contentDetails.duration != null)
                model.setVideoLength(formatDuration(details.contentDetails.duration));
        }
    }
}
