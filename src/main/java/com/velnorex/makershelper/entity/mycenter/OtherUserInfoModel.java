/*
 * Holds a read-only profile of another user: photo, name, department, major, class, signature,
 * speciality and contact strings, two int counters, an int sex, an int isAttention flag and a list
 * of image strings. With no setters or constructor, every field keeps its Java default (null or 0)
 * unless deserialisation fills it.
 */
package com.velnorex.makershelper.entity.mycenter;

import java.util.List;

public class OtherUserInfoModel {
    private String photo;
    private int sex;
    private String name;
    private String department;
    private String major;
    /**
     * Named clazz because class is a reserved word in Java and cannot be used as a field name.
     */
    private String clazz;
    private int hisFansCount;
    private int hisAttentionCount;
    private String signature;
    private String speciality;
    private String mobile;
    private String qq;
    private String email;
    private List<String> hisActivityImages;
    private int isAttention;

    public String getPhoto() {
        return photo;
    }

    public int getSex() {
        return sex;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getMajor() {
        return major;
    }

    public String getClazz() {
        return clazz;
    }

    public int getHisFansCount() {
        return hisFansCount;
    }

    public int getHisAttentionCount() {
        return hisAttentionCount;
    }

    public String getSignature() {
        return signature;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getEmail() {
        return email;
    }

    public List<String> getHisActivityImages() {
        return hisActivityImages;
    }

    public int getIsAttention() {
        return isAttention;
    }
}
