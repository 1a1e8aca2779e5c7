/*
 * Is a video list item with an id, viewAngle, cover image, title, creation time, play count and
 * video type. It has plain getters and setters and no validation.
 */
package com.velnorex.makershelper.entity.video;

/**
 * 视频列表的一项
 */
public class MTVideoModel {

    private int id;
    private int viewAngle;
    private String coverImage;
    private String title;
    /**
     * Needs a long because millisecond timestamps are around 10^12, far above int's maximum of
     * about 2.1 × 10^9.
     */
    private long createTime; //毫秒
    private int browse; //播放数
    private int videoType; //1 直播

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(int viewAngle) {
        this.viewAngle = viewAngle;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getBrowse() {
        return browse;
    }

    public void setBrowse(int browse) {
        this.browse = browse;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
