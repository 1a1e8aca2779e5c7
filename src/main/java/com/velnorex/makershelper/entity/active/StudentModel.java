/*
 * One search hit for a student, with ids, name, a free-text info line, photo address, class id and
 * sex. Every field has a setter, and the class has no logic.
 */
package com.velnorex.makershelper.entity.active;

/**
 * university/search 的一条结果 (手工解析)
 */
public class StudentModel {

    /**
     * id and uid are separate ints, and this class does not tie one to the other.
     */
    private int id;
    private int uid;
    private String name;
    private String info;
    private String photo;
    private int clazzId;
    /**
     * Plain int; its value meanings are not defined in this class.
     */
    private int sex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getClazzId() {
        return clazzId;
    }

    public void setClazzId(int clazzId) {
        this.clazzId = clazzId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
