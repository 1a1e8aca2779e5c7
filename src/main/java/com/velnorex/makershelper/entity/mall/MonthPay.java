/*
 * Holds one monthly payment breakdown keyed by firstPayId: the monthly amount plus principal and
 * service parts, stored as given with no arithmetic, so monthPay is never recomputed from the
 * other two. Parcelable support copies all four fields through the CREATOR.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

public class MonthPay implements Parcelable {
    private int firstPayId;
    private double monthPay;
    private double principal;
    private double service;

    /**
     * Order is int, then three doubles, matching writeToParcel; because the doubles share one
     * type, swapping two of them would raise no error but would silently exchange, say, principal
     * and service.
     */
    protected MonthPay(Parcel in) {
        firstPayId = in.readInt();
        monthPay = in.readDouble();
        principal = in.readDouble();
        service = in.readDouble();
    }

    public static final Creator<MonthPay> CREATOR = new Creator<MonthPay>() {
        @Override
        public MonthPay createFromParcel(Parcel in) {
            return new MonthPay(in);
        }

        @Override
        public MonthPay[] newArray(int size) {
            return new MonthPay[size];
        }
    };

    public int getFirstPayId() {
        return firstPayId;
    }

    public void setFirstPayId(int firstPayId) {
        this.firstPayId = firstPayId;
    }

    public double getMonthPay() {
        return monthPay;
    }

    public void setMonthPay(double monthPay) {
        this.monthPay = monthPay;
    }

    public double getPrincipal() {
        return principal;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public double getService() {
        return service;
    }

    public void setService(double service) {
        this.service = service;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(firstPayId);
        parcel.writeDouble(monthPay);
        parcel.writeDouble(principal);
        parcel.writeDouble(service);
    }
}
