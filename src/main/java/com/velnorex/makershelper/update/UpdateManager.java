/*
 * Asks the server for the latest build with a Volley POST, parses the reply into UpdateJson and
 * then picks one outcome: a forced update dialog, an optional update dialog, a silent WiFi
 * download, an install prompt for an already downloaded APK, or a toast on a user-started check.
 * Downloads go through xUtils HttpUtils to the path from Utils.getApkPath, and progress is posted
 * to prohandler, which updates the progress dialog or opens the install prompt. Fields carry state
 * between these steps: the response sets updateJson and the version numbers, and dialogProGress is
 * created only after the user accepts a dialog. checkUpdate starts the whole flow, and everything
 * else runs from the response callback.
 */
package com.velnorex.makershelper.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velnorex.makershelper.activity.MTMainPlatformActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public class UpdateManager {
    /* Network type identifiers */
    public final static int NETWORKTYPE_INVALID = 0;
    /**
     * Values returned by getNetWorkType; WAP is chosen for a mobile connection that has a default
     * proxy host.
     */
    public final static int NETWORKTYPE_WAP = 1;
    public final static int NETWORKTYPE_2G = 2;
    public final static int NETWORKTYPE_3G = 3;
    public final static int NETWORKTYPE_WIFI = 4;
    /**
     * The message code prohandler receives when a download fails, kept apart from 1 and 2, which
     * carry progress.
     */
    private final static int DOWNLOAD_FINISHSHOWDIALOG = 3;
    /**
     * Static, so every instance shares the last result of getNetWorkType; 5 matches none of the
     * type constants until a detection has run.
     */
    public static int mNetWorkType = 5;// last detected network type
    private static final int HTTP_SUCCESS = 4;
    public static boolean isDown = false;// whether a download is in progress
    /**
     * The message code sent to the caller's handler when the user leaves the forced update dialog;
     * the caller must react to 123.
     */
    public static int FINISH_HOME = 123;
    private int progress;
    private Context mContext;
    private String mVersion_code, mVersion_name, mVersion_desc, mVersion_path;
    private String mSavePath;// download path
    private String meta;
    private boolean mIsCancel = false;
    private LinearLayout layout;
    /**
     * forceversioncode and localcode are set in the response callback before any download starts,
     * and onLoading compares them again to choose the progress message type.
     */
    private int forceversioncode;
    private int localcode;
    private int versioncode;
    /**
     * Built once per manager in DialogInstall, so repeated progress messages reuse one install
     * dialog instead of stacking new ones.
     */
    CustomDialog customDialog = null;
    private UpdateJson updateJson;
    /**
     * Stays null until the user accepts an update dialog; onLoading uses that null to tell a
     * silent download from one with a dialog.
     */
    private CustomDialogProGress dialogProGress = null;
    private boolean isSHow = false;
    Notification noti;
    private Boolean isClick;// whether the version check was triggered by the user
    RemoteViews remoteView;
    /**
     * The caller's handler; here it only receives FINISH_HOME.
     */
    private Handler mhandle;
    NotificationManager mnotiManager;

    /**
     * Only stores its arguments; no request is made until checkUpdate is called.
     */
    public UpdateManager(Context context, LinearLayout ly, boolean isClick, Handler mhandle) {
        this.mContext = context;
        this.layout = ly;
        this.isClick = isClick;
        this.mhandle = mhandle;
    }

    /**
     * Returns right away; the result arrives later in the Volley callbacks of fechUpdate.
     */
    public void checkUpdate() {
        fechUpdate();

    }

    private void fechUpdate() {

        String strURL = HttpRequest.baseUrl;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Gson gson = new Gson();
                        // Only the first element of data is read anywhere in this class, and its
                        // version fields arrive as strings.
                        updateJson = gson.fromJson(response, UpdateJson.class);
                        Log.i("x", "\u7248\u672c\u66f4\u65b0\u8fd4\u56de\uff1a" + response);
                        Log.i("x", "\u7248\u672c\u66f4\u65b0\u8fd4\u56de222\uff1a" + updateJson.isSuccess());
                        if (updateJson.isSuccess()) {
                            Log.i("x", "\u4e0b\u8f7d\u5730\u5740\uff1a" + updateJson.getData().get(0).getFile());
                            try {
                                // A non-numeric version string makes parseInt throw, and a missing
                                // manifest entry makes getMetaDataValue throw; the catch below
                                // swallows both, so no dialog appears.
                                versioncode = Integer.parseInt(updateJson.getData().get(0).getVersionCode());
                                forceversioncode = Integer.parseInt(updateJson.getData().get(0).getForceUpdateVersionCode());
                                // Read from the manifest meta-data entry FORCE_UPDATE_CODE, which
                                // is separate from the package versionCode.
                                localcode = Integer.parseInt(getMetaDataValue("FORCE_UPDATE_CODE"));

                                Log.i("x", "\u5f3a\u5236\u66f4\u65b0\u7248\u672c\u53f7\uff1a" + forceversioncode + ";\u672c\u5730\u5f3a\u5236\u66f4\u65b0\u7248\u672c\u53f7\uff1a" + localcode);
                                Log.i("x", "\u666e\u901a\u66f4\u65b0\u7248\u672c\u53f7\uff1a" + versioncode + "\u672c\u5730\u7248\u672c\u53f7\uff1a" + getVersionCode());
                                // Example: a server forceUpdateVersionCode of 5 against a local 4
                                // forces the update whatever versionCode says. If both are 4, the
                                // normal versionCode comparison below decides instead.
                                if (forceversioncode > localcode) {
                                    // forced update
                                    Log.i("x", "\u5f3a\u5236\u66f4\u65b0\u7248\u672c======");
                                    showCustomizeNotification(true);

                                } else {
                                    // Normal update only when the server build is newer, e.g. 12
                                    // against an installed 11; an equal or lower number counts as
                                    // current.
                                    if (versioncode > getVersionCode()) {
                                        // normal update
                                        if (getNetWorkType(mContext) == NETWORKTYPE_WIFI && !isClick) {
                                            // check whether the APK has already been downloaded
                                            if (getFileMD5(fileName()) != null) {
                                                // getFileMD5 returns lowercase hex and equals is
                                                // case-sensitive, so the server's fileMd5 must also
                                                // be lowercase to match. A match means the full APK
                                                // is already on disk and only the install prompt is
                                                // needed. A mismatch means an incomplete or
                                                // different file, so it is downloaded again.
                                                if (getFileMD5(fileName()).equals(updateJson.getData().get(0).getFileMd5())) {
                                                    DialogInstall();
                                                    Log.i("x", "WiFi\u4e0bMD5\u66f4\u65b0\u7248\u672c\uff1a");
                                                } else {
                                                    Log.i("x", "WiFi\u4e0b\u66f4\u65b0\u7248\u672c\uff1a");
                                                    downloadAPK();
                                                }
                                            } else {
                                                // No file yet, so it is fetched silently;
                                                // dialogProGress is still null here, so progress is
                                                // posted as code 1.
                                                downloadAPK();
                                            }
                                        } else {
                                            // On a mobile network, or when the user started the
                                            // check, the user is asked before any data is
                                            // downloaded.
                                            showCustomizeNotification(false);
                                        }
                                    } else {
                                        // already the latest version
                                        if (isClick) {
                                            // Only a user-started check reports that the app is
                                            // current; automatic checks stay silent.
                                            CustomToast.makeText(mContext, "\u5df2\u662f\u6700\u65b0\u7248");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The server declined the request, and its message is shown as is.
                            CustomToast.makeText(mContext, updateJson.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String strError = "\u7f51\u7edc\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e";

                // Any Volley error, whether timeout, connection or HTTP status, ends in the same
                // toast.
                CustomToast.makeText(mContext, strError);
                if (returncode()) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The shared default parameters plus action=getInfo make up the POST body.
                Map<String, String> map = Utils.getDefaultParams(mContext);


                map.put("action", "getInfo");

                return map;
            }
        };
        // Tag 1008 with cancelAll drops any earlier check still queued, so only the newest
        // response can open dialogs.
        stringRequest.setTag(1008);
        HelperApplication.getHttpQueues().cancelAll(1008);
        HelperApplication.getHttpQueues().add(stringRequest);

    }


    // Shows the update dialog (forced or optional)
    private void showCustomizeNotification(boolean isfoceupdate) {
        // The forced dialog cannot be cancelled; its cancel button exits through FINISH_HOME
        // instead of simply closing.
        if (isfoceupdate) {
            final CustomDialog customDialog = new CustomDialog(mContext, "\u66f4\u65b0\u63d0\u793a", updateJson.getData().get(0).getDescription(), "\u9000\u51fa", "\u66f4\u65b0");
            customDialog.setCancelable(false);
            customDialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

                @Override
                public void onCustomDialogOKClick() {
                    // The progress dialog must exist before downloadAPK, because case 2 of
                    // prohandler calls it without a null check.
                    dialogProGress = new CustomDialogProGress(mContext, "\u6b63\u5728\u66f4\u65b0", updateJson.getData().get(0).getDescription(), updateJson.getData().get(0).getVersionName(), "\u5df2\u4e0b\u8f7d");
                    dialogProGress.setCancelable(false);
                    dialogProGress.show();
                    downloadAPK();// start download
                }

                @Override
                public void onCustomDialogCancelClick() {
                    mhandle.sendEmptyMessage(FINISH_HOME);// exit; the forced update is shown again on next start
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        } else {
            // Shown only when MTMainPlatformActivity.getvalue is 0 or the user asked for the
            // check, so an earlier decline suppresses automatic prompts.
            if (MTMainPlatformActivity.getvalue(mContext) == 0 || isClick) {
                final CustomDialog customDialog = new CustomDialog(mContext, "\u66f4\u65b0\u63d0\u793a", updateJson.getData().get(0).getDescription(), "\u53d6\u6d88", "\u66f4\u65b0");
                customDialog.setCancelable(false);
                customDialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

                    @Override
                    public void onCustomDialogOKClick() {
                        dialogProGress = new CustomDialogProGress(mContext, "\u6b63\u5728\u66f4\u65b0", updateJson.getData().get(0).getDescription(), updateJson.getData().get(0).getVersionName(), "\u5df2\u4e0b\u8f7d");
                        dialogProGress.setCancelable(false);
                        dialogProGress.show();
                        downloadAPK();// start download
                    }

                    @Override
                    public void onCustomDialogCancelClick() {
                        // Storing "1" makes getvalue non-zero, which hides this dialog and the
                        // install prompt on later automatic checks while the value stays stored.
                        MTMainPlatformActivity.SaveValue(mContext, "1");
                        customDialog.dismiss();
                    }
                });
                customDialog.show();
            }
        }
    }


    // Download progress handler: 1 = silent WiFi download, 2 = dialog progress, 3 = download failed
    Handler prohandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the Integer percentage, turned into text and parsed back into an int.
            switch (msg.what) {
                // Silent WiFi download: any message at 100 or more closes a leftover dialog and
                // offers installation, but only while still on WiFi.
                case 1:
                    int bj = Integer.parseInt(msg.obj + "");
                    if (getNetWorkType(mContext) == NETWORKTYPE_WIFI) {
                        if (bj >= 100) {
                            if (dialogProGress != null) {
                                dialogProGress.dismiss();
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();

                            // Can run for several messages at 100; DialogInstall reuses
                            // customDialog and checks isShowing, so only one prompt appears.
                            DialogInstall();
                        }
                    }
                    break;
                // Needs dialogProGress to be non-null; onLoading only sends code 2 after the
                // forced dialog's OK or when a progress dialog already exists.
                case 2:
                    int bj1 = Integer.parseInt(msg.obj + "");
                    dialogProGress.setProgress(bj1);
                    dialogProGress.setText("\u5df2\u4e0b\u8f7d" + bj1 + "%");
                    // Progress is truncated, so 100 appears only when current equals total; for
                    // example 999 of 1000 gives 99.
                    if (bj1 == 100) {
                        // download finished, start installation
                        dialogProGress.dismiss();
                        installAPK();
                    }
                    break;
                case DOWNLOAD_FINISHSHOWDIALOG:
                    CustomToast.makeText(mContext, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                    // The dialog may be null on silent downloads, so it is closed only when
                    // present and showing.
                    if (dialogProGress != null && dialogProGress.isShowing()) {
                        dialogProGress.dismiss();
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Stores the server's forced version code as a string under forceUpdateVersionCode in the
     * "code" preferences, which returncode reads.
     */
    private void SaveCode() {
        SharedPreferences settings = mContext.getSharedPreferences("code", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("forceUpdateVersionCode", updateJson.getData().get(0).getForceUpdateVersionCode());
        editor.apply();
    }


    /**
     * True only when a stored code is above the manifest's FORCE_UPDATE_CODE, e.g. a stored "6"
     * against 5. If nothing is stored it returns false without reading the manifest.
     */
    private boolean returncode() {
        boolean isshow = false;
        SharedPreferences settings = mContext.getSharedPreferences("code", Context.MODE_PRIVATE);
        if (settings.getString("forceUpdateVersionCode", null) != null) {

            int localcode = Integer.parseInt(getMetaDataValue("FORCE_UPDATE_CODE"));
            int savecode = Integer.parseInt(settings.getString("forceUpdateVersionCode", null));
            if (savecode > localcode) {
                isshow = true;
            }
        }
        return isshow;
    }

    // Shows the dialog offering to install the downloaded APK
    private void DialogInstall() {
        // Uses the same gate as the optional dialog; it sets the "isshow" flag while the prompt is
        // pending and clears it when the user installs.
        if (MTMainPlatformActivity.getvalue(mContext) == 0 || isClick) {
            SaveValue(mContext, true);
            if (customDialog == null) {
                customDialog = new CustomDialog(mContext, "\u66f4\u65b0\u63d0\u793a", updateJson.getData().get(0).getDescription(), "\u53d6\u6d88", "\u66f4\u65b0");
                customDialog.setCancelable(false);
                customDialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {

                    @Override
                    public void onCustomDialogOKClick() {
                        installAPK();
                        customDialog.dismiss();
                        SaveValue(mContext, false);
                    }

                    @Override
                    public void onCustomDialogCancelClick() {
                        MTMainPlatformActivity.SaveValue(mContext, "1");
                        customDialog.dismiss();
                    }
                });
            }

            // Keeps a second call from showing the same dialog twice.
            if (!customDialog.isShowing()) {
                customDialog.show();
            }
        }
    }


    /**
     * Stores a boolean under "value" in the "isshow" preferences; unlike
     * MTMainPlatformActivity.SaveValue, it takes a boolean rather than a string.
     */
    public static void SaveValue(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("isshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("value", value);
        editor.apply();
    }

    public static boolean getvalue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("isshow", Context.MODE_PRIVATE);
        // Returns false when nothing has been saved yet.
        return settings.getBoolean("value", false);
    }

    /**
     * Downloads the APK
     */
    private void downloadAPK() {
        // mSavePath is updated only when external storage is mounted; otherwise it keeps any path
        // set earlier, for example by fileName.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                mSavePath = Utils.getApkPath("policeHelper.apk");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        HttpUtils httpUtils = new HttpUtils(10000);
        String Surl = updateJson.getData().get(0).getFile();

        // The two false flags are xUtils' autoResume and autoRename, so an existing file is
        // neither resumed nor renamed but downloaded again to the same target.
        httpUtils.download(Surl, mSavePath, false, false, new RequestCallBack<File>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                isDown = true;
                // Example: 500000 of 2000000 bytes gives 0.25 × 100, which is 25.
                progress = (int) (((float) current / total) * 100);
                // A forced update always uses code 2 and the progress dialog; otherwise a missing
                // dialog means a silent download (code 1), and an existing one means code 2.
                if (forceversioncode > localcode) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = progress;
                    prohandler.sendMessage(message);
                } else if (dialogProGress == null) {
                    Message message = new Message();
                    message.obj = progress;
                    message.what = 1;
                    prohandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = progress;
                    prohandler.sendMessage(message);
                }

                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Success itself starts nothing; installation is driven by the progress messages
                // that reach 100.
                isDown = false;
                Log.i("x", "\u4e0b\u8f7d\u6210\u529f\u4e86");


            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("x", "\u4e0b\u8f7d\u5931\u6557\u4e86\uff1a" + e.getMessage());
                // Sends code 3 to prohandler so the toast and dialog dismissal happen there.
                prohandler.sendEmptyMessage(DOWNLOAD_FINISHSHOWDIALOG);
            }
        });
    }

    /**
     * Installs the APK
     */
    protected void installAPK() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // NEW_TASK lets mContext start the installer even if it is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // A file: Uri built from mSavePath with the APK MIME type hands the file to the system
        // package installer.
        Uri uri = Uri.parse("file://" + mSavePath);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Counts EVDO 0/A/B, HSDPA, HSUPA, HSPA, HSPA+, UMTS, eHRPD and LTE as fast. 1xRTT, CDMA,
     * EDGE, GPRS, iDEN, unknown and any other type are slow; getNetWorkType uses this to choose 3G
     * or 2G.
     */
    private static boolean isFastMobileNetwork(Context paramContext) {
        TelephonyManager localTelephonyManager = (TelephonyManager) paramContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean bool = false;
        switch (localTelephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                bool = false;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                bool = false;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                bool = false;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                bool = false;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                bool = true;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                bool = false;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                bool = true;
                break;
            case 0: // Unknown
            default:
                bool = false;
        }
        return bool;
    }

    /**
     * Determines the current network type
     *
     * @param context
     * @return
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Example: a connected mobile network with no proxy on LTE gives NETWORKTYPE_3G (3). A
        // connected type named neither WIFI nor MOBILE leaves mNetWorkType unchanged and returns
        // its previous value.
        if (networkInfo != null && networkInfo.isConnected()) {
            String netMessageTypeName = networkInfo.getTypeName();
            if (netMessageTypeName
                    .equalsIgnoreCase("WIFI")) {
                mNetWorkType = NETWORKTYPE_WIFI;
            } else if (netMessageTypeName
                    .equalsIgnoreCase("MOBILE")) {
                // A default proxy host, when present, takes priority and marks the connection as
                // WAP before any speed check.
                String proxyHost = android.net.Proxy.getDefaultHost();
                mNetWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(context) ? NETWORKTYPE_3G
                        : NETWORKTYPE_2G)
                        : NETWORKTYPE_WAP;
            }
        } else {
            mNetWorkType = NETWORKTYPE_INVALID;
        }
        return mNetWorkType;
    }

    /**
     * Returns the current version code
     *
     * @return
     * @throws Exception
     */
    public int getVersionCode() throws Exception {
        PackageManager pm = mContext.getPackageManager();
        // The flag 1 is PackageManager.GET_ACTIVITIES; only versionCode is read from the result.
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 1);
        return pi.versionCode;
    }

    /**
     * Checks whether the software needs an update
     *
     * @return
     */
    protected boolean isUpdate() {
        // parseInt throws if mVersion_code is null or not numeric. If package com.velnorex.act is
        // not installed, its version counts as 1.
        int v = Integer.parseInt(mVersion_code);
        int versionCode = 1;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(
                    "com.velnorex.act", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v > versionCode;
    }

    /**
     * Reads a meta-data value from the manifest
     */
    private String getMetaDataValue(String name) {
        // Returns the meta-data value as a string; a numeric manifest entry comes back as a
        // number, and toString gives its digits, e.g. "4".
        Object value = null;
        PackageManager packageManager = mContext.getPackageManager();

        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(mContext
                    .getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(
                    "Could not read the name in the manifest file.", e);
        }
        if (value == null) {
            // The RuntimeException is caught in fechUpdate's try, but returncode calls this
            // without a catch.
            throw new RuntimeException("The name '" + name
                    + "' is not defined in the manifest file's meta data.");
        }
        return value.toString();
    }


    /**
     * Creates the MTPolice folder on external storage with mkdir (one level only), then resolves
     * the save path. If storage is unmounted and no path was set before, it returns new File(""),
     * for which getFileMD5 gives null and a fresh download follows.
     */
    private File fileName() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdPath = Environment.getExternalStorageDirectory() + "/";
            String dirPath = sdPath + "MTPolice";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            try {
                mSavePath = Utils.getApkPath("policeHelper.apk");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mSavePath == null ? new File("") : new File(mSavePath);
    }

    /**
     * Returns null for anything that is not a regular file and for any read or digest error. The
     * caller treats null as "no download yet".
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so files of any size are hashed without loading them
            // whole.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the number non-negative, and %032x pads leading zeros. A digest starting
        // with a zero byte still gives 32 lowercase hex characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
}
