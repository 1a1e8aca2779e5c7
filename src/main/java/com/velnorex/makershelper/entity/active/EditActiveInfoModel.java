/*
 * Holds every editable field of one activity as a mutable bean with a getter and setter per field
 * and no logic, so each value is whatever was last set. Times stay as strings, the fee is a
 * double, and the organizer and picture lists are kept as the caller's own list objects. No
 * parsing, range checks or copying happen here.
 */
package com.velnorex.makershelper.entity.active;

import java.util.List;

/**
 * activity/activityInfo 的返回: 编辑活动时的全部字段
 */
public class EditActiveInfoModel {

    /**
     * Plain int that reads 0 until set; nothing in this class maps its values to meanings.
     */
    private int actiStatus;
    private String bigPic;
    /**
     * Nested category object, null until setCategory is called.
     */
    private ActiveTypeModels category;
    private String name;
    private String summary;
    /**
     * Start, end and the registration deadline are kept as unparsed strings, so comparing,
     * ordering or formatting them is left to callers.
     */
    private String startTime;
    private String endTime;
    private String expirationTime; //报名截止
    private String place;
    private int type; //0 免费 1 收费
    /**
     * Stored as a double, a binary floating-point value. The free/paid flag in type is not
     * cross-checked against it, so a free activity can still carry a non-zero fee here.
     */
    private double entryFee;
    private String feeExplain;
    /**
     * Lower and upper participant limits are stored exactly as given, with no check that the lower
     * one does not exceed the upper one.
     */
    private int lowerLimit;
    private int upperLimit;
    /**
     * setOrganizers stores the list reference itself, so later changes to the caller's list show
     * through getOrganizers, and the reverse.
     */
    private List<Organizers> organizers;
    private String detail;
    /**
     * Picture address list held by reference like organizers; it is null, not empty, until set.
     */
    private List<String> detailPic;

    public int getActiStatus() {
        return actiStatus;
    }

    public void setActiStatus(int actiStatus) {
        this.actiStatus = actiStatus;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public ActiveTypeModels getCategory() {
        return category;
    }

    public void setCategory(ActiveTypeModels category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getEntryFee() {
        return entryFee;
    }

    public void setEntryFee(double entryFee) {
        this.entryFee = entryFee;
    }

    public String getFeeExplain() {
        return feeExplain;
    }

    public void setFeeExplain(String feeExplain) {
        this.feeExplain = feeExplain;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public List<Organizers> getOrganizers() {
        return organizers;
    }

    public void setOrganizers(List<Organizers> organizers) {
        this.organizers = organizers;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public List<String> getDetailPic() {
        return detailPic;
    }

    public void setDetailPic(List<String> detailPic) {
        this.detailPic = detailPic;
    }
}
