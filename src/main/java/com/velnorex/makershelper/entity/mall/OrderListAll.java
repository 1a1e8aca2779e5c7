/*
 * Pairs a list of OrderListAttr rows with PageInfo paging data for an order listing, and declares
 * Parcelable with a CREATOR that builds instances through the Parcel constructor.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderListAll implements Parcelable {
    /**
     * Both fields start null and change only through setOrderList and setPage; getOrderList
     * returns the stored list itself.
     */
    private List<OrderListAttr> orderList;
    private PageInfo page;

    protected OrderListAll(Parcel in) {

    }

    public static final Creator<OrderListAll> CREATOR = new Creator<OrderListAll>() {
        @Override
        public OrderListAll createFromParcel(Parcel in) {
            return new OrderListAll(in);
        }

        @Override
        public OrderListAll[] newArray(int size) {
            return new OrderListAll[size];
        }
    };

    public List<OrderListAttr> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderListAttr> orderList) {
        this.orderList = orderList;
    }

    public PageInfo getPage() {
        return page;
    }

    public void setPage(PageInfo page) {
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
