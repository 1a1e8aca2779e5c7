/*
 * Plain mutable holder of two amounts and a stage count, used as the stageInfo of each
 * OrderListAttr; nothing is validated or derived, and every field reads 0 until set.
 */
package com.velnorex.makershelper.entity.mall;

public class StageInfo{
    private double monthPayAmount;
    private double firstPayAmount;
    private int stageNum;

    public double getMonthPayAmount() {
        return monthPayAmount;
    }

    public void setMonthPayAmount(double monthPayAmount) {
        this.monthPayAmount = monthPayAmount;
    }

    public double getFirstPayAmount() {
        return firstPayAmount;
    }

    public void setFirstPayAmount(double firstPayAmount) {
        this.firstPayAmount = firstPayAmount;
    }

    public int getStageNum() {
        return stageNum;
    }

    public void setStageNum(int stageNum) {
        this.stageNum = stageNum;
    }
}
