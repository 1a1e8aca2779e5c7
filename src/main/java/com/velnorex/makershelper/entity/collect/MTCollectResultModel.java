/*
 * Holds one page of collected items, split into four separately typed lists (news, video,
 * activity, product) alongside a PageModel for paging. Every field starts null and is set through
 * its setter; getters hand back the stored list objects themselves, so changes made through them
 * show up here.
 */
package com.velnorex.makershelper.entity.collect;

import com.velnorex.makershelper.entity.active.MTActiveListModel;
import com.velnorex.makershelper.entity.active.PageModel;
import com.velnorex.makershelper.entity.informate.MTNewsModel;
import com.velnorex.makershelper.entity.mycenter.CollectList;
import com.velnorex.makershelper.entity.video.MTVideoModel;

import java.util.ArrayList;

public class MTCollectResultModel {
    private PageModel page;
    private ArrayList<MTNewsModel> newsList;
    private ArrayList<MTVideoModel> videoList;
    private ArrayList<MTActiveListModel> activityList;
    /**
     * Product entries are CollectList objects from the mycenter package, while the other three
     * lists hold MT-prefixed models from their own packages.
     */
    private ArrayList<CollectList> productList;

    public PageModel getPage() {
        return page;
    }

    public void setPage(PageModel page) {
        this.page = page;
    }

    public ArrayList<MTNewsModel> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<MTNewsModel> newsList) {
        this.newsList = newsList;
    }

    public ArrayList<MTVideoModel> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<MTVideoModel> videoList) {
        this.videoList = videoList;
    }

    public ArrayList<MTActiveListModel> getActivityList() {
        return activityList;
    }

    public void setActivityList(ArrayList<MTActiveListModel> activityList) {
        this.activityList = activityList;
    }

    public ArrayList<CollectList> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<CollectList> productList) {
        this.productList = productList;
    }
}
