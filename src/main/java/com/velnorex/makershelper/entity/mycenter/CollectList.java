/*
 * Holds one entry of the collection list: an object id, a name, a SKU image, and price-related
 * values. All of those values are strings, including maxStageNum, so any arithmetic on them needs
 * parsing first.
 */
package com.velnorex.makershelper.entity.mycenter;

public class CollectList {
    private int objId;
    private String objName;
    private String skuImg;
    private String minStageAmountStr;
    private String maxStageNum;
    private String price;
    private String originPrice;

    public int getObjId() {
        return objId;
    }

    public String getObjName() {
        return objName;
    }

    public String getSkuImg() {
        return skuImg;
    }

    public String getMinStageAmountStr() {
        return minStageAmountStr;
    }

    public String getMaxStageNum() {
        return maxStageNum;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }
}
