/*
 * Read-only bank card record: id, card number and bank name have getters but no setters.
 */
package com.velnorex.makershelper.entity;

public class BankCard {
    private int bankCardId;
    private String bankCardNo;
    private String bankName;

    public int getBankCardId() {
        return bankCardId;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankName() {
        return bankName;
    }
}
