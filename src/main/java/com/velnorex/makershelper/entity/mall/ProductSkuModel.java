/*
 * Describes one purchasable SKU of a product: prices, stock, image, selected spec text, region
 * code, and the payment and delivery option lists that go with it. Parcelable support carries
 * these across components, with each nested list serialized by its element type's own CREATOR and
 * writeToParcel. The constructor and writeToParcel walk the same fields in the same order, so the
 * two must change together. Values such as minFirstPay and minMonthPay are stored as given, never
 * computed here from firstPayList or stageList.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class ProductSkuModel implements Parcelable {
    private int id;
    private double price;
    private double originPrice;
    private Map<String, Integer> attrValueMap;
    private List<FirstPay> firstPayList;
    private List<Stage> stageList;
    private List<Dictionary> deliverWaysDataList;
    private double minFirstPay;
    private double minMonthPay;
    private String image;
    private int stock;
    private String selectedSpecString;
    private String selectedSpecFullString;
    private String productName;
    private String regionCode;

    protected ProductSkuModel(Parcel in) {
        id = in.readInt();
        price = in.readDouble();
        originPrice = in.readDouble();
        // createTypedArrayList reads a count and then builds each element with the given CREATOR;
        // a list written as null comes back null, and an empty list comes back as an empty
        // ArrayList, so callers must handle both.
        firstPayList = in.createTypedArrayList(FirstPay.CREATOR);
        stageList = in.createTypedArrayList(Stage.CREATOR);
        // Dictionary is not imported, so it resolves to the class of that name in this package,
        // which must expose a CREATOR; it is not java.util.Dictionary.
        deliverWaysDataList = in.createTypedArrayList(Dictionary.CREATOR);
        minFirstPay = in.readDouble();
        minMonthPay = in.readDouble();
        image = in.readString();
        // stock is a plain int with no bound enforced here, so any value supplied, zero or
        // negative included, is kept as is.
        stock = in.readInt();
        selectedSpecString = in.readString();
        selectedSpecFullString = in.readString();
        productName = in.readString();
        regionCode = in.readString();
    }

    public static final Creator<ProductSkuModel> CREATOR = new Creator<ProductSkuModel>() {
        @Override
        public ProductSkuModel createFromParcel(Parcel in) {
            return new ProductSkuModel(in);
        }

        @Override
        public ProductSkuModel[] newArray(int size) {
            return new ProductSkuModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(double originPrice) {
        this.originPrice = originPrice;
    }

    public Map<String, Integer> getAttrValueMap() {
        return attrValueMap;
    }

    public void setAttrValueMap(Map<String, Integer> attrValueMap) {
        this.attrValueMap = attrValueMap;
    }

    /**
     * Returns the stored list itself, so adding or removing options through it changes this SKU.
     */
    public List<FirstPay> getFirstPayList() {
        return firstPayList;
    }

    public void setFirstPayList(List<FirstPay> firstPayList) {
        this.firstPayList = firstPayList;
    }

    public List<Stage> getStageList() {
        return stageList;
    }

    public void setStageList(List<Stage> stageList) {
        this.stageList = stageList;
    }

    public List<Dictionary> getDeliverWaysDataList() {
        return deliverWaysDataList;
    }

    public void setDeliverWaysDataList(List<Dictionary> deliverWaysDataList) {
        this.deliverWaysDataList = deliverWaysDataList;
    }

    public double getMinFirstPay() {
        return minFirstPay;
    }

    public void setMinFirstPay(double minFirstPay) {
        this.minFirstPay = minFirstPay;
    }

    public double getMinMonthPay() {
        return minMonthPay;
    }

    public void setMinMonthPay(double minMonthPay) {
        this.minMonthPay = minMonthPay;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getSelectedSpecString() {
        return selectedSpecString;
    }

    public void setSelectedSpecString(String selectedSpecString) {
        this.selectedSpecString = selectedSpecString;
    }

    public String getSelectedSpecFullString() {
        return selectedSpecFullString;
    }

    public void setSelectedSpecFullString(String selectedSpecFullString) {
        this.selectedSpecFullString = selectedSpecFullString;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeDouble(price);
        parcel.writeDouble(originPrice);
        // writeTypedList writes the list size and then each element through its own writeToParcel,
        // or a marker for a null list, which is what createTypedArrayList in the constructor
        // expects at the same position.
        parcel.writeTypedList(firstPayList);
        parcel.writeTypedList(stageList);
        parcel.writeTypedList(deliverWaysDataList);
        parcel.writeDouble(minFirstPay);
        parcel.writeDouble(minMonthPay);
        parcel.writeString(image);
        parcel.writeInt(stock);
        parcel.writeString(selectedSpecString);
        parcel.writeString(selectedSpecFullString);
        parcel.writeString(productName);
        parcel.writeString(regionCode);
    }
}
