/*
 * Read-only summary of a related product: id, name, image address and price as a double, each 0 or
 * null until filled.
 */
package com.velnorex.makershelper.entity.mall;

public class ProductLikeModel {
    private int proId;
    private String proName;
    private String proImage;
    private double price;

    public int getProId() {
        return proId;
    }

    public String getProName() {
        return proName;
    }

    public String getProImage() {
        return proImage;
    }

    public double getPrice() {
        return price;
    }
}
