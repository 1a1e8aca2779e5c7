/*
 * Holds a page of collected items: a CollectList list paired with PageInfo paging data, both
 * filled by deserialisation.
 */
package com.velnorex.makershelper.entity.mycenter;

import com.velnorex.makershelper.entity.mall.PageInfo;

import java.util.List;

public class CollectmModel {
    private List<CollectList> collectList;
    private PageInfo page;

    public List<CollectList> getCollectList() {
        return collectList;
    }

    public PageInfo getPage() {
        return page;
    }
}
