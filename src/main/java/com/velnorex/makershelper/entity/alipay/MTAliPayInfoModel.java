/*
 * Read-only bean whose snake_case field names mirror payment request keys: app_id, method,
 * charset, sign_type, timestamp, version, sign and biz_content. It has getters only, so every
 * field keeps its Java default unless filled without a method call.
 */
package com.velnorex.makershelper.entity.alipay;

public class MTAliPayInfoModel {
    private String app_id;
    /**
     * Declared as Object, so its runtime shape depends on what fills it. Check the type before
     * casting.
     */
    private Object biz_content;
    private String charset;
    private String method;
    private String sign_type;
    private String timestamp;
    private String version;
    private String sign;

    public String getApp_id() {
        return app_id;
    }

    public Object getBiz_content() {
        return biz_content;
    }

    public String getCharset() {
        return charset;
    }

    public String getMethod() {
        return method;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public String getSign() {
        return sign;
    }
}
