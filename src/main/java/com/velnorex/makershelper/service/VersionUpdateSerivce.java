/*
 * Downloads an app-update APK through the platform DownloadManager and opens the package installer
 * when that download finishes. Clients bind to get an UpdateBinder and call downLoad with an
 * AppVersionModel, and the service then enqueues the request and keeps its id in downloadId. A
 * receiver registered in onCreate and removed in onDestroy listens for completion and notification
 * clicks. It ignores completions whose id does not match, and on a match it launches the installer
 * and stops the service.
 */
package com.velnorex.makershelper.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.velnorex.makershelper.entity.mycenter.AppVersionModel;

/**
 * 文件描述: 检测更新服务
 */
public class VersionUpdateSerivce extends Service {

    private final static String TAG = "VersionUpdateSerivce";
    private UpdateBinder updateBinder = new UpdateBinder();
    private DownLoadCompleteReceiver downLoadCompleteReceiver;
    /**
     * -1 means nothing has been enqueued yet. The field is volatile so the id written by
     * downLoadApp is visible to onReceive.
     */
    private volatile long downloadId = -1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, which exposes downLoad.
        return updateBinder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "VersionUpdateSerivce 已创建");
        super.onCreate();
        downLoadCompleteReceiver = new DownLoadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // The receiver lives for the whole service lifetime, and the filter is copied into a new
        // IntentFilter before registering.
        registerReceiver(downLoadCompleteReceiver, new IntentFilter(intentFilter));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "VersionUpdateSerivce 已启动");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate; skipping it would leave the receiver
        // registered after the service is gone.
        unregisterReceiver(downLoadCompleteReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 调用系统的DownloadManager
     *
     * @param url 下载地址
     */
    private void downLoadApp(String url) {
        Log.i(TAG, "APP下载地址 - " + url);
        DownloadManager downManager = (DownloadManager)
                getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        //下载时在通知栏显示
        request.setNotificationVisibility(DownloadManager.
                Request.VISIBILITY_VISIBLE);
        request.setTitle("创客小助");
        request.setDescription("创客小助正在下载");
        // Roaming is disallowed, so the download waits while the device is roaming.
        request.setAllowedOverRoaming(false);
        //设置文件存放目录
        request.setDestinationInExternalFilesDir(this, Environment.
                DIRECTORY_DOWNLOADS, "创客小助.apk");
        //将下载请求放入队列, 并返回下载ID
        long id = downManager.enqueue(request);
        // The stored id lets the receiver tell this download apart from any other completion
        // broadcast.
        downloadId = id;
        Log.i(TAG, "下载的APP ID - " + id);
    }


    /**
     * 下载任务广播接收器
     */
    public class DownLoadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //判断是否下载完成的广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //获取下载任务的ID
                DownloadManager dManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                // -1 is the fallback when the broadcast carries no download id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // For example, with downloadId 42, a broadcast for id 41 returns here. So does any
                // broadcast received before a download has been enqueued.
                if (id == -1 || id != downloadId) {
                    return;
                }
                // This is null when the download failed or its file is unavailable, and then
                // nothing happens and the service keeps running.
                Uri downloadFileUri = dManager.getUriForDownloadedFile(id);
                if (downloadFileUri != null) {
                    installApk(context, downloadFileUri);
                    Toast.makeText(context, "编号：" + id + "的下载任务已经完成！", Toast.LENGTH_SHORT).show();
                }

            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                // A tap on the download notification only shows a toast.
                Toast.makeText(context, "别瞎点！！！", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 打开系统安装界面安装下载的APK，并停止服务
         *
         * @param context
         * @param downloadFileUri
         */
        private void installApk(Context context, Uri downloadFileUri) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The APK MIME type makes the system route this VIEW intent to the package installer.
            intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because the activity is started from a receiver context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This grants the installer read access to the download URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            // The service stops itself once the installer is launched, and its onDestroy then
            // unregisters the receiver.
            VersionUpdateSerivce.this.stopSelf();
        }
    }

    public class UpdateBinder extends Binder {
        public void downLoad(AppVersionModel data) {
            // The model's url is passed as is to downLoadApp, which parses it with Uri.parse.
            downLoadApp(data.getUrl());
        }
    }
}
