/*
 * Holds video details through plain getters and setters: id, stream status, two address strings
 * (pullUrl and replayUrl), title, description, browse text and an int viewAngle.
 */
package com.velnorex.makershelper.entity.video;

/**
 * 视频详情里的视频信息
 */
public class MTDetailVideoModel {

    private int id;
    private int streamStatus; //1 直播中
    private String pullUrl;
    private String replayUrl;
    private String title;
    private String description;
    /**
     * browse is a String here but an int in MTVideoModel, so a value can't move between the two
     * classes without conversion.
     */
    private String browse;
    private int viewAngle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(int streamStatus) {
        this.streamStatus = streamStatus;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBrowse() {
        return browse;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public int getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(int viewAngle) {
        this.viewAngle = viewAngle;
    }
}
