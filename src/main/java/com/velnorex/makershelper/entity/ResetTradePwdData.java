/*
 * Holds only the reset trade password token, a single string that stays null until set.
 */
package com.velnorex.makershelper.entity;

public class ResetTradePwdData {

    private String resetTradePwdToken;

    public String getResetTradePwdToken() {
        return resetTradePwdToken;
    }

    public void setResetTradePwdToken(String resetTradePwdToken) {
        this.resetTradePwdToken = resetTradePwdToken;
    }
}
