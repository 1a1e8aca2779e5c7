/*
 * Holds three order counts as plain ints; each is 0 until set, and nothing links or limits them,
 * so negative values are stored as given.
 */
package com.velnorex.makershelper.entity;

public class OrderNum {
    private int waitPay;  //待支付
    private int paying;  //待生成
    private int waitProduct;  //待生产

    public int getWaitPay() {
        return waitPay;
    }

    public void setWaitPay(int waitPay) {
        this.waitPay = waitPay;
    }

    public int getPaying() {
        return paying;
    }

    public void setPaying(int paying) {
        this.paying = paying;
    }

    public int getWaitProduct() {
        return waitProduct;
    }

    public void setWaitProduct(int waitProduct) {
        this.waitProduct = waitProduct;
    }
}
