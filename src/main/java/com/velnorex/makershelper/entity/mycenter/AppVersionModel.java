/*
 * Holds a read-only version-check reply: the int fields code and status, content text and a url
 * string.
 */
package com.velnorex.makershelper.entity.mycenter;

public class AppVersionModel {
    private int code;
    private int status;
    private String content;
    private String url;

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
