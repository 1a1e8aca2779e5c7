/*
 * Wraps a single Model value under the field name ACT.
 */
package com.velnorex.makershelper.entity.active;

public class QrModel {

    private Model ACT;

    public Model getACT() {
        return ACT;
    }

    public void setACT(Model ACT) {
        this.ACT = ACT;
    }

}
