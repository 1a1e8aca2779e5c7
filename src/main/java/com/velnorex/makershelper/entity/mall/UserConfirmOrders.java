/*
 * Gathers an auth status code, available credit, stock, a bill day kept as a string, the first-pay
 * and stage option lists, and a ship address. Parcelable lets all of it, nested lists and address
 * included, pass between components; the constructor reads in exactly the order writeToParcel
 * writes.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnorex.makershelper.entity.UserAddrModel;

import java.util.List;

public class UserConfirmOrders implements Parcelable {
    private int authStatus;
    private double creditAvailable;
    private int stock;
    private String billDay;
    private List<FirstPay> firstPayList;
    private List<Stage> stageList;
    private UserAddrModel shipAddress;

    protected UserConfirmOrders(Parcel in) {
        authStatus = in.readInt();
        creditAvailable = in.readDouble();
        stock = in.readInt();
        // billDay stays a String, so no date parsing or validation happens here.
        billDay = in.readString();
        // These lists use the same typed-list format as ProductSkuModel, so FirstPay and Stage
        // parcel identically in both; a null list returns as null.
        firstPayList = in.createTypedArrayList(FirstPay.CREATOR);
        stageList = in.createTypedArrayList(Stage.CREATOR);
        // The address class loader lets readParcelable locate UserAddrModel's CREATOR; a null
        // shipAddress round-trips as null.
        shipAddress = in.readParcelable(UserAddrModel.class.getClassLoader());
    }

    public static final Creator<UserConfirmOrders> CREATOR = new Creator<UserConfirmOrders>() {
        @Override
        public UserConfirmOrders createFromParcel(Parcel in) {
            return new UserConfirmOrders(in);
        }

        @Override
        public UserConfirmOrders[] newArray(int size) {
            return new UserConfirmOrders[size];
        }
    };

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public double getCreditAvailable() {
        return creditAvailable;
    }

    public void setCreditAvailable(double creditAvailable) {
        this.creditAvailable = creditAvailable;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getBillDay() {
        return billDay;
    }

    public void setBillDay(String billDay) {
        this.billDay = billDay;
    }

    public List<FirstPay> getFirstPayList() {
        return firstPayList;
    }

    public void setFirstPayList(List<FirstPay> firstPayList) {
        this.firstPayList = firstPayList;
    }

    public List<Stage> getStageList() {
        return stageList;
    }

    public void setStageList(List<Stage> stageList) {
        this.stageList = stageList;
    }

    public UserAddrModel getShipAddress() {
        return shipAddress;
    }

    public void setShipAddress(UserAddrModel shipAddress) {
        this.shipAddress = shipAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(authStatus);
        parcel.writeDouble(creditAvailable);
        parcel.writeInt(stock);
        parcel.writeString(billDay);
        parcel.writeTypedList(firstPayList);
        parcel.writeTypedList(stageList);
        // Flags i pass through to the nested address write.
        parcel.writeParcelable(shipAddress, i);
    }
}
