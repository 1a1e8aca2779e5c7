/*
 * Read-only result flag of a payment query; an unfilled instance reads false.
 */
package com.velnorex.makershelper.entity.alipay;

public class MTQueryPayModel {
    private boolean tradeSuccess;

    public boolean isTradeSuccess() {
        return tradeSuccess;
    }
}
