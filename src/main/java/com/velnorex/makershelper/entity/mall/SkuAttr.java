/*
 * Holds one SKU attribute: an id, a name and a list of SkuAttrValue entries. It has only getters,
 * so deserialisation sets its fields.
 */
package com.velnorex.makershelper.entity.mall;

import java.util.List;

public class SkuAttr {
    private int skuAttrId;
    private String skuAttrName;
    private List<SkuAttrValue> skuAttrValueList;

    public int getSkuAttrId() {
        return skuAttrId;
    }

    public String getSkuAttrName() {
        return skuAttrName;
    }

    public List<SkuAttrValue> getSkuAttrValueList() {
        return skuAttrValueList;
    }
}
