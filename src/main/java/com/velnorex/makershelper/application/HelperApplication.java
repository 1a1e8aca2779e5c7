/*
 * Application object that sets up process-wide services at startup and holds static shared state
 * used across screens. onCreate stores the singleton, builds the Volley request queue, sets up a
 * disk cache and push messaging, opens the local database, loads three native libraries before
 * initializing the media library, and registers an auth key for live playback. Static lists track
 * open activities so they can be finished all at once, all but one, or singly. A course list and
 * an image-path list serve as in-memory collections, with duplicate checks and a size check.
 */
package com.velnorex.makershelper.application;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.velnorex.makershelper.activity.liveplay.utils.AuthKey;
import com.velnorex.makershelper.db.MTMakerDataBase;
import com.velnorex.makershelper.entity.active.Course;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.ACache;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;

public class HelperApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    public static HelperApplication instance;
    public static ACache mAcahe;
    public static RequestQueue queues;
    public static HttpRequest mRequest = new HttpRequest();
    public static String takeUploadPath;//上传视频路径
    public static String takePhotoPath;//拍照上传路径

    private String aeskey = "AES_KEY_PLACEHOLDER";

    private String iv = "AES_IV_PLACEHOLDER";
    //上传的图片大小,2M
    public static double uploadImagesize = (1024 * 1024 * 2);
    /**
     * Created lazily by addActivity. The finish methods iterate it directly, so addActivity must
     * have run first.
     */
    public static ArrayList<Activity> activitys;
    public static ArrayList<Course> courseArrayList;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        queues = Volley.newRequestQueue(getApplicationContext());
        initData();
        new MTMakerDataBase(this);
        // The three libraries load in this order, all before ApplicationGlue.initialize runs.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("qupai-media-thirdparty");
        System.loadLibrary("qupai-media-jni");
        ApplicationGlue.initialize(this);
        /**
         * 初始化OkHttpFinal库
         */
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        AuthKey.getInstance().initAuth(
                getApplicationContext(),
                "APP_KEY_PLACEHOLDER",
                "APP_SECRET_PLACEHOLDER",
                HttpAction.SPACE);
    }

    /**
     * Per-instance list, unlike the static collections, reached through getInstance().
     */
    public ArrayList<String> listImagePath = new ArrayList<String>();

    /**
     * 初始化基本数据
     */
    private void initData() {
        mAcahe = ACache.get(this);
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        // 初始化极光推送
        JPushInterface.init(this);
    }

    public static HelperApplication getInstance() {
        return instance;
    }

    /**
     * 加入课程集合
     *
     * @param course
     */
    public void addCourseList(Course course) {
        // Created on first add.
        if (courseArrayList == null) {
            courseArrayList = new ArrayList<>();
        }
        if (course != null) {
            // contains uses Course.equals, so a course that is equal to a listed one is not added
            // again.
            if (!courseArrayList.contains(course)) {
                courseArrayList.add(course);
            }
        }
    }

    /**
     * 移除相关集合的课程
     *
     * @param course
     */
    public void removeWithCourse(Course course) {
        // Expects addCourseList to have created the list first. Removes the first equal course.
        if (course != null && courseArrayList.contains(course)) {
            courseArrayList.remove(course);
        }
    }

    /**
     * 清空所有的数据
     */
    public void removeAllCourse() {
        // A null or already empty list is left as is.
        if (courseArrayList != null && courseArrayList.size() > 0) {
            courseArrayList.clear();
        }
    }

    public void addActivity(Activity act) {
        if (activitys == null) {
            activitys = new ArrayList<Activity>();
        }
        activitys.add(act);
    }

    public static void finishActivity() {
        // Every registered activity is finished, and the list is then emptied for later
        // registrations.
        for (Activity activity : activitys) {
            activity.finish();
        }
        activitys.clear();
    }

    /**
     * 除指定的activity外 全部关闭
     */
    public static void finishActivityExceptyOne(Activity oneActivity) {
        // The others are finished and removed from the list, and only oneActivity stays in it. If
        // oneActivity is null or not listed, nothing is closed.
        if (oneActivity != null && activitys.contains(oneActivity)) {
            activitys.remove(oneActivity);
            for (Activity activity : activitys) {
                activity.finish();
            }
            activitys.clear();
            activitys.add(oneActivity);
        }
    }

    /**
     * 关闭指定的activity
     * @param activity
     */
    public static void finishSingleActivity(Activity activity) {
        if (activity != null) {
            // The activity is finished even if it was never registered.
            if (activitys.contains(activity)) {
                activitys.remove(activity);
            }
            activity.finish();
        }
    }

    /**
     * 关闭指定的activity
     * @param cls
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        Activity tempActivity = null;
        // If several activities share the class, the last one in list order is chosen. With no
        // match, null is passed and finishSingleActivity does nothing.
        for (Activity activity : activitys) {
            if (activity.getClass().equals(cls)) {
                tempActivity = activity;
            }
        }
        finishSingleActivity(tempActivity);
    }

    /**
     * 根据Class除指定的activity外 全部关闭
     * @param cls
     */
    public static void finishActivityByClassExceptOne(Class<?> cls) {
        Activity tempActivity = null;
        // Same search as above, where the last match wins. With no match, finishActivityExceptyOne
        // receives null and closes nothing.
        for (Activity activity : activitys) {
            if (activity.getClass().equals(cls)) {
                tempActivity = activity;
            }
        }
        finishActivityExceptyOne(tempActivity);
    }

    public static  RequestQueue getHttpQueues() {
        return queues;
    }

    public int  fetchListPathCount(){
        return  listImagePath!=null? listImagePath.size():0;
    }


    /**
     * 添加图片路径，超过上限时不再添加
     *
     * @param tempPath
     */
    public void addPathToList(String tempPath) {
        if (!TextUtils.isEmpty(tempPath)) {
            if (!isMaxCount(tempPath)) {
                // A null or empty path is ignored.
                listImagePath.add(tempPath);
            }
        }
    }
    private boolean isMaxCount(String tempPath) {
        // The check runs before adding, so a path is accepted while the list holds ten or fewer
        // and the list can reach eleven. The next attempt shows a toast and drops the path.
        if (listImagePath.size() > 10) {
            CustomToast.makeText(getApplicationContext(),"上传的照片超过上限");
            return true;
        } else
            return false;
    }
    public ArrayList<String> getListImagePath() {
        return listImagePath;
    }

    /**
     * Static flag that starts as false.
     */
    public static boolean mNetworkStatus = false;

}
