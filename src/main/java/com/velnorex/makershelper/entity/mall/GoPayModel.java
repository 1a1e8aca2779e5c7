/*
 * Bundles the data for starting a payment: user id, order type and id, first-pay, total and credit
 * amounts, a stage count, and a nested PayTradeOrder. Parcelable lets the whole bundle, nested
 * order included, travel in an Intent or Bundle; the constructor and writeToParcel must keep
 * identical field order. No amount is checked or derived from another here.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

public class GoPayModel implements Parcelable {
    private int uid;
    private int orderType;
    private long orderId;
    private double firstPayAmount;
    private double totalAmount;
    private int stageNum;
    private double creditPayAmount;
    private PayTradeOrder payTradeOrder;

    protected GoPayModel(Parcel in) {
        uid = in.readInt();
        orderType = in.readInt();
        // orderId is a long, so it needs readLong here and writeLong below; a readInt on one side
        // would consume only four of the eight bytes and misalign every later field.
        orderId = in.readLong();
        firstPayAmount = in.readDouble();
        totalAmount = in.readDouble();
        stageNum = in.readInt();
        creditPayAmount = in.readDouble();
        // readParcelable needs PayTradeOrder's class loader to find its CREATOR from the class
        // name written with the object; a null payTradeOrder is written as a null entry and read
        // back as null.
        payTradeOrder = in.readParcelable(PayTradeOrder.class.getClassLoader());
    }

    public static final Creator<GoPayModel> CREATOR = new Creator<GoPayModel>() {
        @Override
        public GoPayModel createFromParcel(Parcel in) {
            return new GoPayModel(in);
        }

        @Override
        public GoPayModel[] newArray(int size) {
            return new GoPayModel[size];
        }
    };

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getFirstPayAmount() {
        return firstPayAmount;
    }

    public void setFirstPayAmount(double FirstPayAmount) {
        this.firstPayAmount = FirstPayAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getStageNum() {
        return stageNum;
    }

    public void setStageNum(int stageNum) {
        this.stageNum = stageNum;
    }

    public double getCreditPayAmount() {
        return creditPayAmount;
    }

    public void setCreditPayAmount(double CreditPayAmount) {
        this.creditPayAmount = CreditPayAmount;
    }

    public PayTradeOrder getPayTradeOrder() {
        return payTradeOrder;
    }

    public void setPayTradeOrder(PayTradeOrder payTradeOrder) {
        this.payTradeOrder = payTradeOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(uid);
        parcel.writeInt(orderType);
        parcel.writeLong(orderId);
        parcel.writeDouble(firstPayAmount);
        parcel.writeDouble(totalAmount);
        parcel.writeInt(stageNum);
        parcel.writeDouble(creditPayAmount);
        // The flags value i is passed on so the nested order is written with the same flags as
        // this object.
        parcel.writeParcelable(payTradeOrder, i);
    }
}
