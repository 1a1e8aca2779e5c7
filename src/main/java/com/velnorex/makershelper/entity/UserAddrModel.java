/*
 * Holds one address with getters only. Parcelable support writes the seven fields and reads them
 * back in the same order. AddrList wraps a list of these records under data.
 */
package com.velnorex.makershelper.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One shipping address (security/shipAddressList). Passed back to the order screen as a Parcelable.
 */
public class UserAddrModel implements Parcelable {
    private String shipAddressId;
    private String realName;
    private String mobile;
    private String regionCode;
    private String regionName;
    private String address;
    /**
     * An int flag, not a boolean, and parcelled with writeInt.
     */
    private int isDefault;

    /**
     * Empty instance: the strings stay null and isDefault stays 0.
     */
    public UserAddrModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, six strings and then isDefault. A
     * mismatch shifts every later field.
     */
    protected UserAddrModel(Parcel in) {
        shipAddressId = in.readString();
        realName = in.readString();
        mobile = in.readString();
        regionCode = in.readString();
        regionName = in.readString();
        address = in.readString();
        isDefault = in.readInt();
    }

    public static final Creator<UserAddrModel> CREATOR = new Creator<UserAddrModel>() {
        @Override
        public UserAddrModel createFromParcel(Parcel in) {
            return new UserAddrModel(in);
        }

        @Override
        public UserAddrModel[] newArray(int size) {
            return new UserAddrModel[size];
        }
    };

    public String getShipAddressId() {
        return shipAddressId;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getAddress() {
        return address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null string is written as null and read back as null by readString.
        parcel.writeString(shipAddressId);
        parcel.writeString(realName);
        parcel.writeString(mobile);
        parcel.writeString(regionCode);
        parcel.writeString(regionName);
        parcel.writeString(address);
        parcel.writeInt(isDefault);
    }

    public static class AddrList {
        private List<UserAddrModel> data;

        public List<UserAddrModel> getData() {
            return data;
        }
    }
}
