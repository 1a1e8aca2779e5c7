package com.velnorex.makershelper.activity;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.jnewsoft.zhpay.activity.InitActivity;
import com.jnewsoft.zhpay.data.CustomerInfo;
import com.jnewsoft.zhpay.data.TransData;
import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.active.CommentListActivity;
import com.velnorex.makershelper.activity.active.EventActsPublishActivity;
import com.velnorex.makershelper.activity.active.MTActiveIndexActivity;
import com.velnorex.makershelper.activity.active.MTActiveListActivity;
import com.velnorex.makershelper.activity.alipay.pay_2.MTAliPayActivity;
import com.velnorex.makershelper.activity.findfriend.MTFindFriendActivity;
import com.velnorex.makershelper.activity.mall.MTProductDetailActivity;
import com.velnorex.makershelper.activity.mall.SortListActivity;
import com.velnorex.makershelper.activity.mall.ValidateTradePwdActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.activity.mycenter.MyMsgCenterActivity;
import com.velnorex.makershelper.activity.news.MTNewsActivity;
import com.velnorex.makershelper.activity.video.MTVideoActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.entity.mall.GoPayModel;
import com.velnorex.makershelper.entity.mall.PayTradeOrder;
import com.velnorex.makershelper.entity.mycenter.AppVersionModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.OrdersHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.service.VersionUpdateSerivce;
import com.velnorex.makershelper.utils.AES;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.JnewPayUtils;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.LoadingMaxDialog;
import com.velnorex.makershelper.widget.LoadingProDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Full-screen loading dialog, built on the first showFullDialog call and reused after that, so
     * its loading text is whatever that first call passed.
     */
    private LoadingMaxDialog maxDialog;
    /**
     * Progress dialog, built on the first showProgressDialog call and reused after that; its text
     * and cancelable flag are set only at that point.
     */
    private LoadingProDialog mDialog;
    /**
     * Static, so it refers to whichever BaseActivity subclass ran onCreate most recently, not
     * necessarily the screen that reads it.
     */
    public static Context mContext;
    private LayoutAnimationController mController;
    /**
     * The single request code for every runtime permission request in initSuport, whatever the
     * permission; onRequestPermissionsResult checks only for this value.
     */
    private final int REQUEST_CODE_READ_CONTACTS_PERMISSION = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by every new screen, so the static field always tracks the latest one
        // created.
        mContext = this;
        // Registration lets outApp, exitApp and the exit button in mdialog2 finish this screen
        // later by walking HelperApplication.activitys.
        HelperApplication.getInstance().addActivity(this);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        mController = new LayoutAnimationController(animation);
        mController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // LayoutAnimationController treats the delay as a fraction of the animation's duration, so
        // each child starts one full slide_right duration after the previous one, in normal order.
        mController.setDelay(1);
    }

    // 4.4以上系统使用状态栏
    protected void setImmerseLayout(View view) {
        // API 19 is the first level with FLAG_TRANSLUCENT_STATUS. Content then draws under the
        // status bar, so the given view is padded down by the status bar height to stay visible.
        // On older devices the layout is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = Utils.getStatusBarHeight(getBaseContext());
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Every gotoActivity overload builds an explicit Intent, then calls enterAnim straight after
     * starting it. overridePendingTransition only affects the transition that was just requested,
     * so this order matters.
     */
    public void gotoActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
        enterAnim();
    }

    public void gotoActivity(Class activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        startActivity(intent);
        enterAnim();
    }

    /**
     * Uses startActivityForResult, so the result comes back to this screen's onActivityResult with
     * the same requestCode.
     */
    public void gotoActivity(Class activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        startActivityForResult(intent, requestCode);
        enterAnim();
    }

    public void gotoActivity(Class activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        enterAnim();
    }

    @Override
    public void onBackPressed() {
        // exitAnim runs after super so that its reverse slide replaces the default transition used
        // when this screen closes.
        super.onBackPressed();
        exitAnim();
    }

    /**
     * The new screen slides in from the right while the current one leaves to the left; exitAnim
     * plays the mirror image.
     */
    public void enterAnim() {
        overridePendingTransition(R.anim.right_in_start, R.anim.left_out_start);
    }

    public void exitAnim() {
        overridePendingTransition(R.anim.left_in_finsh, R.anim.right_out_finsh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the runtime for a collection; the runtime is free to ignore the request.
        System.gc();
    }

    public void outApp() {//退出app
        // Finishes every registered screen that is not already finishing, but leaves the process
        // running, unlike exitApp and mdialog2, which also call System.exit.
        for (Activity activity : HelperApplication.activitys) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {}

    /**
     * progress dialog
     */
    public void showFullDialog(String loadingText) {
        // The text is used only when the dialog is created. A later call with different text shows
        // the existing dialog unchanged.
        if (maxDialog == null) {
            maxDialog = new LoadingMaxDialog(this, loadingText);
        }
        maxDialog.show();
    }

    /**
     * Shares the same instance as the text variant, so if that variant created the dialog first,
     * this call shows the dialog with that text.
     */
    public void showFullDialog() {
        if (maxDialog == null) {
            maxDialog = new LoadingMaxDialog(this);
        }
        maxDialog.show();
    }

    public void dismissFullDialog() {
        if (maxDialog != null && maxDialog.isShowing()) {
            maxDialog.dismiss();
        }
    }

    public void showProgressDialog(String loadingText) {
        if (mDialog == null) {
            mDialog = new LoadingProDialog(this, loadingText);
        }
        mDialog.show();
    }

    /**
     * isCanceled is applied only when this call creates the dialog. If an earlier call already
     * built it, its cancelable state stays as it was.
     */
    public void showProgressDialog(String loadingText, boolean isCanceled) {
        if (mDialog == null) {
            mDialog = new LoadingProDialog(this, loadingText);
            mDialog.setCancelable(isCanceled);
        }
        mDialog.show();
    }

    public void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new LoadingProDialog(this);
        }
        mDialog.show();
    }

    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 调起支付
     *
     * @param data payTradeModal 订单信息
     * @param bank bankNo 银行号
     */
    public void callJnewPay(PayTradeOrder data, String bank) {
        // Request code 100, so the payment result comes back to this screen's onActivityResult.
        startActivityForResult(jnewPayIntent(this, data, bank), 100);
    }

    /**
     * 支付请求的 Intent(BaseFragment 也用它, 结果回到发起的界面)
     */
    public static Intent jnewPayIntent(Context context, PayTradeOrder data, String bank) {
        // Static so that fragments can build the same intent with their own context. It fills
        // TransData from the order, serializes it once with Gson, and sends both an MD5 signature
        // of that JSON and its Base64 form, so the receiver can check data against signature.
        LogUtils.i("订单号: " + data.getTradeOrderId());
        Intent intent = new Intent(context, InitActivity.class);
        TransData transData = new TransData();
        // The merchant id is decrypted at runtime with AES.decrypt instead of being stored in
        // plain text.
        transData.merId = AES.decrypt("7b76585f753268c550b4c36d3ce4da58", "AES_KEY_PLACEHOLDER");
        transData.subject = data.getSubject();//商品名称
        // The numeric trade amount is turned into a string and reformatted by
        // JnewPayUtils.FormatAmt before it is sent.
        transData.txnAmt = JnewPayUtils.FormatAmt(String.valueOf(data.getTradeAmount()));
        transData.body = "";
        transData.merOrderId = String.valueOf(data.getTradeOrderId());
        // The notification endpoint for payment results, built from Constant.BASE_URL.
        transData.backUrl = Constant.BASE_URL + "pay/an/payTradeCallback";
        transData.txnTime = timeFormat(data.getCreateTime());
        transData.payTimeOut = "";
        LogUtils.i("时间: " + transData.txnTime);
        transData.payType = "0002";
        transData.userId = "123";
        transData.dcType = "";
        transData.accNo = bank;
        CustomerInfo customer = new CustomerInfo();
        customer.certify_id = "";
        customer.customerNm = "";
        transData.customerInfo = customer;
        // Signature and payload below are both derived from this one string, so any field changed
        // after this line would reach neither of them.
        String gsondata = new Gson().toJson(transData);
        String signature = AES.decrypt("7144b65baca31021ba72bbe82491afb3", "AES_KEY_PLACEHOLDER");
        Bundle mBundle = new Bundle();
        mBundle.putString("signMethod", "MD5");
        // The signing secret is decrypted just before use and passed to getSignature together with
        // the JSON; signMethod only labels the method.
        mBundle.putString("signature", JnewPayUtils.getSignature(gsondata, signature));
        mBundle.putString("version", "M1.0.0");
        mBundle.putString("data", JnewPayUtils.Base64Encode(gsondata));
        intent.putExtras(mBundle);
        return intent;
    }

    private static String timeFormat(long time) {
        // Formats in the device's default time zone. For example, 0 ms gives "19700101000000" in
        // UTC and "19700101080000" in a UTC+8 zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String data = sdf.format(calendar.getTime());
        return data;
    }

    /**
     * 判断是否登录
     *
     * @return
     */
    public boolean checkIsLogin() {
        // True only when a non-empty accessToken is stored; the "" default means a missing
        // preference counts as logged out.
        boolean flag = false;
        String tokenstr = VelnoRexPre.getPref(this, "accessToken", "");
        if (tokenstr != null && !"".equals(tokenstr)) {
            flag = true;
        }
        return flag;
    }

    //立即付款
    private void rePay(long billId) {
        //判断是否登录，如果没有登录,显示登录界面
        OrdersHttpManager.getInstance().Payment(billId, new BaseHttpManager.OnRequestLinstener<PayTradeOrder>() {
            // Payment looks up the order for billId; on failure the server message is only shown
            // as a toast.
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(BaseActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(PayTradeOrder data) {
                // A null order is ignored. Login is checked only after the server replies, so the
                // request goes out even for a logged-out user, who is then sent to MTLoginActivity
                // instead of MTAliPayActivity.
                if (data != null) {
                    if (checkIsLogin()) { //判断是否登录。
                        //显示支付界面
                        Bundle bundleAliPay = new Bundle();
                        bundleAliPay.putInt("payType", 103);
                        bundleAliPay.putParcelable("repay", data);
                        gotoActivity(MTAliPayActivity.class, bundleAliPay);
                    } else {
                        //显示登录界面
                        gotoActivity(MTLoginActivity.class);
                    }
                }
            }
        });
    }

    //确认对话框
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener) {
        // confirmListener runs only from the positive button; no action is attached to cancel.
        new CustomDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, confirmListener)
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void goPayInfo(long orderId) {
        // The dialog is shown before the request and dismissed in both callbacks, so it never
        // stays up after a reply.
        showProgressDialog();
        OrdersHttpManager.getInstance().goPay(orderId, new BaseHttpManager.OnRequestLinstener<GoPayModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(BaseActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(GoPayModel data) {
                dismissProgressDialog();
                if (data != null) {
                    // Order type 1 sends the whole GoPayModel to trade-password validation. Type 2
                    // passes its embedded PayTradeOrder to MTAliPayActivity with payType 101. Any
                    // other type just closes the dialog.
                    switch (data.getOrderType()) {
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("go_pay", data);
                            gotoActivity(ValidateTradePwdActivity.class, bundle);
                            break;
                        case 2:
                            Bundle bundleAliPay = new Bundle();
                            bundleAliPay.putInt("payType", 101);
                            bundleAliPay.putParcelable("goodsOrder", data.getPayTradeOrder());
                            gotoActivity(MTAliPayActivity.class, bundleAliPay);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Delegates to the static appHeaders so that WebView loads here and in fragments send the same
     * header set.
     */
    public Map<String, String> getHeaders() {
        return appHeaders();
    }

    /**
     * 网页请求带的应用头(BaseFragment 也用它)
     */
    public static Map<String, String> appHeaders() {
        // Builds a new map on each call, so a token stored after login appears in the next
        // request. Preferences are read through the application instance, which lets the static
        // method work without an activity; a missing uid is sent as "0" and a missing token as "".
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String accessToken = VelnoRexPre.getPref(HelperApplication.getInstance(), "accessToken", "");
        int uid = VelnoRexPre.getPref(HelperApplication.getInstance(), "uid", 0);
        LogUtils.i("uid = " + uid);
        extraHeaders.put("accessToken", accessToken);
        extraHeaders.put("uid", String.valueOf(uid));
        extraHeaders.put("deviceId", IndentifyAuth.getDeviceId(HelperApplication.getInstance()));
        extraHeaders.put("deviceOS", "1");
        extraHeaders.put("deviceType", IndentifyAuth.getPhoneModel());
        extraHeaders.put("dataType", "html");
        return extraHeaders;
    }

    public void showToast(String text) {
        CustomToast.makeText(this, text);
    }

    /**
     * Only installs the routing client; it loads nothing by itself.
     */
    public void WebViewClientLoadUrl(final WebView webView) {
        webView.setWebViewClient(createLinkClient(webView));
    }

    /**
     * 网页链接处理: campus-command:// 打开原生界面, http(s) 加 titleBar=1 (应用的地址带上应用头).
     * WebViewCotroll 把链接交给它.
     */
    public WebViewClient createLinkClient(final WebView webView) {
        // The captured webView is used for reloads and http(s) loads, while the apple and
        // ordertrack cases load into the callback's view parameter; both are the same object when
        // the client is installed on webView.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every path returns true, so the WebView never navigates on its own. http(s)
                // links are reloaded explicitly, and other schemes such as mailto: or file: are
                // dropped silently.
                LogUtils.e("链接地址 = " + url);
                Uri uri = Uri.parse(url);
                String scm = uri.getScheme();
                String host = uri.getHost();
                // The host selects the target. A Java switch on a null String throws
                // NullPointerException, so a campus-command URL with no host fails here.
                if ("campus-command".equals(scm)) {//跳转 原生界面
                    switch (host) {
                        // Each activity_* list host opens MTActiveListActivity with its own
                        // sortType or status extra; activity_join passes no extras.
                        case "activity_hot": //热门活动
                            Bundle bundle_activity_hot = new Bundle();
                            bundle_activity_hot.putInt("sortType", 2);
                            gotoActivity(MTActiveListActivity.class, bundle_activity_hot);
                            break;
                        case "activity_newest": //最新活动
                            Bundle bundle_activity_newest = new Bundle();
                            bundle_activity_newest.putInt("sortType", 3);
                            gotoActivity(MTActiveListActivity.class, bundle_activity_newest);
                            break;
                        case "activity_recommend": //推荐活动
                            Bundle bundle_activity_recommend = new Bundle();
                            bundle_activity_recommend.putInt("sortType", 1);
                            gotoActivity(MTActiveListActivity.class, bundle_activity_recommend);
                            break;
                        case "activity_review": //活动回顾
                            Bundle bundle_activity_review = new Bundle();
                            bundle_activity_review.putInt("status", 4);
                            gotoActivity(MTActiveListActivity.class, bundle_activity_review);
                            break;
                        case "news_center": //创客新闻
                            gotoActivity(MTNewsActivity.class);
                            break;
                        // campus_tools, tools and electronics all open the same product category
                        // page in a WebViewActivity.
                        case "campus_tools":  //创客工具
                            Bundle bundle_campus_tools = new Bundle();
                            bundle_campus_tools.putString("url", Constant.BASE_URL + "html/shop/proCategory?categoryId=3&titleBar=1");
                            gotoActivity(WebViewActivity.class, bundle_campus_tools);
                            break;
                        case "find_friends":
                            gotoActivity(MTFindFriendActivity.class);
                            break;
                        case "tools":
                            Bundle bd_tools = new Bundle();
                            bd_tools.putString("url", Constant.BASE_URL + "html/shop/proCategory?categoryId=3&titleBar=1");
                            gotoActivity(WebViewActivity.class, bd_tools);
                            break;
                        // Loads in the current view with app headers instead of opening a new
                        // screen.
                        case "apple":
                            String url1 = Constant.BASE_URL + "html/shop/proPhoneList?categoryId=123";
                            view.loadUrl(url1, getHeaders());
                            break;
                        // These hosts only show a text label; they open no screen.
                        case "train": //创客培训
                            CustomToast.makeText(BaseActivity.this, "创客培训");
                            break;
                        case "huawei":
                            CustomToast.makeText(BaseActivity.this, "华为");
                            break;
                        case "course": //创业课程
                            CustomToast.makeText(BaseActivity.this, "创业课程");
                            break;
                        case "bbs": //创业社区
                            CustomToast.makeText(BaseActivity.this, "创业社区");
                            break;
                        case "facetoface": //面对面
                            CustomToast.makeText(BaseActivity.this, "面对面");
                            break;
                        case "joinus": //加入我们
                            CustomToast.makeText(BaseActivity.this, "加入我们");
                            break;
                        case "electronics": //创客工具
                            Bundle eb = new Bundle();
                            eb.putString("url", Constant.BASE_URL + "html/shop/proCategory?categoryId=3&titleBar=1");
                            gotoActivity(WebViewActivity.class, eb);
                            break;
                        case "activity_join":
                            gotoActivity(MTActiveListActivity.class);
                            break;
                        case "activity_create":
                            gotoActivity(EventActsPublishActivity.class);
                            break;
                        case "activity_video":
                            gotoActivity(MTVideoActivity.class);
                            break;
                        case "all":
                            gotoActivity(SortListActivity.class);
                            break;
                        case "message":
                            gotoActivity(MyMsgCenterActivity.class);
                            break;
                        case "activity_detail": //活动详情
                            // Integer.parseInt throws NumberFormatException when aid is missing
                            // (null) or not a number.
                            String aid = uri.getQueryParameter("aid");
                            Bundle bundle_activity_detail = new Bundle();
                            bundle_activity_detail.putInt("active_aid", Integer.parseInt(aid));
                            gotoActivity(MTActiveIndexActivity.class, bundle_activity_detail);
                            break;
                        case "news_more_comment"://新闻，更多评论
                            String newsId = uri.getQueryParameter("newsId");
                            Bundle news_more_comment = new Bundle();
                            news_more_comment.putInt("obj_id", Integer.parseInt(newsId));
                            news_more_comment.putString("obj_type", Constants.getCollectType(Constants.MTCollectType.NEWS));
                            gotoActivity(CommentListActivity.class, news_more_comment);
                            break;
                        // These hosts consume the link and do nothing; a host that matches no case
                        // behaves the same way, since the method still returns true.
                        case "maker_calendar":  //创客日历
                            break;
                        case "hatch_center":  //孵化中心
                            break;
                        case "campus_project":  //创客工程
                            break;
                        case "maker_partner":
                            break;
                        case "class_online":
                            break;
                        case "showproduct": //商品详情
                            String proId = uri.getQueryParameter("proId");
                            LogUtils.e("url=" + url + "商品id=" + proId);
                            Bundle bundle = new Bundle();
                            // proId is optional; when it is absent, the product screen gets a
                            // bundle with no "id" entry.
                            if (proId != null) {
                                bundle.putInt("id", Integer.parseInt(proId));
                            }
                            gotoActivity(MTProductDetailActivity.class, bundle);
                            break;
                        case "repay": //再次支付
                            String billId = uri.getQueryParameter("billId");
                            // A null or empty billId is skipped; a non-numeric one still makes
                            // Long.valueOf throw NumberFormatException.
                            if (billId != null && !"".equals(billId)) {
                                long billid = Long.valueOf(billId);
                                rePay(billid);
                            }
                            break;
                        case "ordercancel": //取消订单
                            // The id is read now but parsed only when the user confirms, so a bad
                            // value fails inside the dialog callback.
                            final String orderIdParamt = uri.getQueryParameter("orderId");
                            showConfirmDialog("确认取消订单？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OrdersHttpManager.getInstance().cancelOrder(Long.valueOf(orderIdParamt), new BaseHttpManager.OnRequestLinstener<Object>() {
                                        @Override
                                        public void onRequestFail(String msg) {
                                            CustomToast.makeText(BaseActivity.this, msg);
                                        }

                                        @Override
                                        public void onRequestSuccess(Object data) {
                                            CustomToast.makeText(BaseActivity.this, "取消成功");
                                            // The reload brings the order state from the server
                                            // into the page; deletion below reloads without a
                                            // toast.
                                            webView.reload();
                                        }
                                    });
                                }
                            });
                            break;
                        case "orderpay": //订单支付
                            String orderIdParamt3 = uri.getQueryParameter("orderId");
                            // Long.valueOf throws NumberFormatException when orderId is absent,
                            // since parsing null fails.
                            goPayInfo(Long.valueOf(orderIdParamt3));
                            break;
                        case "orderdelete": //删除订单
                            final String orderIdParamt2 = uri.getQueryParameter("orderId");
                            showConfirmDialog("确认删除订单？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OrdersHttpManager.getInstance().deleteOrder(Long.valueOf(orderIdParamt2), new BaseHttpManager.OnRequestLinstener<Object>() {
                                        @Override
                                        public void onRequestFail(String msg) {
                                            CustomToast.makeText(BaseActivity.this, msg);
                                        }

                                        @Override
                                        public void onRequestSuccess(Object data) {
                                            webView.reload();
                                        }
                                    });
                                }
                            });
                            break;
                        case "ordertrack": //订单物流
                            String orderId2 = uri.getQueryParameter("orderId");
                            // The tracking page loads into the current view with headers;
                            // isAppHost recognises its host for later links and header injection.
                            view.loadUrl(Constant.TRACK_RUL + orderId2 + "&titleBar=1&jumpInner=1", getHeaders());
                            break;
                        case "pay_ahead": //提前支付
                            String pay_ahead_billId = uri.getQueryParameter("billId");
                            Bundle pay_ahead = new Bundle();
                            // billId is not checked here, so a missing parameter is concatenated
                            // as the text "null" into the URL.
                            pay_ahead.putString("url", Constant.AHEADPAY_RUL + pay_ahead_billId + "&titleBar=1");
                            gotoActivity(WebViewActivity.class, pay_ahead);
                            break;
                        case "pay_ahead_postpone": //提前后延支付
                            String pay_ahead_postpone_billId = uri.getQueryParameter("billId");
                            Bundle ahead_postpone = new Bundle();
                            ahead_postpone.putString("url", Constant.AHEAD_POSTPONE_PAY_RUL + pay_ahead_postpone_billId + "&titleBar=1");
                            gotoActivity(WebViewActivity.class, ahead_postpone);
                            break;
                        case "showbill": { //账单
                            String billId2 = uri.getQueryParameter("billId");
                            if (billId2 != null && !"".equals(billId2)) {
                                Bundle bundle2 = new Bundle();
                                // For example, billId=42 produces BASE_URL +
                                // "html/bill/detail?billId=42&billType=3".
                                bundle2.putString("url", Constant.BASE_URL + "html/bill/detail?billId=" + billId2 + "&billType=" + 3);
                                gotoActivity(WebViewActivity.class, bundle2);
                            }
                            break;
                        }
                        case "showorder": {  //订单
                            String orderId = uri.getQueryParameter("orderId"); //订单id
                            if (orderId != null && !"".equals(orderId)) {
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("url", Constant.BASE_URL + "html/order/detail?orderId=" + orderId);
                                // The order id travels both in the URL and as a long extra for
                                // WebViewActivity.
                                bundle2.putLong("orderId", Long.valueOf(orderId));
                                gotoActivity(WebViewActivity.class, bundle2);
                            }
                            break;
                        }
                        case "goback": //返回
                            // Goes through onBackPressed, so the page closing this screen also
                            // plays the exit animation.
                            onBackPressed();
                            break;
                        case "nologin": //登录
                            gotoActivity(MTLoginActivity.class);
                            break;
                    }
                } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    // webloadUrl appends titleBar=1; isAppHost then decides whether the reload
                    // carries the app headers.
                    url = webloadUrl(url); //处理一下地址，加上titleBar=1
                    if (isAppHost(url)) {
                        webView.loadUrl(url, getHeaders());
                    } else {
                        webView.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For app hosts and bundled asset pages, the header map is handed to the page as
                // JSON through its setHeaderStr JavaScript function, which the page has to define.
                if (url != null && (isAppHost(url) || url.startsWith("file:///android_asset/"))) {
                    String headerStr = HttpRequest.gson.toJson(getHeaders());
                    view.loadUrl("javascript:setHeaderStr('" + headerStr + "')");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                LogUtils.i("webview加载结果code: " + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("file:///android_asset/error.html");
            }
        };
    }

    /**
     * Set in onServiceConnected once the bind in _startService completes.
     */
    private VersionUpdateSerivce.UpdateBinder updateBinder;

    /**
     * Created by _initServiceConn, which mdialog and mdialog2 call before their update button can
     * run _startService; bindService needs it to be non-null.
     */
    private ServiceConnection serviceConnection;

    @TargetApi(Build.VERSION_CODES.M)
    public void initSuport() {
        // Below API 23, permissions are granted at install time, so nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0 动态授权
            Map<String, Integer> map = new HashMap<>();
            int hasContactsPermission = ContextCompat.checkSelfPermission(this, permission.READ_CONTACTS);
            int hasStoragePermission = ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE);
            int hasPhoneStatusPermission = ContextCompat.checkSelfPermission(this, permission.READ_PHONE_STATE);
            int hasCameraPermission = ContextCompat.checkSelfPermission(this, permission.CAMERA);
            int hasRecordPermission = ContextCompat.checkSelfPermission(this, permission.RECORD_AUDIO);
            int hasWrite_External_storage = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);
            int hasREAD_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE);

            map.put(permission.READ_CONTACTS, hasContactsPermission);
            map.put(permission.READ_EXTERNAL_STORAGE, hasStoragePermission);
            map.put(permission.READ_PHONE_STATE, hasPhoneStatusPermission);
            map.put(permission.CAMERA, hasCameraPermission);
            map.put(permission.RECORD_AUDIO, hasRecordPermission);
            map.put(permission.WRITE_EXTERNAL_STORAGE, hasWrite_External_storage);
            // READ_EXTERNAL_STORAGE is put twice under the same key, so the map holds six entries;
            // the second put replaces the first with the same check result.
            map.put(permission.READ_EXTERNAL_STORAGE, hasREAD_EXTERNAL_STORAGE);

            // HashMap order is not defined, so which missing permission is requested first is not
            // fixed. Each call requests at most one permission and returns, so granting several
            // takes repeated calls.
            Object[] keyName = map.keySet().toArray();
            for (int i = 0; i < map.size(); i++) {

                if (map.get(keyName[i].toString()) != PackageManager.PERMISSION_GRANTED) {
                    // When Android says no rationale is needed (first request, or "don't ask
                    // again"), the permission is requested directly and a message dialog also
                    // opens; that dialog's OK button requests READ_CONTACTS. When a rationale is
                    // due, the permission is requested without the dialog.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, keyName[i].toString())) {

                        ActivityCompat.requestPermissions(this, new String[]{keyName[i].toString()}, REQUEST_CODE_READ_CONTACTS_PERMISSION);

                        int finalI = i;
                        showMessageOKCancel("You need to allow access to permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS_PERMISSION);
                                Log.e("hcc", "keyName[finalI].toString()-->>" + finalI + " -->>>" + keyName[finalI].toString());
                            }
                        });
                        return;
                    }
                    ActivityCompat.requestPermissions(this, new String[]{keyName[i].toString()}, REQUEST_CODE_READ_CONTACTS_PERMISSION);
                    return;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only logs: grantResults are never read, so granting or denying here changes nothing in
        // this class.
        if (requestCode == REQUEST_CODE_READ_CONTACTS_PERMISSION) {
            Log.i("pwx", "requestCode: " + requestCode);
        } else {
            Log.i("pwx", "获取权限失败");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Not cancelable and has only an OK button, so the user can close it only by pressing OK.
     */
    public void showMessageOKCancel(String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", listener);
        builder.create().show();
    }

    /**
     * Compares the full class name with the top activity of the most recent task. Since Android
     * 5.0, getRunningTasks reports only the caller's own tasks.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    private void _startService() {
        Intent intent = new Intent(this, VersionUpdateSerivce.class);
        // BIND_AUTO_CREATE creates the service if needed, and startService keeps it running
        // independently of this binding.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);//绑定服务,第三个参数是智能方式。
        startService(intent);
    }

    private void _initServiceConn(final AppVersionModel data) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                updateBinder = (VersionUpdateSerivce.UpdateBinder) service;
                // The cast assumes the service returns its UpdateBinder in the same process. The
                // download uses the AppVersionModel captured when the connection was built.
                updateBinder.downLoad(data);//启动实际的方法体那个进行下载

            }
        };
    }

    /**
     * Matches the host, ignoring case, against the hosts of the three Constant URLs; BASE_URL is
     * not among them. A URL without a host, such as a relative one, gives false.
     */
    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(Constant.TRACK_RUL).getHost())
                || host.equalsIgnoreCase(Uri.parse(Constant.AHEADPAY_RUL).getHost())
                || host.equalsIgnoreCase(Uri.parse(Constant.AHEAD_POSTPONE_PAY_RUL).getHost()));
    }

    private String webloadUrl(String url) {
        if (url != null && !"".equals(url)) {
            if (url.contains("?")) {
                if (!url.contains("titleBar=1")) {
                    url = url + "&titleBar=1";
                }
            } else {
                if (!url.contains("titleBar=1")) {
                    url = url + "?titleBar=1";
                }
            }
        }
        return url;
    }

    private void checkVersion(AppVersionModel data, boolean show) {
        int version = Utils.getVersionCode(this);
        // isupdate is cleared on every check and set again only when the server code is newer, so
        // it reflects the latest response.
        VelnoRexPre.setPref(this, "isupdate", false);

        if (version < data.getCode()) { //判断是否有新版本。
            Log.i("pwx", "当前版本:" + version + ", 更新版本:" + data.getCode());
            VelnoRexPre.setPref(this, "isupdate", true);
        }
        // Status 0 shows the optional dialog only when show is true; 2 shows the forced dialog; 3
        // shows the optional dialog whatever show is; other statuses show nothing. For example,
        // installed 5, server 7, status 0, show false gives isupdate true and no dialog.
        switch (data.getStatus()) {
            case 0: //可选更新
                if (show && version < data.getCode()) {
                    mdialog(data);
                }
                break;
            case 2: //强制更新
                if (version < data.getCode()) {
                    mdialog2(data);
                }
                break;
            case 3: //可选更新
                if (version < data.getCode()) {
                    mdialog(data);
                }
                break;
        }
    }

    /**
     * Failures are ignored silently and a null model is skipped, so a failed check leaves isupdate
     * unchanged.
     */
    public void getNewVersion(Map<String, String> map, final boolean show) {
        UserHttpManager.getInstance().getVersion(map, new BaseHttpManager.OnRequestLinstener<AppVersionModel>() {
            @Override
            public void onRequestFail(String msg) {

            }

            @Override
            public void onRequestSuccess(AppVersionModel data) {
                if (data != null) {
                    checkVersion(data, show);
                }
            }
        });
    }

    private void mdialog(AppVersionModel data) {
        // The connection is prepared before the dialog appears so that the update button always
        // has one to bind with; the revoke button only closes the dialog.
        _initServiceConn(data);//初始化
        CustomDialogSecond customDialog = new CustomDialogSecond.Builder(this).setTitle("提示")
                .setMessage(data.getContent())
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.tv_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _startService();
                    }
                })
                .setNegativeButton(R.string.tv_revoke, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        customDialog.show();
    }

    private void mdialog2(AppVersionModel data) {
        _initServiceConn(data);//初始化
        CustomDialogSecond customDialog = new CustomDialogSecond.Builder(this).setTitle("提示")
                .setMessage(data.getContent())
                .setTitleColor(R.color.red_d00251)
                .setBtnColor(R.color.white)
                .setPositiveButton(R.string.tv_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _startService();
                    }
                })
                .setNegativeButton(R.string.tv_exit, new DialogInterface.OnClickListener() {
                    // The forced-update dialog offers no way to continue: declining finishes every
                    // registered screen and then ends the process with System.exit(0).
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Activity activity : HelperApplication.activitys) {
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                        System.exit(0);

                    }
                })
                .create();
        customDialog.show();
    }


    /**
     * Starts at 0, so the first press is always more than 2000 ms after it and shows the hint.
     */
    private long exitTime = 0;

    public void exitApp() {
        // A second press within 2000 ms exits. For example, presses at t and t+1500 exit; a second
        // press at t+2500 shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            CustomToast.makeText(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            for (Activity activity : HelperApplication.activitys) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            System.exit(0);
        }
    }
}
