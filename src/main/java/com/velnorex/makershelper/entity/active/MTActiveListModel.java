/*
 * Describes one activity entry in a list and lets it move between Android components as a
 * Parcelable. writeToParcel writes the eleven fields in declaration order as ints and strings, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * sequences must stay aligned: adding, removing or reordering a field in one but not the other
 * shifts every later read onto the wrong value or type.
 */
package com.velnorex.makershelper.entity.active;

import android.os.Parcel;
import android.os.Parcelable;

public class MTActiveListModel implements Parcelable {

    /**
     * aid is written and read first, so it is the first int in the parcel layout.
     */
    private int aid;
    private String name;
    private String smallPic;
    /**
     * Status, flag and count fields are plain ints passed through unchanged; nothing here checks
     * their range, and each reads 0 until set.
     */
    private int actiStatus;
    private int recommend;
    private int isMine;
    private String startTime;
    private int joinNum;
    private int browseNum;
    /**
     * Kept as text rather than a number, so the fee keeps whatever formatting the setter was
     * given.
     */
    private String entryFee;
    private int applyStatus;

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them, ints
     * with readInt and strings with readString. It is the only declared constructor and it is
     * protected, so code outside the package and subclasses creates instances through CREATOR.
     */
    protected MTActiveListModel(Parcel in) {
        aid = in.readInt();
        name = in.readString();
        smallPic = in.readString();
        actiStatus = in.readInt();
        recommend = in.readInt();
        isMine = in.readInt();
        startTime = in.readString();
        joinNum = in.readInt();
        browseNum = in.readInt();
        entryFee = in.readString();
        applyStatus = in.readInt();
    }

    /**
     * Android finds this static field by name to unparcel the type; createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an array whose slots are null.
     */
    public static final Creator<MTActiveListModel> CREATOR = new Creator<MTActiveListModel>() {
        @Override
        public MTActiveListModel createFromParcel(Parcel in) {
            return new MTActiveListModel(in);
        }

        @Override
        public MTActiveListModel[] newArray(int size) {
            return new MTActiveListModel[size];
        }
    };

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public int getActiStatus() {
        return actiStatus;
    }

    public void setActiStatus(int actiStatus) {
        this.actiStatus = actiStatus;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getIsMine() {
        return isMine;
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public int getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(int browseNum) {
        this.browseNum = browseNum;
    }

    public String getEntryFee() {
        return entryFee;
    }

    public void setEntryFee(String entryFee) {
        this.entryFee = entryFee;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout that the Parcel constructor reads back; flags is ignored.
     * Parcel.writeString accepts null, so a null name, picture, start time or fee comes back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(aid);
        dest.writeString(name);
        dest.writeString(smallPic);
        dest.writeInt(actiStatus);
        dest.writeInt(recommend);
        dest.writeInt(isMine);
        dest.writeString(startTime);
        dest.writeInt(joinNum);
        dest.writeInt(browseNum);
        dest.writeString(entryFee);
        dest.writeInt(applyStatus);
    }
}
