/*
 * Parcelable bean for one registered participant, so it can be carried in an Intent or Bundle. The
 * protected constructor and writeToParcel must handle uid, name, photo, sex and status in that
 * same sequence, because Parcel values carry no names. CREATOR rebuilds instances and arrays from
 * a Parcel.
 */
package com.velnorex.makershelper.entity.active;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动的报名者
 */
public class Participants implements Parcelable {

    private int uid; //用户Id (0 未认证)
    private String name;
    private String photo;
    private int sex; //2 女
    private int status; //1 已入场

    public Participants() {
    }

    /**
     * Reads back in write order. Reading status before sex, for example, would swap the two ints
     * without any error, and sex 2 would show up as status 2.
     */
    protected Participants(Parcel in) {
        uid = in.readInt();
        name = in.readString();
        photo = in.readString();
        sex = in.readInt();
        status = in.readInt();
    }

    public static final Creator<Participants> CREATOR = new Creator<Participants>() {
        @Override
        public Participants createFromParcel(Parcel in) {
            return new Participants(in);
        }

        @Override
        public Participants[] newArray(int size) {
            // Array of the requested size, every slot null.
            return new Participants[size];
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the flattened data.
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeInt(sex);
        dest.writeInt(status);
    }
}
