/*
 * Holds one bill summary: the amount and the last pay day as strings kept exactly as received,
 * with no parsing, and an int count of overdue days that is 0 until set.
 */
package com.velnorex.makershelper.entity;

public class BillInfo {
    private String billAmount;
    private String lastPayDay;
    private int overdueDaySum;

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getLastPayDay() {
        return lastPayDay;
    }

    public void setLastPayDay(String lastPayDay) {
        this.lastPayDay = lastPayDay;
    }

    public int getOverdueDaySum() {
        return overdueDaySum;
    }

    public void setOverdueDaySum(int overdueDaySum) {
        this.overdueDaySum = overdueDaySum;
    }
}
