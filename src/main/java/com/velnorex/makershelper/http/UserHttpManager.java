/*
 * Wraps the user-account endpoints behind one lazily created instance. A screen fills a map (often
 * the shared Constant.map) and calls a method here. The method turns the map into RequestParams
 * through toParams and hands the HttpAction path, those params, the listener and an optional
 * result class to the inherited doRequest. Methods here that call doRequest with an Object-typed
 * listener pass null as the class, and the rest pass the model class matching the listener's type.
 * Three collection methods build nothing themselves and forward to AccountHttpManager, and no
 * state is kept between calls apart from the single instance.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.AllChangeToken;
import com.velnorex.makershelper.entity.BankCard;
import com.velnorex.makershelper.entity.ContactsModel;
import com.velnorex.makershelper.entity.CreditModel;
import com.velnorex.makershelper.entity.PrivacySettingModel;
import com.velnorex.makershelper.entity.UserAddrModel;
import com.velnorex.makershelper.entity.UserAuthResultModel;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.entity.ValiBankModel;
import com.velnorex.makershelper.entity.active.OrganizerModel;
import com.velnorex.makershelper.entity.active.UniversityDpModel;
import com.velnorex.makershelper.entity.collect.MTIsCollectModel;
import com.velnorex.makershelper.entity.mall.Dictionary;
import com.velnorex.makershelper.entity.mycenter.AppVersionModel;
import com.velnorex.makershelper.entity.mycenter.CollectmModel;
import com.velnorex.makershelper.entity.mycenter.NoticeModel;
import com.velnorex.makershelper.entity.province.ProvinceModel;

import java.util.Map;

/**
 * User requests: each method posts the entries of its map as form fields to its HttpAction path.
 * A null map sends no fields.
 */
public class UserHttpManager extends BaseHttpManager {

    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static UserHttpManager sManager;

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private UserHttpManager() {
    }

    /**
     * Lazy: the first call creates the instance and every later call returns that same object.
     */
    public static UserHttpManager getInstance() {
        if (sManager == null) {
            sManager = new UserHttpManager();
        }
        return sManager;
    }

    /**
     * Copies every map entry into a fresh RequestParams as a body parameter, in the map's
     * iteration order, which for a HashMap is not insertion order. The entries are read during
     * this call, so a caller that clears and refills the shared Constant.map afterwards does not
     * alter a request already built.
     */
    private static RequestParams toParams(Map<String, String> map) {
        RequestParams params = new RequestParams();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /**
     * 获取当前用户信息
     */
    public void getUserInfo(OnRequestLinstener<UserInfoModel> listener) {
        // Takes nothing from the caller: an empty RequestParams goes out with UserInfoModel as the
        // result class.
        doRequest(HttpAction.GetUserInfo, new RequestParams(), listener, UserInfoModel.class, false);
    }

    /**
     * 获取已绑定的银行卡
     */
    public void getBankList(OnRequestLinstener<BankCard> listener) {
        // Like getUserInfo, needs no input from the caller; BankCard is the result class and the
        // last flag is false.
        doRequest(HttpAction.GetBindBankCardList, new RequestParams(), listener, BankCard.class, false);
    }

    /**
     * 获取联系人关系列表
     *
     * @param dictId 字典类型(famContacts / claContacts)
     */
    public void getContacts(String dictId, OnRequestLinstener<ContactsModel.ContactsList> listener) {
        // Unlike most methods here, builds its own params from the single dictId argument instead
        // of taking a map.
        RequestParams params = new RequestParams();
        params.addBodyParameter("dictId", dictId);
        // Passes true as the last argument, as do the other calls whose result class is a list
        // holder (DictionaryList, RegionList, AddrList, NoticeList, PrivateList) and the
        // UniversityDpModel lookups; every other doRequest call in this class passes false.
        doRequest(HttpAction.GetContacts, params, listener, ContactsModel.ContactsList.class, true);
    }

    /**
     * 发送短信验证码 {mobile, type}
     */
    public void sendCode(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Null result class, matching the Object-typed listener; the same holds for every
        // Object-listener call below that reaches doRequest.
        doRequest(HttpAction.SmsCodeAction, toParams(map), listener, null, false);
    }

    /**
     * 认证页面发送短信验证码 {tn, type}
     */
    public void anSendCode(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Same shape as sendCode; only the HttpAction path differs.
        doRequest(HttpAction.AnSmsCodeAction, toParams(map), listener, null, false);
    }

    /**
     * 校验短信验证码(重置登录密码第一步) {mobile, smsCode}
     */
    public void valiCode(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Nothing here carries state from this call to resetLoginPass2, so whatever the second
        // step needs must be in the map the caller passes to it.
        doRequest(HttpAction.CODEISTRUE, toParams(map), listener, null, false);
    }

    /**
     * 重置登录密码第二步
     */
    public void resetLoginPass2(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.RESETPWD, toParams(map), listener, null, false);
    }

    /**
     * 修改登录密码 {oldPwd, newPwd}
     */
    public void modifyLoginPass(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Changes the password of the signed-in user, unlike the two-step reset above, and takes a
        // single request.
        doRequest(HttpAction.MODIFYPASS, toParams(map), listener, null, false);
    }

    /**
     * 初始化交易密码 {tradePwd}
     */
    public void setTradePass(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.TradePassWordInit, toParams(map), listener, null, false);
    }

    /**
     * 修改交易密码 {oldTradePwd, newTradePwd}
     */
    public void modifyPayPass(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Modify and reset of the trade password use separate paths, MODIFYPAYPASS here and
        // RESETTRADEPWD in resetPayPass2.
        doRequest(HttpAction.MODIFYPAYPASS, toParams(map), listener, null, false);
    }

    /**
     * 重置交易密码第二步
     */
    public void resetPayPass2(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.RESETTRADEPWD, toParams(map), listener, null, false);
    }

    /**
     * 修改绑定手机第一步 {idCardNo, oldSmsCode}
     */
    public void modifyPhoneNo(Map<String, String> map, OnRequestLinstener<AllChangeToken> listener) {
        // The only call here with AllChangeToken as its result class. modifyPhoneNo2 receives only
        // what the caller puts in its map, so any value taken from this result has to be added
        // there by the caller.
        doRequest(HttpAction.ModifyPhoneFirst, toParams(map), listener, AllChangeToken.class, false);
    }

    /**
     * 修改绑定手机第二步
     */
    public void modifyPhoneNo2(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.ModifyPhoneSecond, toParams(map), listener, null, false);
    }

    /**
     * 通过银行卡修改绑定手机
     */
    public void modifyPhoneNoWithBankNo(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // A third route to the same change, on its own path, without the two-step sequence above.
        doRequest(HttpAction.MODIFYPHONEWITHBANK, toParams(map), listener, null, false);
    }

    /**
     * 用户认证结果
     */
    public void getUserAuthResult(Map<String, String> map, OnRequestLinstener<UserAuthResultModel> listener) {
        doRequest(HttpAction.USERAUTHRESULT, toParams(map), listener, UserAuthResultModel.class, false);
    }

    /**
     * 检测新版本 {sys}
     */
    public void getVersion(Map<String, String> map, OnRequestLinstener<AppVersionModel> listener) {
        // Whatever the map holds is sent as is; the result class is AppVersionModel.
        doRequest(HttpAction.VERSIONUPDATE, toParams(map), listener, AppVersionModel.class, false);
    }

    /**
     * 更换个人头像 {photo}
     */
    public void updateUserPhoto(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.UserUpdateMyPhoto, toParams(map), listener, null, false);
    }

    /**
     * 提交学籍信息
     */
    public void PostSchoolRollData(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.SCHOOLROLL, toParams(map), listener, null, false);
    }

    /**
     * 入学年份 {dictId: enterYear}
     */
    public void getEntraceTimeList(Map<String, String> map, OnRequestLinstener<Dictionary.DictionaryList> listener) {
        // Same path, result class and flag as getEducationList; the two calls differ only by the
        // dictId value the caller puts in the map.
        doRequest(HttpAction.EnterYearAndEducation, toParams(map), listener, Dictionary.DictionaryList.class, true);
    }

    /**
     * 学历 {dictId: degree}
     */
    public void getEducationList(Map<String, String> map, OnRequestLinstener<Dictionary.DictionaryList> listener) {
        // Body identical to getEntraceTimeList; only the map's dictId tells the server which list
        // is wanted.
        doRequest(HttpAction.EnterYearAndEducation, toParams(map), listener, Dictionary.DictionaryList.class, true);
    }

    /**
     * 补充紧急联系人
     */
    public void postUserContacts(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.ADDCONTACTS, toParams(map), listener, null, false);
    }

    /**
     * 补充其他资料 {urls}
     */
    public void bindOthers(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.SecurityAddOtherInfo, toParams(map), listener, null, false);
    }

    /**
     * 微中介(额度)信息
     */
    public void promoteIndex(Map<String, String> map, OnRequestLinstener<CreditModel> listener) {
        // Reads the CreditModel shown before upLoadAddCredit posts a request to the related
        // PromoteAuth path.
        doRequest(HttpAction.PromoteIndex, toParams(map), listener, CreditModel.class, false);
    }

    /**
     * 申请授权微中介(提额)
     */
    public void upLoadAddCredit(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.PromoteAuth, toParams(map), listener, null, false);
    }

    /**
     * 发送邮箱验证码 {email, type}
     */
    public void sendEmailCode(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Email code and email change use three paths: SENDEMAILCODE first, then ADDEMAIL or
        // UPDATEEMAIL with the code in the map.
        doRequest(HttpAction.SENDEMAILCODE, toParams(map), listener, null, false);
    }

    /**
     * 补充邮箱 {email, emailCode}
     */
    public void addEmail(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.ADDEMAIL, toParams(map), listener, null, false);
    }

    /**
     * 修改邮箱
     */
    public void updateEmail(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.UPDATEEMAIL, toParams(map), listener, null, false);
    }

    /**
     * 验证卡号和预留手机号
     */
    public void validateBankCardAndPhone(Map<String, String> map, OnRequestLinstener<ValiBankModel> listener) {
        // Both bank-card checks return ValiBankModel but hit different paths: VerifyBankAndPhone
        // here, VERIFYBANKCARD in validataBankCard.
        doRequest(HttpAction.VerifyBankAndPhone, toParams(map), listener, ValiBankModel.class, false);
    }

    /**
     * 验证银行卡(认证)
     */
    public void validataBankCard(Map<String, String> map, OnRequestLinstener<ValiBankModel> listener) {
        doRequest(HttpAction.VERIFYBANKCARD, toParams(map), listener, ValiBankModel.class, false);
    }

    /**
     * 绑定银行卡(安全中心)
     */
    public void bindBankCardSc(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // bindBankCardSc and bindBankCard have the same shape and differ only in path
        // (BindBankCardSC versus BINDBANKCARD).
        doRequest(HttpAction.BindBankCardSC, toParams(map), listener, null, false);
    }

    /**
     * 绑定银行卡(认证)
     */
    public void bindBankCard(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.BINDBANKCARD, toParams(map), listener, null, false);
    }

    /**
     * 切换默认卡
     */
    public void changeBankCard(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.SwitchBankCard, toParams(map), listener, null, false);
    }

    /**
     * 解绑银行卡 {tradePwd, bankCardId}
     */
    public void unBindBankCard(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // The trade password travels as an ordinary form field, like every other entry in the map.
        doRequest(HttpAction.UnBindBankCard, toParams(map), listener, null, false);
    }

    /**
     * 省市列表
     */
    public void getProvinceList(Map<String, String> map, OnRequestLinstener<ProvinceModel.RegionList> listener) {
        // Region lists come back as ProvinceModel.RegionList with the list flag set.
        doRequest(HttpAction.GETPROVINCES, toParams(map), listener, ProvinceModel.RegionList.class, true);
    }

    /**
     * 收货地址列表
     */
    public void getUserAddr(Map<String, String> map, OnRequestLinstener<UserAddrModel.AddrList> listener) {
        doRequest(HttpAction.GETUSERADDR, toParams(map), listener, UserAddrModel.AddrList.class, true);
    }

    /**
     * 新增收货地址
     */
    public void addUserAddres(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Adds an address through the POSTPROVINCES path; updates and deletes use UPDATEUSERADDR
        // and DELUSERADDR.
        doRequest(HttpAction.POSTPROVINCES, toParams(map), listener, null, false);
    }

    /**
     * 更新收货地址
     */
    public void updateUserAddres(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.UPDATEUSERADDR, toParams(map), listener, null, false);
    }

    /**
     * 删除收货地址 {shipAddressId}
     */
    public void delUserAddres(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.DELUSERADDR, toParams(map), listener, null, false);
    }

    /**
     * 是否已收藏 {objId, objType} (AccountHttpManager 的同一请求)
     */
    public void isCollect(Map<String, String> map, OnRequestLinstener<MTIsCollectModel> listener) {
        // Builds no params here: the map and listener go unchanged to AccountHttpManager, so its
        // handling of them applies.
        AccountHttpManager.getInstance().isCollect(map, listener);
    }

    /**
     * 增加收藏 (AccountHttpManager 的同一请求)
     */
    public void addCollect(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Forwards unchanged to AccountHttpManager, like isCollect.
        AccountHttpManager.getInstance().addCollect(map, listener);
    }

    /**
     * 撤销收藏 (AccountHttpManager.unCollect)
     */
    public void revokeCollect(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Forwards to AccountHttpManager.unCollect, whose name differs from this method's.
        AccountHttpManager.getInstance().unCollect(map, listener);
    }

    /**
     * 收藏列表
     */
    public void getCollectList(Map<String, String> map, OnRequestLinstener<CollectmModel> listener) {
        // Passes false and CollectmModel, unlike getNoticeList below, which passes a list holder
        // and true.
        doRequest(HttpAction.COLLECTLIST, toParams(map), listener, CollectmModel.class, false);
    }

    /**
     * 消息列表 {currentPage}
     */
    public void getNoticeList(Map<String, String> map, OnRequestLinstener<NoticeModel.NoticeList> listener) {
        // currentPage travels as a String like any other field; paging is driven entirely by the
        // caller's map.
        doRequest(HttpAction.NOTICELIST, toParams(map), listener, NoticeModel.NoticeList.class, true);
    }

    /**
     * 删除单条消息 {noticeId}
     */
    public void removeNotice(Map<String, String> map, OnRequestLinstener<Object> listener) {
        doRequest(HttpAction.DELNOTICE, toParams(map), listener, null, false);
    }

    /**
     * 按类型删除消息 {businessId}
     */
    public void removeNoticeType(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Deletes a whole group of notices on a separate path from removeNotice, which takes a
        // single noticeId.
        doRequest(HttpAction.DELNOTICETYPE, toParams(map), listener, null, false);
    }

    /**
     * 隐私项目列表
     */
    public void getPrivateList(Map<String, String> map, OnRequestLinstener<PrivacySettingModel.PrivateList> listener) {
        doRequest(HttpAction.PRIVACYLIST, toParams(map), listener, PrivacySettingModel.PrivateList.class, true);
    }

    /**
     * 修改隐私设置 {privacyId, status}
     */
    public void postUserPrivateSetting(Map<String, String> map, OnRequestLinstener<Object> listener) {
        // Writes one privacy item at a time; the list read by getPrivateList is not refreshed
        // here.
        doRequest(HttpAction.PRIVACYLISTCHANGE, toParams(map), listener, null, false);
    }

    /**
     * 大学
     */
    public void getUniversity(Map<String, String> map, OnRequestLinstener<OrganizerModel> listener) {
        // Returns OrganizerModel with flag false, while the department, major, class and student
        // lookups below all use UniversityDpModel with true.
        doRequest(HttpAction.UniversityUniversity, toParams(map), listener, OrganizerModel.class, false);
    }

    /**
     * 学院列表
     */
    public void getDepartMent(Map<String, String> map, OnRequestLinstener<UniversityDpModel> listener) {
        // The documented keys form a chain: majors need departmentId, classes need majorId,
        // students need clazzId, so a caller fetches each level before the next.
        doRequest(HttpAction.UniversityDepartment, toParams(map), listener, UniversityDpModel.class, true);
    }

    /**
     * 专业列表 {departmentId}
     */
    public void getUniversityMajor(Map<String, String> map, OnRequestLinstener<UniversityDpModel> listener) {
        doRequest(HttpAction.UniversityMajor, toParams(map), listener, UniversityDpModel.class, true);
    }

    /**
     * 班级列表 {majorId}
     */
    public void getUniversityClass(Map<String, String> map, OnRequestLinstener<UniversityDpModel> listener) {
        doRequest(HttpAction.UniversityClazz, toParams(map), listener, UniversityDpModel.class, true);
    }

    /**
     * 学生列表 {clazzId}
     */
    public void getUniversityStudent(Map<String, String> map, OnRequestLinstener<UniversityDpModel> listener) {
        // Uses HttpAction.universityStudent, the lower-case constant name as it stands.
        doRequest(HttpAction.universityStudent, toParams(map), listener, UniversityDpModel.class, true);
    }
}
