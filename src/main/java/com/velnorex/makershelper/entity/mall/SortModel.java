/*
 * Holds a top-level category with a name, an icon and a list of SortChailModel children. The
 * nested SortList wraps a data array of these categories.
 */
package com.velnorex.makershelper.entity.mall;

import java.util.List;

public class SortModel {
    private String name;
    private String icon;
    private List<SortChailModel> childList;

    public SortModel() {
    }

    /**
     * Sets only the name and icon, so childList stays null until something else fills it.
     */
    public SortModel(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<SortChailModel> getChildList() {
        return childList;
    }

    public static class SortList {
        private List<SortModel> data;

        public List<SortModel> getData() {
            return data;
        }
    }
}
