/*
 * Holds a region entry with a numeric id, a string code, a name and an int level. RegionList wraps
 * a data list of these entries.
 */
package com.velnorex.makershelper.entity.province;

import java.util.List;

public class ProvinceModel {
    private int id;
    private String code;
    private String name;
    private int level;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public static class RegionList {
        private List<ProvinceModel> data;

        public List<ProvinceModel> getData() {
            return data;
        }
    }
}
