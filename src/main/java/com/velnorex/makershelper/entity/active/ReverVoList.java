/*
 * Parcelable bean for one reply under a comment: author uid, name and the reply text. The three
 * fields are flattened as uid, name, content, and the Parcel constructor reads them back in that
 * order because values are positional.
 */
package com.velnorex.makershelper.entity.active;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论下的一条回复
 */
public class ReverVoList implements Parcelable {

    private int uid;
    private String name;
    private String content;

    public ReverVoList() {
    }

    /**
     * If this order drifted from writeToParcel, name and content would receive each other's text
     * instead of raising an error, since both are strings.
     */
    protected ReverVoList(Parcel in) {
        uid = in.readInt();
        name = in.readString();
        content = in.readString();
    }

    public static final Creator<ReverVoList> CREATOR = new Creator<ReverVoList>() {
        @Override
        public ReverVoList createFromParcel(Parcel in) {
            return new ReverVoList(in);
        }

        @Override
        public ReverVoList[] newArray(int size) {
            // Array of the requested size, filled with nulls.
            return new ReverVoList[size];
        }
    };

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // 0: the flattened form contains no file descriptors.
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(content);
    }
}
