/*
 * Holds the link between a local int uid and an Alipay account, whose user id, account and name
 * are kept as strings. Every field has a getter and setter that assign or return it without any
 * checks.
 */
package com.velnorex.makershelper.entity.alipay;

public class MTAliPayBindUserModel {

    /**
     * An int, so it reads 0 until set; the Alipay fields stay null until set.
     */
    private int uid;
    private String alipayUserId;
    private String alipayUserAccount;
    private String alipayUserName;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAlipayUserId() {
        return alipayUserId;
    }

    public void setAlipayUserId(String alipayUserId) {
        this.alipayUserId = alipayUserId;
    }

    public String getAlipayUserAccount() {
        return alipayUserAccount;
    }

    public void setAlipayUserAccount(String alipayUserAccount) {
        this.alipayUserAccount = alipayUserAccount;
    }

    public String getAlipayUserName() {
        return alipayUserName;
    }

    public void setAlipayUserName(String alipayUserName) {
        this.alipayUserName = alipayUserName;
    }
}
