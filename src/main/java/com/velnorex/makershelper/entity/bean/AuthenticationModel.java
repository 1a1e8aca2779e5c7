/*
 * Collects the inputs of an identity and student verification form: personal and school details as
 * strings, int codes beside three of those details, a proof type, a current step, and two sets of
 * picture strings, the plain ones and the ones ending in Net. Every member is a bare field with a
 * getter and setter that return or assign it unchanged, so callers decide when each value is
 * filled and which picture set is read. toString prints the whole state in one line.
 */
package com.velnorex.makershelper.entity.bean;

public class AuthenticationModel {
    /**
     * Text fields stay null until set; no setter trims, checks format or rejects empty strings, so
     * a value such as an empty name is stored as given.
     */
    private String mRealName; // 真实姓名
    private String mCardId; // 身份证号码
    private String mDealPwd; // 交易密码

    /**
     * Of these five strings, the first three have an int code declared further down; the codes are
     * separate fields and are never derived from these names.
     */
    private String mSchoolName; // 学校名称
    private String mEnterSchoolDate; // 入学时间
    private String mEductionalType; // 学历类型
    private String mDepartMentName; // 学院名称
    private String mProfessionName; // 专业名称

    /**
     * Picture fields hold strings whose form the class never checks; each of these three has a Net
     * field with the same base name further down.
     */
    private String mCardFrontPic; // 身份证正面照片
    private String mCardBackPic; // 身份证反面照片
    private String mCardInHandPic; // 手持身份证照片

    /**
     * An int with no constants or range check, so it reads 0 until set and accepts any value.
     */
    private int mProveType; // 证明类型
    private String mStuInfoFrontPic; // 学生信息正面照片
    private String mStuInfoSelfPic; // 学生信息个人介绍页照片
    private String mStuInfoRegistPic; // 学生信息注册页照片
    private String mOtherPic; // 其他照片
    /**
     * These four also have matching Net fields below, and like every field they appear in
     * toString.
     */
    private String stuEdugovPic;//学历证书
    private String stuStugovPic;//学生证
    private String stuSchcardPic;//校徽
    private String stuStunoticePpic;//录取通知书


    /**
     * A plain int with no bounds; nothing here stops it going negative or past the last step, so
     * any clamping is up to the caller.
     */
    private int mCurrentStep; // 跳页
    /**
     * Setting a code leaves its matching name string untouched and the other way round, so the two
     * can disagree: for example, the school name changes while SchoolNameCode keeps its old value
     * unless the caller updates both.
     */
    private int SchoolNameCode;//学校名称代码
    private int enterSchoolTimeCode;//入学时间代码
    private int eductionalTypeCode;//学历类型代码

    //网络地址
    private String stuEdugovPicNet;//学历证书
    /**
     * Each field in this group shares a base name with a picture field above, ten pairs in all;
     * mOtherPic is the only picture field with no Net counterpart, and the two sets are filled
     * independently.
     */
    private String stuStugovPicNet;//学生证
    private String stuSchcardPicNet;//校徽
    private String stuStunoticePpicNet;//录取通知书
    private String stuInfoFrontPicNet; // 学生信息正面照片
    private String stuInfoSelfPicNet; // 学生信息个人介绍页照片
    private String stuInfoRegistPicNet; // 学生信息注册页照片
    private String cardFrontPicNet; // 身份证正面照片
    private String cardBackPicNet; // 身份证反面照片
    private String cardInHandPicNet; // 手持身份证照片

    /**
     * Net getters return null until their setter runs; setting a plain picture field never fills
     * its Net partner, so code that reads the Net set must set it separately.
     */
    public String getStuEdugovPicNet() {
        return stuEdugovPicNet;
    }

    public void setStuEdugovPicNet(String stuEdugovPicNet) {
        this.stuEdugovPicNet = stuEdugovPicNet;
    }

    public String getStuStugovPicNet() {
        return stuStugovPicNet;
    }

    public void setStuStugovPicNet(String stuStugovPicNet) {
        this.stuStugovPicNet = stuStugovPicNet;
    }

    public String getStuSchcardPicNet() {
        return stuSchcardPicNet;
    }

    public void setStuSchcardPicNet(String stuSchcardPicNet) {
        this.stuSchcardPicNet = stuSchcardPicNet;
    }

    public String getStuStunoticePpicNet() {
        return stuStunoticePpicNet;
    }

    public void setStuStunoticePpicNet(String stuStunoticePpicNet) {
        this.stuStunoticePpicNet = stuStunoticePpicNet;
    }

    public String getStuInfoFrontPicNet() {
        return stuInfoFrontPicNet;
    }

    public void setStuInfoFrontPicNet(String stuInfoFrontPicNet) {
        this.stuInfoFrontPicNet = stuInfoFrontPicNet;
    }

    public String getStuInfoSelfPicNet() {
        return stuInfoSelfPicNet;
    }

    public void setStuInfoSelfPicNet(String stuInfoSelfPicNet) {
        this.stuInfoSelfPicNet = stuInfoSelfPicNet;
    }

    public String getStuInfoRegistPicNet() {
        return stuInfoRegistPicNet;
    }

    public void setStuInfoRegistPicNet(String stuInfoRegistPicNet) {
        this.stuInfoRegistPicNet = stuInfoRegistPicNet;
    }

    public String getCardFrontPicNet() {
        return cardFrontPicNet;
    }

    public void setCardFrontPicNet(String cardFrontPicNet) {
        this.cardFrontPicNet = cardFrontPicNet;
    }

    public String getCardBackPicNet() {
        return cardBackPicNet;
    }

    public void setCardBackPicNet(String cardBackPicNet) {
        this.cardBackPicNet = cardBackPicNet;
    }

    public String getCardInHandPicNet() {
        return cardInHandPicNet;
    }

    public void setCardInHandPicNet(String cardInHandPicNet) {
        this.cardInHandPicNet = cardInHandPicNet;
    }

    /**
     * Returns the field SchoolNameCode, whose name starts with a capital letter, while the
     * accessor name follows the usual getter form.
     */
    public int getSchoolNameCode() {
        return SchoolNameCode;
    }

    /**
     * The field starts with a capital S, so the parameter schoolNameCode does not shadow it and
     * the assignment needs no this qualifier.
     */
    public void setSchoolNameCode(int schoolNameCode) {
        SchoolNameCode = schoolNameCode;
    }

    public int getEnterSchoolTimeCode() {
        return enterSchoolTimeCode;
    }

    public void setEnterSchoolTimeCode(int enterSchoolTimeCode) {
        this.enterSchoolTimeCode = enterSchoolTimeCode;
    }

    public int getEductionalTypeCode() {
        return eductionalTypeCode;
    }

    public void setEductionalTypeCode(int eductionalTypeCode) {
        this.eductionalTypeCode = eductionalTypeCode;
    }

    public String getStuEdugovPic() {
        return stuEdugovPic;
    }

    public void setStuEdugovPic(String stuEdugovPic) {
        this.stuEdugovPic = stuEdugovPic;
    }

    public String getStuStugovPic() {
        return stuStugovPic;
    }

    public void setStuStugovPic(String stuStugovPic) {
        this.stuStugovPic = stuStugovPic;
    }

    public String getStuSchcardPic() {
        return stuSchcardPic;
    }

    public void setStuSchcardPic(String stuSchcardPic) {
        this.stuSchcardPic = stuSchcardPic;
    }

    public String getStuStunoticePpic() {
        return stuStunoticePpic;
    }

    public void setStuStunoticePpic(String stuStunoticePpic) {
        this.stuStunoticePpic = stuStunoticePpic;
    }

    /**
     * Accessors for the m-prefixed fields keep the m, so JavaBeans introspection reports
     * properties such as mSchoolName rather than schoolName.
     */
    public String getmSchoolName() {
        return mSchoolName;
    }

    public void setmSchoolName(String mSchoolName) {
        this.mSchoolName = mSchoolName;
    }

    public String getmDepartMentName() {
        return mDepartMentName;
    }

    public void setmDepartMentName(String mDepartMentName) {
        this.mDepartMentName = mDepartMentName;
    }

    public String getmRealName() {
        return mRealName;
    }

    public void setmRealName(String mRealName) {
        this.mRealName = mRealName;
    }

    public String getmCardId() {
        return mCardId;
    }

    public void setmCardId(String mCardId) {
        this.mCardId = mCardId;
    }

    public String getmDealPwd() {
        return mDealPwd;
    }

    public void setmDealPwd(String mDealPwd) {
        this.mDealPwd = mDealPwd;
    }

    public String getmEnterSchoolDate() {
        return mEnterSchoolDate;
    }

    public void setmEnterSchoolDate(String mEnterSchoolDate) {
        this.mEnterSchoolDate = mEnterSchoolDate;
    }

    public String getmEductionalType() {
        return mEductionalType;
    }

    public void setmEductionalType(String mEductionalType) {
        this.mEductionalType = mEductionalType;
    }

    public String getmProfessionName() {
        return mProfessionName;
    }

    public void setmProfessionName(String mProfessionName) {
        this.mProfessionName = mProfessionName;
    }

    public String getmCardFrontPic() {
        return mCardFrontPic;
    }

    public void setmCardFrontPic(String mCardFrontPic) {
        this.mCardFrontPic = mCardFrontPic;
    }

    public String getmCardBackPic() {
        return mCardBackPic;
    }

    public void setmCardBackPic(String mCardBackPic) {
        this.mCardBackPic = mCardBackPic;
    }

    public String getmCardInHandPic() {
        return mCardInHandPic;
    }

    public void setmCardInHandPic(String mCardInHandPic) {
        this.mCardInHandPic = mCardInHandPic;
    }

    /**
     * Returns the raw int; the class defines no constants for proof types, so callers interpret
     * the value themselves.
     */
    public int getmProveType() {
        return mProveType;
    }

    public void setmProveType(int mProveType) {
        this.mProveType = mProveType;
    }

    public String getmStuInfoFrontPic() {
        return mStuInfoFrontPic;
    }

    public void setmStuInfoFrontPic(String mStuInfoFrontPic) {
        this.mStuInfoFrontPic = mStuInfoFrontPic;
    }

    public String getmStuInfoSelfPic() {
        return mStuInfoSelfPic;
    }

    public void setmStuInfoSelfPic(String mStuInfoSelfPic) {
        this.mStuInfoSelfPic = mStuInfoSelfPic;
    }

    public String getmStuInfoRegistPic() {
        return mStuInfoRegistPic;
    }

    public void setmStuInfoRegistPic(String mStuInfoRegistPic) {
        this.mStuInfoRegistPic = mStuInfoRegistPic;
    }

    public String getmOtherPic() {
        return mOtherPic;
    }

    public void setmOtherPic(String mOtherPic) {
        this.mOtherPic = mOtherPic;
    }

    public int getmCurrentStep() {
        return mCurrentStep;
    }

    /**
     * Stores any int given, negatives included, with no check against a step count.
     */
    public void setmCurrentStep(int mCurrentStep) {
        this.mCurrentStep = mCurrentStep;
    }

    /**
     * Concatenates all 34 fields, quoting strings in single quotes and printing ints bare, in an
     * order that differs from declaration because the three codes come before the four student
     * pictures. With only mRealName set to A, the result starts AuthenticationModel{mRealName='A',
     * mCardId='null' and shows mProveType=0. A null string prints as 'null' inside the quotes, so
     * it reads the same as the text null.
     */
    @Override
    public String toString() {
        return "AuthenticationModel{" +
                "mRealName='" + mRealName + '\'' +
                ", mCardId='" + mCardId + '\'' +
                ", mDealPwd='" + mDealPwd + '\'' +
                ", mSchoolName='" + mSchoolName + '\'' +
                ", mEnterSchoolDate='" + mEnterSchoolDate + '\'' +
                ", mEductionalType='" + mEductionalType + '\'' +
                ", mDepartMentName='" + mDepartMentName + '\'' +
                ", mProfessionName='" + mProfessionName + '\'' +
                ", mCardFrontPic='" + mCardFrontPic + '\'' +
                ", mCardBackPic='" + mCardBackPic + '\'' +
                ", mCardInHandPic='" + mCardInHandPic + '\'' +
                ", mProveType=" + mProveType +
                ", mStuInfoFrontPic='" + mStuInfoFrontPic + '\'' +
                ", mStuInfoSelfPic='" + mStuInfoSelfPic + '\'' +
                ", mStuInfoRegistPic='" + mStuInfoRegistPic + '\'' +
                ", mOtherPic='" + mOtherPic + '\'' +
                ", mCurrentStep=" + mCurrentStep +
                ", SchoolNameCode=" + SchoolNameCode +
                ", enterSchoolTimeCode=" + enterSchoolTimeCode +
                ", eductionalTypeCode=" + eductionalTypeCode +
                ", stuEdugovPic='" + stuEdugovPic + '\'' +
                ", stuStugovPic='" + stuStugovPic + '\'' +
                ", stuSchcardPic='" + stuSchcardPic + '\'' +
                ", stuStunoticePpic='" + stuStunoticePpic + '\'' +
                ", stuEdugovPicNet='" + stuEdugovPicNet + '\'' +
                ", stuStugovPicNet='" + stuStugovPicNet + '\'' +
                ", stuSchcardPicNet='" + stuSchcardPicNet + '\'' +
                ", stuStunoticePpicNet='" + stuStunoticePpicNet + '\'' +
                ", stuInfoFrontPicNet='" + stuInfoFrontPicNet + '\'' +
                ", stuInfoSelfPicNet='" + stuInfoSelfPicNet + '\'' +
                ", stuInfoRegistPicNet='" + stuInfoRegistPicNet + '\'' +
                ", cardFrontPicNet='" + cardFrontPicNet + '\'' +
                ", cardBackPicNet='" + cardBackPicNet + '\'' +
                ", cardInHandPicNet='" + cardInHandPicNet + '\'' +
                '}';
    }
}
