/*
 * Holds one help video's details as a JSON-mapped bean: five string fields, each with a plain
 * getter and setter that do no checks, so any field is null when the data lacks it.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * A help video: its YouTube id, title, description, thumbnail and display length.
 */
@JsonModel
public class VideoInfo {

    private String videoId;
    private String title;
    private String description;
    private String thumbnailUrl;
    /**
     * Held as display text, not a number; nothing here parses or checks its format.
     */
    private String videoLength;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }
}
