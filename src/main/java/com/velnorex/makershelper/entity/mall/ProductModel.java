/*
 * Read-only product detail built around one skuId: name, summary, proFromValue, two image lists,
 * attribute list and related products as ProductLikeModel entries. It has no setters, so fields
 * keep their defaults unless filled without a method call.
 */
package com.velnorex.makershelper.entity.mall;

import java.util.List;

public class ProductModel {
    private int skuId;
    private String proName;
    private String proSummary;
    private String proFromValue;
    private List<String> proImages;
    private List<String> serviceImages;
    /**
     * Each list getter returns the stored reference, which is null, not empty, until filled.
     */
    private List<SkuAttr> skuAttrList;
    private List<ProductLikeModel> productLikeList;

    public int getSkuId() {
        return skuId;
    }

    public String getProName() {
        return proName;
    }

    public String getProSummary() {
        return proSummary;
    }

    public String getProFromValue() {
        return proFromValue;
    }

    public List<String> getProImages() {
        return proImages;
    }

    public List<String> getServiceImages() {
        return serviceImages;
    }

    public List<SkuAttr> getSkuAttrList() {
        return skuAttrList;
    }

    public List<ProductLikeModel> getProductLikeList() {
        return productLikeList;
    }
}
