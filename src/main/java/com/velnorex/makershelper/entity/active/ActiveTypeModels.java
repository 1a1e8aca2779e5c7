/*
 * Plain id and name pair with getters and setters. ActiveTypes wraps a list of these pairs under
 * data, so a whole reply can be parsed at once.
 */
package com.velnorex.makershelper.entity.active;

import java.util.List;

/**
 * 活动类型 (分类)
 */
public class ActiveTypeModels {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * activity/categoryList 的整个返回 (isList)
     */
    public static class ActiveTypes {

        /**
         * The setter swaps in the given list reference; it does not copy it.
         */
        private List<ActiveTypeModels> data;

        public List<ActiveTypeModels> getData() {
            return data;
        }

        public void setData(List<ActiveTypeModels> data) {
            this.data = data;
        }
    }
}
