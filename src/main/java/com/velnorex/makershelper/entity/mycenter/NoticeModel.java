/*
 * Holds a notice group: a type string, an icon and an ArrayList of DetailList items. NoticeList
 * wraps a data list of these groups.
 */
package com.velnorex.makershelper.entity.mycenter;

import java.util.ArrayList;
import java.util.List;

public class NoticeModel {
    private String type;
    private String icon;
    private ArrayList<DetailList> list;

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DetailList> getList() {
        return list;
    }

    public static class NoticeList {
        private List<NoticeModel> data;

        public List<NoticeModel> getData() {
            return data;
        }
    }
}
