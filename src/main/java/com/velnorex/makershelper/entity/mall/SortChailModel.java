/*
 * Holds a read-only child category with an id, a name and an icon string. It has no setters, so
 * deserialisation fills it.
 */
package com.velnorex.makershelper.entity.mall;

public class SortChailModel {
    private int categoryId;
    private String name;
    private String icon;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
