/*
 * Describes one order row for display: id, times kept as preformatted strings, amounts, type,
 * status, product name, image, SKU attribute values and a StageInfo. It is a plain bean with no
 * Parcelable support, no parsing and no checks; the public status constants give names to integer
 * orderStatus values.
 */
package com.velnorex.makershelper.entity.mall;

public class OrderListAttr {
    /**
     * The codes are not contiguous (0, 1, 5, then 9 to 12), so they cannot serve as array indexes
     * or be range-checked by simple bounds; STATUS_ALL, 0, is also what an unset orderStatus reads
     * as.
     */
    public static final int STATUS_ALL = 0;
    public static final int STATUS_WAIT_PAY = 1;
    public static final int STATUS_WAIT_PRODUCT = 5;
    public static final int STATUS_REPAYING = 9;
    public static final int STATUS_DONE = 10;
    public static final int STATUS_TIMEOUT = 11;
    public static final int STATUS_CANCEL = 12;

    private long orderId;
    private String closeTimeStr;
    private String orderSubmitTime;
    private double totalAmount;
    private int orderType;
    private String productCoverImage;
    private int orderStatus;
    private double productSkuPrice;
    private String productName;
    private String[] proSkuAttrValList;
    private StageInfo stageInfo;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getCloseTimeStr() {
        return closeTimeStr;
    }

    public void setCloseTimeStr(String closeTimeStr) {
        this.closeTimeStr = closeTimeStr;
    }

    public String getOrderSubmitTime() {
        return orderSubmitTime;
    }

    public void setOrderSubmitTime(String orderSubmitTime) {
        this.orderSubmitTime = orderSubmitTime;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getProductCoverImage() {
        return productCoverImage;
    }

    public void setProductCoverImage(String productCoverImage) {
        this.productCoverImage = productCoverImage;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getProductSkuPrice() {
        return productSkuPrice;
    }

    public void setProductSkuPrice(double productSkuPrice) {
        this.productSkuPrice = productSkuPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * The accessor is named ProSkuAttrList though the field is proSkuAttrValList, so bean-property
     * tools see proSkuAttrList while field-based binding sees proSkuAttrValList; the array is
     * returned and stored by reference, not copied.
     */
    public String[] getProSkuAttrList() {
        return proSkuAttrValList;
    }

    public void setProSkuAttrList(String[] proSkuAttrValList) {
        this.proSkuAttrValList = proSkuAttrValList;
    }

    public StageInfo getStageInfo() {
        return stageInfo;
    }

    public void setStageInfo(StageInfo stageInfo) {
        this.stageInfo = stageInfo;
    }
}
