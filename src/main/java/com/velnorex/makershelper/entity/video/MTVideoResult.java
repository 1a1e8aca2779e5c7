/*
 * Carries one page of a video listing: the categories, the paging information and that page's
 * videos. Fields are set and read only through plain accessors with no checks, and lists that were
 * never set are null, not empty.
 */
package com.velnorex.makershelper.entity.video;

import com.velnorex.makershelper.entity.active.ActiveTypeModels;
import com.velnorex.makershelper.entity.active.PageModel;

import java.util.List;

public class MTVideoResult {
    private List<ActiveTypeModels> categoryList;//目录
    private PageModel page;//分页信息
    private List<MTVideoModel> videoList;//视频信息

    public List<ActiveTypeModels> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<ActiveTypeModels> categoryList) {
        this.categoryList = categoryList;
    }

    public PageModel getPage() {
        return page;
    }

    public void setPage(PageModel page) {
        this.page = page;
    }

    public List<MTVideoModel> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<MTVideoModel> videoList) {
        this.videoList = videoList;
    }
}
