/*
 * Carries a payment trade record: trade and reference ids, subject, amount, a currency string, and
 * a timeout and creation time as longs. It is Parcelable so it can ride inside GoPayModel, which
 * reads it with readParcelable; the constructor and writeToParcel must list the seven fields in
 * the same order.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

public class PayTradeOrder implements Parcelable {
    private long tradeOrderId;
    private long referId;
    private String subject;
    private double tradeAmount;
    private String tradeCurrency;
    private long payTimeOut;
    private long createTime;

    /**
     * Sequence is long, long, string, double, string, long, long; with four longs spread across
     * it, moving one would still parse but would swap values such as payTimeOut and createTime
     * without any error.
     */
    protected PayTradeOrder(Parcel in) {
        tradeOrderId = in.readLong();
        referId = in.readLong();
        subject = in.readString();
        tradeAmount = in.readDouble();
        // readString returns null when writeString was given null, so an absent subject or
        // currency survives the round trip as null.
        tradeCurrency = in.readString();
        payTimeOut = in.readLong();
        createTime = in.readLong();
    }

    public static final Creator<PayTradeOrder> CREATOR = new Creator<PayTradeOrder>() {
        @Override
        public PayTradeOrder createFromParcel(Parcel in) {
            return new PayTradeOrder(in);
        }

        @Override
        public PayTradeOrder[] newArray(int size) {
            return new PayTradeOrder[size];
        }
    };

    public long getTradeOrderId() {
        return tradeOrderId;
    }

    public void setTradeOrderId(long tradeOrderId) {
        this.tradeOrderId = tradeOrderId;
    }

    public long getReferId() {
        return referId;
    }

    public void setReferId(long referId) {
        this.referId = referId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public double getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(double tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public String getTradeCurrency() {
        return tradeCurrency;
    }

    public void setTradeCurrency(String tradeCurrency) {
        this.tradeCurrency = tradeCurrency;
    }

    public long getPayTimeOut() {
        return payTimeOut;
    }

    public void setPayTimeOut(long payTimeOut) {
        this.payTimeOut = payTimeOut;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(tradeOrderId);
        parcel.writeLong(referId);
        parcel.writeString(subject);
        parcel.writeDouble(tradeAmount);
        parcel.writeString(tradeCurrency);
        parcel.writeLong(payTimeOut);
        parcel.writeLong(createTime);
    }
}
