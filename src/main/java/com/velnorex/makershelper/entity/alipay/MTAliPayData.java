package com.velnorex.makershelper.entity.alipay;

/**
 * Parsed from the whole reply (isList=true): data is the signed order string / auth info.
 */
public class MTAliPayData {
    private String data;

    public String getData() {
        return data;
    }
}
