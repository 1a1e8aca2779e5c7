/*
 * One comment with its author fields and latest replies, made Parcelable so it can travel inside
 * ActivityDetailInfoModel's comments list. The Parcel order is commentId, uid, four strings, sex,
 * revertCount, then the reply list rebuilt with ReverVoList.CREATOR. CommentList pairs a page of
 * comments with a PageModel, and CommentList2 wraps a single comment.
 */
package com.velnorex.makershelper.entity.active;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * 一条评论
 */
public class CommentListModel implements Parcelable {

    private int commentId;
    private int uid;
    private String name;
    private String photo;
    private String content;
    private String createTime;
    private int sex; //2 女
    /**
     * Set separately from revertVoList, so the count can be larger than the number of replies
     * held.
     */
    private int revertCount; //回复总数
    private ArrayList<ReverVoList> revertVoList; //最新的回复

    public CommentListModel() {
    }

    /**
     * Mirrors writeToParcel field for field; the reply list comes last, and a list written as null
     * stays null.
     */
    protected CommentListModel(Parcel in) {
        commentId = in.readInt();
        uid = in.readInt();
        name = in.readString();
        photo = in.readString();
        content = in.readString();
        createTime = in.readString();
        sex = in.readInt();
        revertCount = in.readInt();
        revertVoList = in.createTypedArrayList(ReverVoList.CREATOR);
    }

    /**
     * ActivityDetailInfoModel passes this to createTypedArrayList to rebuild its comments.
     */
    public static final Creator<CommentListModel> CREATOR = new Creator<CommentListModel>() {
        @Override
        public CommentListModel createFromParcel(Parcel in) {
            return new CommentListModel(in);
        }

        @Override
        public CommentListModel[] newArray(int size) {
            return new CommentListModel[size];
        }
    };

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getRevertCount() {
        return revertCount;
    }

    public void setRevertCount(int revertCount) {
        this.revertCount = revertCount;
    }

    public ArrayList<ReverVoList> getRevertVoList() {
        return revertVoList;
    }

    public void setRevertVoList(ArrayList<ReverVoList> revertVoList) {
        this.revertVoList = revertVoList;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentId);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeInt(sex);
        dest.writeInt(revertCount);
        // Each reply goes through its own writeToParcel, which is why ReverVoList must be
        // Parcelable with a matching CREATOR.
        dest.writeTypedList(revertVoList);
    }

    /**
     * comment/list 的返回
     */
    public static class CommentList {

        /**
         * CommentList does not implement Parcelable; only its CommentListModel entries can be put
         * into a Parcel.
         */
        private ArrayList<CommentListModel> commentList;
        private PageModel page;

        public ArrayList<CommentListModel> getCommentList() {
            return commentList;
        }

        public void setCommentList(ArrayList<CommentListModel> commentList) {
            this.commentList = commentList;
        }

        public PageModel getPage() {
            return page;
        }

        public void setPage(PageModel page) {
            this.page = page;
        }
    }

    /**
     * comment/getComment 的返回
     */
    public static class CommentList2 {

        /**
         * Holds one comment under comment instead of a list, with no page info.
         */
        private CommentListModel comment;

        public CommentListModel getComment() {
            return comment;
        }

        public void setComment(CommentListModel comment) {
            this.comment = comment;
        }
    }
}
