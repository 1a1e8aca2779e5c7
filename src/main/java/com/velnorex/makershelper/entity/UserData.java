/*
 * Login or registration reply that groups the token pair, the user record and a register token,
 * all read-only.
 */
package com.velnorex.makershelper.entity;

public class UserData {
    private Token token;
    private User user;
    private String registerToken;

    public Token getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public String getRegisterToken() {
        return registerToken;
    }

    /**
     * Adds nothing to TokenModel; it only gives the token its own nested type here.
     */
    public static class Token extends TokenModel {
    }

    /**
     * Account summary whose status values, such as authStatus and authStep, are raw ints.
     */
    public static class User {
        private int uid;
        private int whiteType;
        private String mobile;
        private int authStatus;
        private int authStep;

        public int getUid() {
            return uid;
        }

        public int getWhiteType() {
            return whiteType;
        }

        public String getMobile() {
            return mobile;
        }

        public int getAuthStatus() {
            return authStatus;
        }

        public int getAuthStep() {
            return authStep;
        }
    }
}
