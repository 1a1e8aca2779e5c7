/*
 * Read-only holder of a numeric order id as a long; reads 0 when unfilled.
 */
package com.velnorex.makershelper.entity.mall;

public class OrderIdModel {
    private long orderId;

    public long getOrderId() {
        return orderId;
    }
}
