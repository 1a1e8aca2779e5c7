package com.velnorex.makershelper.entity.active;

/**
 * 分页信息 (page)
 */
public class PageModel {

    private int currentPage; //当前页
    private int totalPage; //总页数
    private int totalResult; //总条数

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalResult() {
        return totalResult;
    }

    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }
}
