/*
 * Parcelable bean for a matched white-list record plus the name the user typed. Only mName has a
 * setter; the other seven fields are read-only here and are filled through the Parcel constructor
 * or without a method call. The Parcel sequence is mName, birthday, sex, userType, department,
 * major, clazz, whiteId. It is identical in both directions and must stay so.
 */
package com.velnorex.makershelper.entity.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of auth/realName: the white-list record matched by name and ID number.
 */
public class UserAuthModel implements Parcelable {
    /**
     * Because mName is parcelled with the other fields, the typed name survives a round trip
     * through a Parcel even though the reply lacks it.
     */
    private String mName;  //local: the name the user typed, not in the reply
    private String birthday;
    private int sex;
    private int userType;
    private String department;
    private String major;
    private String clazz;
    private int whiteId;

    public UserAuthModel() {
    }

    protected UserAuthModel(Parcel in) {
        mName = in.readString();
        birthday = in.readString();
        sex = in.readInt();
        userType = in.readInt();
        department = in.readString();
        major = in.readString();
        clazz = in.readString();
        // whiteId is read last, matching its position as the final write.
        whiteId = in.readInt();
    }

    public static final Creator<UserAuthModel> CREATOR = new Creator<UserAuthModel>() {
        @Override
        public UserAuthModel createFromParcel(Parcel in) {
            return new UserAuthModel(in);
        }

        @Override
        public UserAuthModel[] newArray(int size) {
            return new UserAuthModel[size];
        }
    };

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public int getUserType() {
        return userType;
    }

    public String getDepartment() {
        return department;
    }

    public String getMajor() {
        return major;
    }

    public String getClazz() {
        return clazz;
    }

    public int getWhiteId() {
        return whiteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the constructor's eight reads one for one. The flags argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mName);
        parcel.writeString(birthday);
        parcel.writeInt(sex);
        parcel.writeInt(userType);
        parcel.writeString(department);
        parcel.writeString(major);
        parcel.writeString(clazz);
        parcel.writeInt(whiteId);
    }
}
