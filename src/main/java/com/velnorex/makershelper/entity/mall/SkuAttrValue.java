/*
 * Links one SKU attribute value, by id and text, to the ids of the SKUs that carry it;
 * getSkuIdList returns the stored list, so edits through it change this object.
 */
package com.velnorex.makershelper.entity.mall;

import java.util.List;

public class SkuAttrValue {
    private int skuAttrValueId;
    private String skuAttrValue;
    private List<Integer> skuIdList;

    public int getSkuAttrValueId() {
        return skuAttrValueId;
    }

    public void setSkuAttrValueId(int skuAttrValueId) {
        this.skuAttrValueId = skuAttrValueId;
    }

    public String getSkuAttrValue() {
        return skuAttrValue;
    }

    public void setSkuAttrValue(String skuAttrValue) {
        this.skuAttrValue = skuAttrValue;
    }

    public List<Integer> getSkuIdList() {
        return skuIdList;
    }

    public void setSkuIdList(List<Integer> skuIdList) {
        this.skuIdList = skuIdList;
    }
}
