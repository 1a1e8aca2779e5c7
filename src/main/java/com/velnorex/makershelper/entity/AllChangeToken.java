/*
 * Holds three separate token strings, one for changing the mobile number, one for resetting the
 * trade password and one for resetting the login password, behind plain getters and setters.
 */
package com.velnorex.makershelper.entity;

public class AllChangeToken {

    /**
     * The three fields are independent: each starts null, and setting one never touches the
     * others.
     */
    private String updateMobileToken;  //修改手机token
    private String resetTradePwdToken; //重置交易密码token
    private String resetPwdToken;  //重置密码token

    public String getUpdateMobileToken() {
        return updateMobileToken;
    }

    public void setUpdateMobileToken(String updateMobileToken) {
        this.updateMobileToken = updateMobileToken;
    }

    public String getResetTradePwdToken() {
        return resetTradePwdToken;
    }

    public void setResetTradePwdToken(String resetTradePwdToken) {
        this.resetTradePwdToken = resetTradePwdToken;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public void setResetPwdToken(String resetPwdToken) {
        this.resetPwdToken = resetPwdToken;
    }
}
