/*
 * Read-only paging pair of current page and page count, both 0 until filled.
 */
package com.velnorex.makershelper.entity.mall;

public class PageInfo {
    private int currentPage;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
