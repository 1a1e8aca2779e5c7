/*
 * Groups the parts of one activity listing response: paging data, a list of activity entries and a
 * list of categories. Each part has its own getter and setter. The setters assign the given
 * reference as is, so the caller and this object share the same list instances.
 */
package com.velnorex.makershelper.entity.active;

import java.util.ArrayList;

public class ActiveResultModel {

    private PageModel page;
    private ArrayList<MTActiveListModel> activityList;
    private ArrayList<ActiveCategoryModel> categoryList;


        public PageModel getPage() {
        return page;
    }

    public void setPage(PageModel page) {
        this.page = page;
    }

    public ArrayList<MTActiveListModel> getActivityList() {
        return activityList;
    }

    public void setActivityList(ArrayList<MTActiveListModel> activityList) {
        this.activityList = activityList;
    }

    public ArrayList<ActiveCategoryModel> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<ActiveCategoryModel> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Joins each field into one debug string; a null field prints as null, and each list prints
     * through ArrayList.toString, so every element's own toString decides how entries look.
     */
    @Override
    public String toString() {
        return "ActiveResultModel{" +
                "page=" + page +
                ", activityList=" + activityList +
                ", categoryList=" + categoryList +
                '}';
    }
}
