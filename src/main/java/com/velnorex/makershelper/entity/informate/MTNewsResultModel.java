/*
 * One page of news: the item list and the paging info that comes with it.
 */
package com.velnorex.makershelper.entity.informate;

import com.velnorex.makershelper.entity.active.PageModel;
import java.util.ArrayList;

/**
 * news/newsList 的返回
 */
public class MTNewsResultModel {

    /**
     * Declared as ArrayList rather than List and returned by reference, so callers share the same
     * mutable list.
     */
    private ArrayList<MTNewsModel> newsList;
    private PageModel page;

    public ArrayList<MTNewsModel> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<MTNewsModel> newsList) {
        this.newsList = newsList;
    }

    public PageModel getPage() {
        return page;
    }

    public void setPage(PageModel page) {
        this.page = page;
    }
}
