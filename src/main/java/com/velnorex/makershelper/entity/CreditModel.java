/*
 * Holds a credit summary: the available and total credit as ready-made strings, four int status
 * values, and a promotion level with its result text. Every member is a plain field behind a
 * getter and setter, with no checks or derived values, and the strings are never parsed here.
 */
package com.velnorex.makershelper.entity;

public class CreditModel {
    private String creditAvailableStr;
    private String creditTotalStr;
    /**
     * bankStatus, contactsStatus, infoStatus and emailStatus are separate ints; each is 0 until
     * set, and the class gives no meaning to any value.
     */
    private int bankStatus;
    private int contactsStatus;
    private int infoStatus;
    private int emailStatus;
    /**
     * promoteLevel and promoteResult are set independently, so one may be filled while the other
     * stays 0 or null.
     */
    private int promoteLevel;
    private String promoteResult;

    public String getCreditAvailableStr() {
        return creditAvailableStr;
    }

    public void setCreditAvailableStr(String creditAvailableStr) {
        this.creditAvailableStr = creditAvailableStr;
    }

    public String getCreditTotalStr() {
        return creditTotalStr;
    }

    public void setCreditTotalStr(String creditTotalStr) {
        this.creditTotalStr = creditTotalStr;
    }

    public int getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(int bankStatus) {
        this.bankStatus = bankStatus;
    }

    public int getContactsStatus() {
        return contactsStatus;
    }

    public void setContactsStatus(int contactsStatus) {
        this.contactsStatus = contactsStatus;
    }

    public int getInfoStatus() {
        return infoStatus;
    }

    public void setInfoStatus(int infoStatus) {
        this.infoStatus = infoStatus;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public int getPromoteLevel() {
        return promoteLevel;
    }

    public void setPromoteLevel(int promoteLevel) {
        this.promoteLevel = promoteLevel;
    }

    public String getPromoteResult() {
        return promoteResult;
    }

    public void setPromoteResult(String promoteResult) {
        this.promoteResult = promoteResult;
    }
}
