/*
 * Holds a dictionary entry of key, order and value strings. dictOrder can be set but has no
 * getter, so only dictKey and dictValue are read back.
 */
package com.velnorex.makershelper.entity.school;

public class EntranceTimeModel {
    private String dictKey;
    private String dictOrder;
    private String dictValue;

    public String getDictKey() {
        return dictKey;
    }

    public void setDictKey(String dictKey) {
        this.dictKey = dictKey;
    }

    public void setDictOrder(String dictOrder) {
        this.dictOrder = dictOrder;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
}
