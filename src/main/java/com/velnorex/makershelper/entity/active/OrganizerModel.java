/*
 * A single node of the school, department, major, class and student tree. It links to its parent
 * only through parentId, so whoever holds the nodes builds the tree. Student-level fields such as
 * photo, uid, sex and clazzId sit beside the group-level count. Any field not supplied keeps its
 * default of 0 or null.
 */
package com.velnorex.makershelper.entity.active;

/**
 * 学校/院系/专业/班级/学生树的一个节点
 */
public class OrganizerModel {

    private int id;
    private String name;
    private int count; //下属人数
    /**
     * Only the upward link is stored; this class keeps no list of children.
     */
    private int parentId;
    private String photo;
    private int uid;
    private int sex;
    private int clazzId;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getClazzId() {
        return clazzId;
    }

    public void setClazzId(int clazzId) {
        this.clazzId = clazzId;
    }
}
