/*
 * Collects the relative request paths that the HTTP managers pass as the first argument to
 * doRequest. Each path is a plain string such as "user/login", with no leading slash. The first
 * segment groups the data actions, for example user, security, auth, activity, order or pay, and
 * paths under html/ name pages such as detail, bill and about views. Besides the paths, the class
 * keeps two pieces of process-wide state: the random SPACE value and the accessToken field.
 * Callers read every entry directly through the class name, as MTAccountHttpManager.registerUser
 * does with HttpAction.RegisterAction.
 */
package com.velnorex.makershelper.http;

import java.util.UUID;

/**
 * Every member is static, so the class is only ever used by name and needs no instance. Most paths
 * are public static but not final, so any code in the process can reassign one, and every later
 * read of that field then yields the new path; the final ones cannot change. Several names share
 * one path, so editing one of a pair leaves the other as it was: RealName and AUTHNAME are both
 * "auth/realName", ResetPwdFirst and CODEISTRUE are both "security/resetPwdBySmsCodeFirst",
 * USERAUTHRESULT and GETAUTHRESULT are both "auth/getAuth", and GETVIDEODETAILS and VideoView are
 * both "video/view".
 */
public class HttpAction {

    /**
     * Built once, when the class is first initialized. UUID.randomUUID().toString() gives 36
     * characters, 32 lowercase hexadecimal digits split by four hyphens, and replacing each "-"
     * with nothing leaves the 32 digits. Because the field is static final but computed at run
     * time, every reader sees the same value for the life of the process, while a new run of the
     * app produces a different one. It holds no path and sits beside the paths only as shared
     * state.
     */
    public static final String SPACE = UUID.randomUUID().toString().replace("-", "");
    /**
     * Holds one token for the whole process. It starts as null and stays null until some code
     * assigns it, after which every reader of HttpAction.accessToken sees the latest assignment.
     * The field is neither final nor guarded by a lock, so it is a plain shared variable:
     * whichever assignment runs last decides the value that all later reads return. Nothing in
     * this class sets or clears it.
     */
    public static String accessToken;
    //资讯信息请求地址
    public static final String NEWSINFO = "news/newsInfo";
    //最美资讯请求首页地址
    public static String IndexAction = "html/shop/index";
    //发送短信验证码地址
    public static String SmsCodeAction = "sms/sendMsg";
    //注册用户账号地址
    public static String RegisterAction = "user/register";
    //短信验证码登录地址
    public static String LOGINBYSMSCODE = "user/loginBySmsCode";
    //注册验证码地址
    public static String RegisterSmsCode = "user/registerSmsCode";
    //验证手机是否存在地址
    public static String whetherIsExist = "user/userExist";
    //账号登录地址
    public static String LoginAction = "user/login";
    //通过短信验证码重置登录密码,第一步请求地址
    public static String ResetPwdFirst = "security/resetPwdBySmsCodeFirst";
    //通过短信验证码重置登录密码,第二步请求地址
    public static String ResetPwdSecond = "security/resetPwdBySmsCodeSecond";
    //获取用户信息地址
    public static String GetUserInfo = "user/myInfo";
    //编辑用户信息上传地址
    public static String UpdateUserInfo = "user/updateMyInfo";
    //用户更换个人图像
    public static String UserUpdateMyPhoto = "user/updateMyPhoto";
    //实名认证
    public static String RealName = "auth/realName";
    //获取学校列表(校区)
    public static String CampusList = "auth/campusList";
    //获取入学年份、学历
    public static String EnterYearAndEducation = "dict/getData";
    //获取学院、专业
    public static String SCHOOLROLL = "auth/schoolRoll";
    //修改登录密码
    public static String MODIFYPASS = "security/updatePwdByOldPwd";
    //验证当前手机获取验证码(重置登录密码第一步)
    public static String CODEISTRUE = "security/resetPwdBySmsCodeFirst";
    //重置登陆密码(重置登录密码第二步)
    public static String RESETPWD = "security/resetPwdBySmsCodeSecond";
    //修改交易密码
    public static String MODIFYPAYPASS = "security/updateTradePwdByOldTradePwd";
    //验证当前手机获取验证码(重置交易密码第一步)
    public static String CODEISTRUE2 = "security/resetTradePwdFirst";
    //重置交易密码(重置交易密码第二步)
    public static String RESETTRADEPWD = "security/resetTradePwdSecond";
    //获取省市列表地址
    public static String GETPROVINCES = "sys/regionList";
    //新增收货地址
    public static String POSTPROVINCES = "security/addShipAddress";
    //获取用户地址
    public static String GETUSERADDR = "security/shipAddressList";
    //更新用户地址
    public static String UPDATEUSERADDR = "security/updateShipAddress";
    //删除用户地址
    public static String DELUSERADDR = "security/deleteShipAddress";
    //获取认证信息
    public static String GETAUTHINFO = "auth/authInfo";
    //获取商品详情
    public static String PRODUCTINFO = "shop/productInfo";
    //获取商品库存
    public static String PRODUCTSKUINFO = "shop/productSkuInfo";
    //获取申请订单
    public static String ORDERINFO = "order/orderInfo";
    //提交订单
    public static String SUBMITORDER = "order/submitOrder";
    //绑定银行卡
    public static String BINDBANKCARD = "auth/bindBankCard";
    //重置登陆密码
    public static String ResetPassWord = "doResetPassword";
    //修改绑定手机(第一步)
    public static String ModifyPhoneFirst = "security/updateMobileByOldMobileFirst";
    //修改绑定手机(第二步)
    public static String ModifyPhoneSecond = "security/updateMobileByOldMobileSecond";
    //修改绑定手机号通过绑定银行卡地址
    public static String MODIFYPHONEWITHBANK = "security/updateMobileByBankCard";
    //获取绑定过的银行卡
    public static String GetBindBankCardList = "security/bankCardList";
    //切换默认卡
    public static String SwitchBankCard = "security/changeBankCard";
    //解绑银行卡
    public static String UnBindBankCard = "security/deletedBankCard";
    //增加收藏
    public static String ADDCOLLECT = "collect/createCollect";
    //判断是否被收藏
    public static String ISCOLLECT = "collect/isCollect";
    //撤销收藏单个项目(id为单位)
    public static String REVOKECOLLECT = "collect/deleteCollect";
    //收藏列表
    public static String COLLECTLIST = "collect/list";
    //检测新版本接口
    public static String VERSIONUPDATE = "version/getVersion";
    //上传文件接口
    public static String UPLOAD_FILE = "upload/uploadFile";
    //认证页面发送短信验证码 二层接口
    public static String AnSmsCodeAction = "sms/sendAnMsg";
    //物流跟踪地址
    public static String TRACKACTION = "html/order/track";
    //帮助页面
    public static String HELPERACTION = "help/index";
    //消息列表
    public static String NOTICELIST = "notice/noticeList";
    //删除通知消息
    public static String DELNOTICE = "notice/delete";
    //删除通知类型消息(根据类型删除)
    public static String DELNOTICETYPE = "notice/deleteBusiness";
    //用户认证结果(最后一层)
    public static String USERAUTHRESULT = "auth/getAuth";
    //用户补充紧急联系人地址
    public static String ADDCONTACTS = "security/addContacts";
    //历史记录
    public static String HISTORYLIST = "history/list";
    //超前消费
    public static String AHEADPAY = "html/bill/adead_pay";
    //购物车(超前消费延期)
    public static String AHEAD_POSTPONE = "html/bill/change";
    //发送邮箱验证码
    public static String SENDEMAILCODE = "email/sendEmailCode";
    //用户补充邮箱
    public static String ADDEMAIL = "security/addEmail";
    //修改邮箱
    public static String UPDATEEMAIL = "security/updateEmail";
    //获取个人信息(创客部分)
    public static String GetPersonInfo = "getAccountInfo";
    //修改个人信息(创客部分)
    public static String ModifyPerInfo = "doEditAccountInfo";
    //修改登陆密码(创客部分)
    public static String ModifyPassWord = "doEditPassword";
    //初始化交易密码
    public static String TradePassWordInit = "user/initTradePwd";
    //获取关系列表
    public static String GetContacts = "dict/getData?";
    //联系人姓名电话姓名电话获取
    public static String CombineContacts = "auth/contacts";
    //上传自拍照
    public static String TakePhotoAuthent = "auth/photos";
    //验证银行卡
    public static String VERIFYBANKCARD = "auth/verifyBankCard";
    //创客新用户申请成为微中介
    public static String AUTH_ADDAUTH = "auth/addAuth";
    //验证卡号和预留手机号
    public static String VerifyBankAndPhone = "security/verifyBankCard";
    //绑定银行卡(使用过卡号和预留手机号)
    public static String BindBankCardSC = "security/bindBankCard";
    //获取微中介信息
    public static String PromoteIndex = "promote/index";
    //补充工作单位和职位信息
    public static String SecurityAddOtherInfo = "security/addOtherInfo";
    //授权微中介
    public static String PromoteAuth = "promote/auth";

    //获取大学列表
    public static String UniversityUniversity = "university/university";
    //获取学院列表
    public static String UniversityDepartment = "university/department";
    //获取班级列表接口
    public static String UniversityClazz = "university/clazz";
    //获取专业列表
    public static String UniversityMajor = "university/major";
    //认证列表
    public static String universityStudent = "university/student";
    // 搜索小组接口、搜索人
    public static String UniversitySearch = "university/search";
    //活动类型列表
    public static String ACTIVETYPE = "activity/categoryList";
    //实名认证
    public static String AUTHNAME = "auth/realName";
    //认证相关资料
    public static String AUTHPHOTO = "auth/auth";
    //审核用户实名信息
    public static String SUREREAL = "auth/sureReal";
    // 认证结果
    public static String GETAUTHRESULT = "auth/getAuth";
    // 活动申请
    public static String INSTRUCTIONS = "activity/getInstructions";
    // 获取封面模板
    public static String COVERTEMPLE = "activity/findCategory";
    // 新增或更新活动接口
    public static String CREATEORUPDATEACTIVE = "activity/createOrUpdateActivity";
    //新增点赞(评论,活动)
    public static String PraiseCreatePraise = "praise/createPraise";
    // 关注用户
    public static String AttentionCreate = "attention/create";
    // 取消关注
    public static String ATTENTIONDELETE = "attention/delete";
    // 关注我的用户列表
    public static String ATTENTIONFORME = "attention/list";
    // 我的报名活动列表
    public static String MYTICKETLIST = "activity/list/ticket";
    // 评论列表
    public static String COMMLIST = "comment/list";
    // 通用活动列表接口
    public static String ActivityActivityList = "activity/activityList";
    // 搜索活动接口
    public static String ActivitySearchActivity = "activity/searchActivity";
    // 活动详情接口
    public static String ActivityActivityDetailInfo = "activity/activityDetailInfo";
    // 活动举办方接口
    public static String ActivityOrganizerList = "activity/organizerList";
    // 活动参与人接口
    public static String ActivityParticipantList = "activity/participantList";
    // 活动报名
    public static String ActivityFreeApply = "activity/free/apply";
    // 查看票根
    public static String ActivityLookTicket = "activity/look/ticket";
    // 确认票根
    public static String ActivitySureTicket = "activity/sure/ticket";
    // 扫描票根
    public static String ActivityScanTicket = "activity/scan/ticket";
    // 添加评论接口
    public static String ADDCOMM = "comment/addComment";
    // 评论详情接口
    public static String COMMDETAIL = "comment/getComment";
    // 回复评论接口
    public static String REPLYCOMM = "comment/addRevert";
    // 获取举报类型
    public static String TIPOFFTYPES = "inform/informType";
    // 提交举报接口
    public static String SUBTIPOFF = "inform/createInform";
    // 编辑活动的由h5转aop接口
    public static String EDITACTIVEINFO = "activity/activityInfo";
    //活动详情界面请求地址
    public static String ACTIVEINDEX = "html/activity/index";
    // 创客详情界面请求地址
    public static String MAKERSINDEX = "html/maker/index";
    //最美资讯详情界面请求地址
    public static String NEWDETAILURL = "html/news/detail";
    // 最美资讯列表
    public static String NewsNewsList = "news/newsList";
    // 判断收藏
    public static String CollectFindCollect = "collect/findCollect";
    // 我的活动
    public static String ActivityMyActivity = "activity/myActivity";
    // 获取他发布的活动接口
    public static String HISACTIVITY = "activity/hisActivity";
    // 获取他的个人信息
    public static String HISINFO = "user/hisInfo";
    // 所有隐私项目列表
    public static String PRIVACYLIST = "privacy/list";
    // 修改创客的隐私设置
    public static String PRIVACYLISTCHANGE = "privacy/change";
    //获取播放直播视频信息
    public static String VideoGetLiveVideoInfo = "video/getLiveVideoInfo";
    //获取发布直播视频信息
    public static String VideoCreateLiveVideo = "video/createLiveVideo";
    //发布直播视频信息
    public static String VideoStartLiveVideo = "video/startLiveVideo";
    //获取视频列表
    public static final String GETVIDEOLIST = "video/search";
    //获取视频详情
    public static final String GETVIDEODETAILS = "video/view";
    //查看视频
    public static final String VideoView = "video/view";

    //最美资讯商品类目请求地址
    public static final String SORTLIST = "shop/sidebar";
    //最美资讯手机列表请求地址
    public static final String PHONELIST = "html/shop/proPhoneList";
    //最美资讯商品列表请求地址
    public static final String PROLIST = "html/shop/proList";
    //最美资讯手机详情请求地址
    public static final String PRODETAIL = "html/shop/proDetail";
    //最美资讯商品规格参数
    public static final String PROSIZE = "html/shop/proSize";
    //购物车(我的账单)
    public static final String MYBILL = "html/bill/detail";
    //我的订单
    public static final String ORDERSLIST = "order/orderList";
    //订单详情
    public static final String ORDERDETAIL = "html/order/detail";
    //取消订单
    public static final String CANCELORDER = "order/cancel";
    //删除订单
    public static final String DELETEORDER = "order/delete";
    //取消活动
    public static final String CANCELACT = "activity/cancel";
    //提交订单(去支付)
    public static final String PAYTYPE = "pay/payOrder";
    //获取支付信息
    public static final String PAYMENT = "pay/payBill";
    //分期支付
    public static final String CREDITPAY = "pay/credit";
    //分期付款协议
    public static final String PAYPROTOCOL = "protocol/stage";
    //用户服务协议
    public static final String USERPROTOCOL = "protocol/user";
    //最美资讯关于我们请求地址
    public static final String ABOUTUS = "html/sys/about";
    //最美资讯手机选购页-品类数据请求地址
    public static final String CELLPHONE = "html/shop/proCategory";
    // 制度和流程(活动界面)
    public static final String ACTIPROTOCOL = "protocol/acti";
    // 调用支付宝的sdk前生成签名的地址
    public static final String GET_ALIPAY_INFO = "alipay/appPay/getParamsWithSign";
    // 调用支付宝登录授权sdk前生成签名的地址
    public static final String GET_ALIPAY_AUTH_INFO = "alipay/oauth/getOauthParamsWithSign";
    // 调用支付宝登录授权sdk上传回调的用户授权数据
    public static final String BIND_ALIPAY_USER_INFO = "alipay/oauth/bindAlipayUserInfo";
    // 调用支付宝登录授权sdk检查是否真的支付成功了！
    public static final String QueryTrade = "alipay/appPay/queryTrade";
    // 适用于活动报名
    public static final String ACTIVITY_FEE_APPLY = "activity/fee/apply";
    /**
     * Path of the token refresh action. Apart from GETPROVINCES ("sys/regionList"), it is the only
     * path under the sys/ segment. Like every path declared from GETVIDEOLIST onward, it is final,
     * so unlike the non-final entries listed earlier it cannot be reassigned at run time.
     */
    public static final String REFRESHTOKEN = "sys/refreshToken";
    //通过交易密码修改绑定手机
    public static final String UPDATEMOBILEBYTRADEPWD = "security/updateMobileByTradePwd";

    /**
     * Shares the html/bill/ prefix with MYBILL, AHEADPAY and AHEAD_POSTPONE, whose comments mark
     * that group as bill and pay-ahead pages rather than data actions. It carries no comment of
     * its own, so its role is known here only from that prefix. It is final, like the rest of the
     * closing block.
     */
    public static final String OUTPUTBILL = "html/bill/out";
}
