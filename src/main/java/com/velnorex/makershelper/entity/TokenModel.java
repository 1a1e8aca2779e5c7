/*
 * Read-only pair of access and refresh token strings; nothing in this class sets them.
 */
package com.velnorex.makershelper.entity;

public class TokenModel {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
