/*
 * A named record with a remark, a creation date, fields x and y, and a list of ItemData.
 */
package com.velnorex.makershelper.entity;

import java.util.ArrayList;

public class Data {
    public String thingName;
    public String thingRemark;
    public String createDate;
    public String x;
    public String y;
    public ArrayList<ItemData> itemData;
}
