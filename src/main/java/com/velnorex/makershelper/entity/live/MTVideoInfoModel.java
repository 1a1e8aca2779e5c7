/*
 * Live-stream details for an activity: vid, cover image, streamName, pullUrl, pushUrl, title,
 * description and viewAngle. All fields have setters, and nothing is derived.
 */
package com.velnorex.makershelper.entity.live;

/**
 * 活动直播的信息 (video/getLiveVideoInfo, createLiveVideo, startLiveVideo)
 */
public class MTVideoInfoModel {

    /**
     * A boxed Integer, so absence can be told apart from 0. Unboxing a null into an int throws
     * NullPointerException, so check for null first.
     */
    private Integer vid; //没有直播时为 null
    private String coverImage;
    private String streamName;
    /**
     * pullUrl and pushUrl are separate strings, and this class does not derive either one from the
     * other or from streamName.
     */
    private String pullUrl;
    private String pushUrl;
    private String title;
    private String description;
    /**
     * Primitive int, so an unset value reads 0, the same as the undecided case named in the field
     * comment.
     */
    private int viewAngle; //2 横屏 1 竖屏, 0 未定

    public Integer getVid() {
        return vid;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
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

    public int getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(int viewAngle) {
        this.viewAngle = viewAngle;
    }
}
