package com.velnorex.makershelper.entity.product;

/**
 * 产品详细信息
 */
public class MTProductModel {
}
