/*
 * Describes one followed user as listed for the user uid: the followed user's id, name, photo,
 * class, major, department and sex. The nested AttentionList pairs a page of these entries with
 * PageModel paging data, which is why PageModel is imported from the active package. Neither type
 * computes anything; every accessor only reads or assigns a field.
 */
package com.velnorex.makershelper.entity.attention;

import com.velnorex.makershelper.entity.active.PageModel;

import java.util.List;

public class MTMyAttentionModel {

    /**
     * uid and attentionUserId are two separate ints; nothing here checks that they differ or that
     * either is set, and both read 0 by default.
     */
    private int uid;
    private int attentionUserId;
    private String attentionUserName;
    private String attentionUserPhoto;
    private String className;
    private String majorName;
    private String department;
    /**
     * Kept as a bare int; the code gives no meaning to particular values and it reads 0 until set.
     */
    private int sex;

    public int getAttentionUserId() {
        return attentionUserId;
    }

    public void setAttentionUserId(int attentionUserId) {
        this.attentionUserId = attentionUserId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAttentionUserName() {
        return attentionUserName;
    }

    public void setAttentionUserName(String attentionUserName) {
        this.attentionUserName = attentionUserName;
    }

    public String getAttentionUserPhoto() {
        return attentionUserPhoto;
    }

    public void setAttentionUserPhoto(String attentionUserPhoto) {
        this.attentionUserPhoto = attentionUserPhoto;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Static nested, so it can be created without an outer MTMyAttentionModel; one instance holds
     * the paging block and the entry list for one response.
     */
    public static class AttentionList {

        private PageModel page;
        /**
         * Typed as List, so any List implementation can be assigned; the setter keeps the given
         * reference, and the list is null until set.
         */
        private List<MTMyAttentionModel> userAttentionVoList;

        public List<MTMyAttentionModel> getUserAttentionVoList() {
            return userAttentionVoList;
        }

        public void setUserAttentionVoList(List<MTMyAttentionModel> userAttentionVoList) {
            this.userAttentionVoList = userAttentionVoList;
        }

        public PageModel getPage() {
            return page;
        }

        public void setPage(PageModel page) {
            this.page = page;
        }

    }

}
