/*
 * Holds a register token, a reset password token and a UserData object; each is set and read on
 * its own and is null until set, and nothing here requires them to be present together.
 */
package com.velnorex.makershelper.entity;

public class RegisterTokenData {
    private String registerToken;
    private String resetPassWordToken;
    private UserData user;

    public String getRegisterToken() {
        return registerToken;
    }

    public void setRegisterToken(String registerToken) {
        this.registerToken = registerToken;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public String getResetPassWordToken() {
        return resetPassWordToken;
    }

    public void setResetPassWordToken(String resetPassWordToken) {
        this.resetPassWordToken = resetPassWordToken;
    }
}
