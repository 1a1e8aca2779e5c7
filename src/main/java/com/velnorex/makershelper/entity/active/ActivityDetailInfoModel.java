/*
 * Detail record for one activity, with a getter and setter for every field, carried between
 * screens as a Parcelable. The Parcel constructor and writeToParcel walk the fields in one fixed
 * order: six ints, twelve strings, type and entryFee, six more ints, then sponsor as a nested
 * Parcelable, three typed lists, and the detailPic string array. Organizers, Participants and
 * CommentListModel each supply a CREATOR so their lists can be rebuilt. Any change to the fields
 * has to be made in the same position in both methods.
 */
package com.velnorex.makershelper.entity.active;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * activity/activityDetailInfo 的返回; 报名/支付页以 Parcelable 传递
 */
public class ActivityDetailInfoModel implements Parcelable {

    private int aid;
    private int actiStatus; //0 筹备 1 报名 2 进行 3 结束 4 取消
    private int isMine; //0 他人 1 发起 2 组织 3 已报名
    private int lock; //1 锁定
    private int applyStatus; //1 报名中 2 报名截止
    private int isPraised;
    /**
     * A count held as a string, so it is parcelled with writeString and not writeInt; browse works
     * the same way.
     */
    private String praise; //点赞数
    private String bigPic;
    private String name;
    private String summary;
    private String issueTime;
    private String startTime;
    private String endTime;
    private String place;
    private String feeExplain;
    private String surplusTime; //剩余报名时间
    private String detail;
    private String browse; //浏览数
    private int type; //0 免费 1 众筹
    /**
     * The only floating value in the record. In the Parcel it sits right after type and before
     * lowerLimit.
     */
    private double entryFee;
    private int lowerLimit;
    private int upperLimit;
    private int participantNum;
    private int presentNum;
    private int commentNum;
    private int isAttentionSponsor;
    private Organizers sponsor; //发起人
    /**
     * Typed ArrayLists, not List, because createTypedArrayList returns an ArrayList that can be
     * assigned directly.
     */
    private ArrayList<Organizers> organizers;
    private ArrayList<Participants> participants;
    private ArrayList<CommentListModel> comments; //最新评论
    /**
     * Parcelled with writeStringArray and rebuilt with createStringArray; a null array goes
     * through as null.
     */
    private String[] detailPic;

    public ActivityDetailInfoModel() {
    }

    /**
     * Each read here must match writeToParcel one for one, down to the type of each value.
     */
    protected ActivityDetailInfoModel(Parcel in) {
        aid = in.readInt();
        actiStatus = in.readInt();
        isMine = in.readInt();
        lock = in.readInt();
        applyStatus = in.readInt();
        isPraised = in.readInt();
        praise = in.readString();
        bigPic = in.readString();
        name = in.readString();
        summary = in.readString();
        issueTime = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        place = in.readString();
        feeExplain = in.readString();
        surplusTime = in.readString();
        detail = in.readString();
        browse = in.readString();
        type = in.readInt();
        entryFee = in.readDouble();
        lowerLimit = in.readInt();
        upperLimit = in.readInt();
        participantNum = in.readInt();
        presentNum = in.readInt();
        commentNum = in.readInt();
        isAttentionSponsor = in.readInt();
        // Organizers' class loader is passed so readParcelable can find the nested class. A
        // sponsor written as null comes back as null.
        sponsor = in.readParcelable(Organizers.class.getClassLoader());
        // createTypedArrayList returns null where writeTypedList was given null, so a missing list
        // stays missing instead of becoming empty.
        organizers = in.createTypedArrayList(Organizers.CREATOR);
        participants = in.createTypedArrayList(Participants.CREATOR);
        // Uses CommentListModel.CREATOR, which in turn rebuilds each comment's reply list.
        comments = in.createTypedArrayList(CommentListModel.CREATOR);
        detailPic = in.createStringArray();
    }

    public static final Creator<ActivityDetailInfoModel> CREATOR = new Creator<ActivityDetailInfoModel>() {
        @Override
        public ActivityDetailInfoModel createFromParcel(Parcel in) {
            return new ActivityDetailInfoModel(in);
        }

        @Override
        public ActivityDetailInfoModel[] newArray(int size) {
            return new ActivityDetailInfoModel[size];
        }
    };

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getActiStatus() {
        return actiStatus;
    }

    public void setActiStatus(int actiStatus) {
        this.actiStatus = actiStatus;
    }

    public int getIsMine() {
        return isMine;
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public int getIsPraised() {
        return isPraised;
    }

    /**
     * Changes only the flag; the praise count string is set separately through setPraise.
     */
    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getFeeExplain() {
        return feeExplain;
    }

    public void setFeeExplain(String feeExplain) {
        this.feeExplain = feeExplain;
    }

    public String getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(String surplusTime) {
        this.surplusTime = surplusTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getBrowse() {
        return browse;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getEntryFee() {
        return entryFee;
    }

    public void setEntryFee(double entryFee) {
        this.entryFee = entryFee;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public int getParticipantNum() {
        return participantNum;
    }

    /**
     * participantNum is not tied to the size of the participants list; each is set on its own.
     */
    public void setParticipantNum(int participantNum) {
        this.participantNum = participantNum;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public void setPresentNum(int presentNum) {
        this.presentNum = presentNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    /**
     * commentNum is set on its own and need not equal the length of comments.
     */
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getIsAttentionSponsor() {
        return isAttentionSponsor;
    }

    public void setIsAttentionSponsor(int isAttentionSponsor) {
        this.isAttentionSponsor = isAttentionSponsor;
    }

    public Organizers getSponsor() {
        return sponsor;
    }

    public void setSponsor(Organizers sponsor) {
        this.sponsor = sponsor;
    }

    public ArrayList<Organizers> getOrganizers() {
        return organizers;
    }

    public void setOrganizers(ArrayList<Organizers> organizers) {
        this.organizers = organizers;
    }

    public ArrayList<Participants> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<Participants> participants) {
        this.participants = participants;
    }

    public ArrayList<CommentListModel> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentListModel> comments) {
        this.comments = comments;
    }

    public String[] getDetailPic() {
        return detailPic;
    }

    public void setDetailPic(String[] detailPic) {
        this.detailPic = detailPic;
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
        dest.writeInt(aid);
        dest.writeInt(actiStatus);
        dest.writeInt(isMine);
        dest.writeInt(lock);
        dest.writeInt(applyStatus);
        dest.writeInt(isPraised);
        dest.writeString(praise);
        dest.writeString(bigPic);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(issueTime);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(place);
        dest.writeString(feeExplain);
        dest.writeString(surplusTime);
        dest.writeString(detail);
        dest.writeString(browse);
        dest.writeInt(type);
        dest.writeDouble(entryFee);
        dest.writeInt(lowerLimit);
        dest.writeInt(upperLimit);
        dest.writeInt(participantNum);
        dest.writeInt(presentNum);
        dest.writeInt(commentNum);
        dest.writeInt(isAttentionSponsor);
        // flags is passed through, so the sponsor is written with the same flags as this object.
        dest.writeParcelable(sponsor, flags);
        // Each element is written through its own writeToParcel. A null list writes a marker, so
        // the reader gets null back.
        dest.writeTypedList(organizers);
        dest.writeTypedList(participants);
        dest.writeTypedList(comments);
        // Written last, so createStringArray reads it last.
        dest.writeStringArray(detailPic);
    }
}
