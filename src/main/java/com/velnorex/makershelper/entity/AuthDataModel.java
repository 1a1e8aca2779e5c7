/*
 * Carries one identity and student verification submission: a name, ID card number, trade
 * password, school details and a set of supporting images. Each value is stored exactly as given,
 * with no validation, and read back through a matching getter; toString writes out all of them.
 * Being Serializable lets a whole instance travel through Java serialization in one piece.
 */
package com.velnorex.makershelper.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it, and forms serialized before the change will no longer
 * read back.
 */
public class AuthDataModel implements Serializable {
    private String readlName;  //姓名
    private String idCardNo;  //身份证号
    private String tradePwd; //交易密码
    /**
     * campus, enterYear and degree are ints, so an unset value reads as 0 and cannot be told apart
     * from a real 0; the class holds no list of allowed values.
     */
    private int campus; //校区
    private int enterYear; //入学年份
    private int degree;  //学历
    private String department;  //院系
    private String major; //专业

    /**
     * The image fields from here to commitPhoto are plain strings; nothing in this class loads,
     * checks or links them to one another, and any of them may stay null.
     */
    private String idCardP; //身份证正面照
    private String idCardN; //身份证反面照
    private String idCardH; //手持证件照
    private String stuP; //学生证p面
    private String stuN; //学生证N面
    private String stuReg; //学生证注册页
    private String chsi; //学信网认证报告
    private String eduAdmin; //学校教务系统
    private String smartCard; //校园智能卡
    private String offer; //录取通知书
    private String commitPhoto;

    /**
     * The getter and setter keep the field's spelling readlName, so any code or mapping that
     * reaches this property by name must use that same spelling.
     */
    public String getReadlName() {
        return readlName;
    }

    public void setReadlName(String readlName) {
        this.readlName = readlName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getTradePwd() {
        return tradePwd;
    }

    public void setTradePwd(String tradePwd) {
        this.tradePwd = tradePwd;
    }

    public int getCampus() {
        return campus;
    }

    public void setCampus(int campus) {
        this.campus = campus;
    }

    public int getEnterYear() {
        return enterYear;
    }

    public void setEnterYear(int enterYear) {
        this.enterYear = enterYear;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getIdCardP() {
        return idCardP;
    }

    public void setIdCardP(String idCardP) {
        this.idCardP = idCardP;
    }

    public String getIdCardN() {
        return idCardN;
    }

    public void setIdCardN(String idCardN) {
        this.idCardN = idCardN;
    }

    public String getIdCardH() {
        return idCardH;
    }

    public void setIdCardH(String idCardH) {
        this.idCardH = idCardH;
    }

    public String getStuP() {
        return stuP;
    }

    public void setStuP(String stuP) {
        this.stuP = stuP;
    }

    public String getStuN() {
        return stuN;
    }

    public void setStuN(String stuN) {
        this.stuN = stuN;
    }

    public String getStuReg() {
        return stuReg;
    }

    public void setStuReg(String stuReg) {
        this.stuReg = stuReg;
    }

    public String getChsi() {
        return chsi;
    }

    public void setChsi(String chsi) {
        this.chsi = chsi;
    }

    public String getEduAdmin() {
        return eduAdmin;
    }

    public void setEduAdmin(String eduAdmin) {
        this.eduAdmin = eduAdmin;
    }

    public String getSmartCard() {
        return smartCard;
    }

    public void setSmartCard(String smartCard) {
        this.smartCard = smartCard;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getCommitPhoto() {
        return commitPhoto;
    }

    public void setCommitPhoto(String commitPhoto) {
        this.commitPhoto = commitPhoto;
    }

    /**
     * Lists all nineteen fields in declaration order, quoting the strings and leaving the ints
     * bare; a field added to the class shows up here only if it is added by hand.
     */
    @Override
    public String toString() {
        return "AuthDataModel{" +
                "readlName='" + readlName + '\'' +
                ", idCardNo='" + idCardNo + '\'' +
                ", tradePwd='" + tradePwd + '\'' +
                ", campus=" + campus +
                ", enterYear=" + enterYear +
                ", degree=" + degree +
                ", department='" + department + '\'' +
                ", major='" + major + '\'' +
                ", idCardP='" + idCardP + '\'' +
                ", idCardN='" + idCardN + '\'' +
                ", idCardH='" + idCardH + '\'' +
                ", stuP='" + stuP + '\'' +
                ", stuN='" + stuN + '\'' +
                ", stuReg='" + stuReg + '\'' +
                ", chsi='" + chsi + '\'' +
                ", eduAdmin='" + eduAdmin + '\'' +
                ", smartCard='" + smartCard + '\'' +
                ", offer='" + offer + '\'' +
                ", commitPhoto='" + commitPhoto + '\'' +
                '}';
    }
}
