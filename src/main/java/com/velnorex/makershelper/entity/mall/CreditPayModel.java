package com.velnorex.makershelper.entity.mall;

/**
 * Reply of pay/credit. finish is false when a cash part is left to pay.
 */
public class CreditPayModel {
    private boolean finish;

    public boolean isFinish() {
        return finish;
    }
}
