/*
 * Read-only holder of one trade order id string, null until filled.
 */
package com.velnorex.makershelper.entity.alipay;

public class MTAliPayModel {
    private String tradeOrderId;

    public String getTradeOrderId() {
        return tradeOrderId;
    }
}
