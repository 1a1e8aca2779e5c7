/*
 * Holds the data for one video's detail view: the video itself, the related about and sponsor
 * objects, the viewer's like, follow and own-video flags, the like and comment counts, a list of
 * comments and a view angle. Each field is read and written only through its plain getter and
 * setter, with no checks, so any value a caller sets is kept as given. Object fields stay null and
 * int fields stay 0 until set.
 */
package com.velnorex.makershelper.entity.video;

import com.velnorex.makershelper.entity.active.CommentListModel;

import java.util.ArrayList;

/**
 * 视频详情
 */
public class MTVideoDetailModel {

    private MTDetailVideoModel video;//视频信息
    private MTAboutVoModel aboutVo;
    private MTSponsorModel sponsor;
    /**
     * The like, follow and own-video flags are ints rather than booleans, and nothing here limits
     * them to particular values.
     */
    private int isPraise;//是否点赞
    private int count;//赞的数量
    /**
     * commentNum is set separately from commentVos, so nothing keeps it equal to the size of that
     * list.
     */
    private int commentNum;//评论的数量
    private int isAttention;//是否已关注
    private int isMine;// 是否自己的视频
    private ArrayList<CommentListModel> commentVos;
    private int viewAngle;//视角

    public MTDetailVideoModel getVideo() {
        return video;
    }

    public void setVideo(MTDetailVideoModel video) {
        this.video = video;
    }

    public MTAboutVoModel getAboutVo() {
        return aboutVo;
    }

    public void setAboutVo(MTAboutVoModel aboutVo) {
        this.aboutVo = aboutVo;
    }

    public MTSponsorModel getSponsor() {
        return sponsor;
    }

    public void setSponsor(MTSponsorModel sponsor) {
        this.sponsor = sponsor;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getIsMine() {
        return isMine;
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }

    public ArrayList<CommentListModel> getCommentVos() {
        return commentVos;
    }

    public void setCommentVos(ArrayList<CommentListModel> commentVos) {
        this.commentVos = commentVos;
    }

    public int getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(int viewAngle) {
        this.viewAngle = viewAngle;
    }
}
