/*
 * Profile record with getters and a few setters (photo, qq, signature, speciality, authStep). The
 * setters change only this in-memory object. Parcelable support writes nineteen fields, and the
 * Parcel constructor reads them back in the same order.
 */
package com.velnorex.makershelper.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of user/getUserInfo. Passed between screens as a Parcelable; bill and orderNum are only
 * read by the My tab right after the request and are not parcelled.
 */
public class UserInfoModel implements Parcelable {
    private String realName;
    private String idCardNo;
    private String photo;
    private String email;
    private String qq;
    private String signature;
    private String speciality;
    private String department;
    private String major;
    /**
     * Named clazz because class is a Java keyword.
     */
    private String clazz;
    private int sex;
    private int myFans;
    private int myAttention;
    /**
     * Amounts kept as double and parcelled with writeDouble, between myAttention and authStatus.
     */
    private double creditAvailable;
    private double creditTotal;
    private int authStatus;
    private int authStep;
    private int whiteType;
    private int tradeStatus;
    /**
     * Left out of the Parcel, so a copy rebuilt through CREATOR has bill and orderNum set to null.
     */
    private BillInfo bill;
    private OrderNum orderNum;

    public UserInfoModel() {
    }

    /**
     * Reads in the exact order writeToParcel writes: ten strings, three ints, two doubles, then
     * four ints. A new field must go in at the same spot in both methods, or every later value
     * shifts.
     */
    protected UserInfoModel(Parcel in) {
        realName = in.readString();
        idCardNo = in.readString();
        photo = in.readString();
        email = in.readString();
        qq = in.readString();
        signature = in.readString();
        speciality = in.readString();
        department = in.readString();
        major = in.readString();
        clazz = in.readString();
        sex = in.readInt();
        myFans = in.readInt();
        myAttention = in.readInt();
        creditAvailable = in.readDouble();
        creditTotal = in.readDouble();
        authStatus = in.readInt();
        authStep = in.readInt();
        whiteType = in.readInt();
        tradeStatus = in.readInt();
    }

    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel in) {
            return new UserInfoModel(in);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };

    public String getRealName() {
        return realName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Only a few fields have setters; the rest stay as parsed or unparcelled.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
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

    public int getSex() {
        return sex;
    }

    public int getMyFans() {
        return myFans;
    }

    public int getMyAttention() {
        return myAttention;
    }

    public double getCreditAvailable() {
        return creditAvailable;
    }

    public double getCreditTotal() {
        return creditTotal;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public int getAuthStep() {
        return authStep;
    }

    /**
     * authStep can be changed locally, but authStatus has no setter.
     */
    public void setAuthStep(int authStep) {
        this.authStep = authStep;
    }

    public int getWhiteType() {
        return whiteType;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public BillInfo getBill() {
        return bill;
    }

    public OrderNum getOrderNum() {
        return orderNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nineteen values in all. Reading a double where an int was written, or skipping one,
        // would corrupt everything after it.
        parcel.writeString(realName);
        parcel.writeString(idCardNo);
        parcel.writeString(photo);
        parcel.writeString(email);
        parcel.writeString(qq);
        parcel.writeString(signature);
        parcel.writeString(speciality);
        parcel.writeString(department);
        parcel.writeString(major);
        parcel.writeString(clazz);
        parcel.writeInt(sex);
        parcel.writeInt(myFans);
        parcel.writeInt(myAttention);
        parcel.writeDouble(creditAvailable);
        parcel.writeDouble(creditTotal);
        parcel.writeInt(authStatus);
        parcel.writeInt(authStep);
        parcel.writeInt(whiteType);
        parcel.writeInt(tradeStatus);
    }
}
