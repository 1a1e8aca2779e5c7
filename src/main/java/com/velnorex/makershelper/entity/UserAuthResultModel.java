package com.velnorex.makershelper.entity;

/**
 * Reply of auth/getAuth: authStatus and the review remark.
 */
public class UserAuthResultModel {
    private int authStatus;
    private String result;

    public int getAuthStatus() {
        return authStatus;
    }

    public String getResult() {
        return result;
    }
}
