/*
 * Holds one notice item: three ints (noticeId, businessType, noticeType) and four strings (image,
 * title, content, timeStr). It is Parcelable so a notice can be put into an Intent or Bundle,
 * which means the Parcel constructor and writeToParcel must stay in step.
 */
package com.velnorex.makershelper.entity.mycenter;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailList implements Parcelable {
    private int noticeId;
    private int businessType;
    private int noticeType;
    private String image;
    private String title;
    private String content;
    private String timeStr;

    public DetailList() {
    }

    /**
     * Reads three ints and then four strings, the exact order writeToParcel uses. Reordering only
     * one of the two methods would, for example, put title text into image.
     */
    protected DetailList(Parcel in) {
        noticeId = in.readInt();
        businessType = in.readInt();
        noticeType = in.readInt();
        image = in.readString();
        title = in.readString();
        content = in.readString();
        timeStr = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel, and
     * newArray supplies typed arrays for lists of them.
     */
    public static final Creator<DetailList> CREATOR = new Creator<DetailList>() {
        @Override
        public DetailList createFromParcel(Parcel in) {
            return new DetailList(in);
        }

        @Override
        public DetailList[] newArray(int size) {
            return new DetailList[size];
        }
    };

    public int getNoticeId() {
        return noticeId;
    }

    public int getBusinessType() {
        return businessType;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTimeStr() {
        return timeStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(noticeId);
        parcel.writeInt(businessType);
        parcel.writeInt(noticeType);
        parcel.writeString(image);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(timeStr);
    }
}
