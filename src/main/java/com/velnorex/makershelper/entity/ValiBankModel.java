/*
 * Carries anTn, a mobile number and an SMS code type between Android components by implementing
 * Parcelable: writeToParcel flattens the three fields, and CREATOR rebuilds an instance through
 * the protected Parcel constructor.
 */
package com.velnorex.makershelper.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ValiBankModel implements Parcelable {

    private String anTn;
    private String mobile;
    private int smsCodeType;//1:普通验证码2：语音验证码

    /**
     * Android uses this static CREATOR to rebuild instances; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<ValiBankModel> CREATOR = new Creator<ValiBankModel>() {
        @Override
        public ValiBankModel createFromParcel(Parcel in) {
            return new ValiBankModel(in);
        }

        @Override
        public ValiBankModel[] newArray(int size) {
            return new ValiBankModel[size];
        }
    };

    public String getAnTn() {
        return anTn;
    }

    public void setAnTn(String anTn) {
        this.anTn = anTn;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Reads must follow the write order anTn, mobile, smsCodeType; swapping two reads would give
     * wrong values or fail, because a Parcel stores no field names.
     */
    protected ValiBankModel(Parcel in) {
        anTn = in.readString();
        mobile = in.readString();
        smsCodeType=in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(anTn);
        dest.writeString(mobile);
        dest.writeInt(smsCodeType);
    }

    public int getSmsCodeType() {
        return smsCodeType;
    }

    public void setSmsCodeType(int smsCodeType) {
        this.smsCodeType = smsCodeType;
    }
}
