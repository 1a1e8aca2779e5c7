/*
 * One cover-template category: an id, a display name and its image addresses, with no logic beyond
 * field access.
 */
package com.velnorex.makershelper.entity.active;

/**
 * 封面模板的一个分类
 */
public class ImgsModel {

    private int id; //模板分类Id
    private String name; //分类名
    private String[] img; //该分类的图片地址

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

    public String[] getImg() {
        return img;
    }

    /**
     * The array is stored by reference, so edits to the caller's array show through getImg.
     */
    public void setImg(String[] img) {
        this.img = img;
    }
}
