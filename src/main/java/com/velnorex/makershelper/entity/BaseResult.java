package com.velnorex.makershelper.entity;

import com.google.gson.JsonElement;

/**
 * The {code, msg, data} envelope of every server reply. data stays a raw JsonElement; callers
 * parse it into their own model.
 */
public class BaseResult {
    private String code;
    private String msg;
    private JsonElement data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
