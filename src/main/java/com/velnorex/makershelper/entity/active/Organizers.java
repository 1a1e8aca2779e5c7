/*
 * Parcelable bean for an organizer or sponsor, so it can be carried in an Android Intent or
 * Bundle. A Parcel is read back by position, not by name. The protected constructor and
 * writeToParcel therefore handle the five fields in the same sequence: id, uid, name, photo, sex.
 * CREATOR is the static factory Android uses to rebuild single instances and arrays.
 */
package com.velnorex.makershelper.entity.active;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动的组织者或发起人 (sponsor) ; 视频发布人 MTSponsorModel 沿用此形状
 */
public class Organizers implements Parcelable {

    private int id;
    private int uid; //用户Id (0 未认证)
    private String name;
    private String photo;
    private int sex; //2 女

    public Organizers() {
    }

    /**
     * Swapping the readString calls for name and photo would silently swap those two values rather
     * than fail. A new field needs the same slot in both this constructor and writeToParcel.
     */
    protected Organizers(Parcel in) {
        id = in.readInt();
        uid = in.readInt();
        name = in.readString();
        photo = in.readString();
        sex = in.readInt();
    }

    public static final Creator<Organizers> CREATOR = new Creator<Organizers>() {
        @Override
        public Organizers createFromParcel(Parcel in) {
            return new Organizers(in);
        }

        @Override
        public Organizers[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new Organizers[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeInt(sex);
    }
}
