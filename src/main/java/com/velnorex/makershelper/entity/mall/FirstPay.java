/*
 * Describes one selectable first-payment option by amount, name and id, and makes it Parcelable so
 * lists of options can cross Android component boundaries through the CREATOR.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

public class FirstPay implements Parcelable {
    private double FirstPayMoney;
    private String FirstPayName;
    private int FirstPayId;

    /**
     * Reads fields in the exact order writeToParcel writes them (double, string, int); reordering
     * either side makes every later read land on the wrong bytes.
     */
    protected FirstPay(Parcel in) {
        FirstPayMoney = in.readDouble();
        FirstPayName = in.readString();
        FirstPayId = in.readInt();
    }

    public static final Creator<FirstPay> CREATOR = new Creator<FirstPay>() {
        @Override
        public FirstPay createFromParcel(Parcel in) {
            return new FirstPay(in);
        }

        @Override
        public FirstPay[] newArray(int size) {
            return new FirstPay[size];
        }
    };

    public double getFirstPayMoney() {
        return FirstPayMoney;
    }

    public void setFirstPayMoney(double FirstPayMoney) {
        this.FirstPayMoney = FirstPayMoney;
    }

    public String getFirstPayName() {
        return FirstPayName;
    }

    public void setFirstPayName(String FirstPayName) {
        this.FirstPayName = FirstPayName;
    }

    public int getFirstPayId() {
        return FirstPayId;
    }

    public void setFirstPayId(int FirstPayId) {
        this.FirstPayId = FirstPayId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(FirstPayMoney);
        // writeString accepts null, so a missing name round-trips as null.
        parcel.writeString(FirstPayName);
        parcel.writeInt(FirstPayId);
    }
}
