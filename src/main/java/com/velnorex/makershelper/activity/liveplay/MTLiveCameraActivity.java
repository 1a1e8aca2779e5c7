/*
 * Shows a camera preview and pushes a live stream to a push URL. The URL comes from the Intent, is
 * fetched from the server for an activity id, or is created through LiveService. onCreate picks
 * one of three paths. A non-empty push_url goes straight to showLive. Otherwise a positive
 * active_aid runs loadLiveInfo, which falls back to createLive when the server has no push URL;
 * with no aid, createLive runs directly. When an aid is set, a newly created live is first
 * registered by registerLive, and only then does showLive start pushing. The preview camera opens
 * only once a surface exists and CAMERA permission is granted, and the push is stopped on close
 * and in onDestroy.
 */
package com.velnorex.makershelper.activity.liveplay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupai.live.CreateLiveListener;
import com.duanqu.qupai.live.LiveService;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.live.MTVideoInfoModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.MTLivePlayHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.IOException;

/**
 * 功能: 直播的摄像头页面
 * MTLiveVideoActivity 在服务器开播后带推流地址打开它 (startActivity); 不带推流地址打开时 (我的 / 视频菜单),
 * 有 active_aid 就先取该活动的直播信息 (video/getLiveVideoInfo), 还没有推流地址就请直播服务创建直播,
 * 有 active_aid 时把新直播登记到服务器 (video/createLiveVideo), 并显示直播服务的回答。
 * 页面显示摄像头预览和推流地址, 地址就绪后经直播服务 (LiveService.startPush) 开始推流, 直到用户结束直播
 * (结束或返回时 stopPush)。编码 (分辨率、水印) 是直播 SDK 的事, 参数原样放在 Intent 里。
 */
public class MTLiveCameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "MTLiveCameraActivity";
    private static final String EXTRA_PUSH_URL = "push_url";
    private static final String EXTRA_RESOLUTION = "resolution";
    private static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";
    private static final String EXTRA_CAMERA_FACING = "camera_facing";
    private static final String EXTRA_WATERMARK = "watermark";
    private static final String EXTRA_DX = "dx";
    private static final String EXTRA_DY = "dy";
    private static final String EXTRA_SITE = "site";
    /**
     * Passed as the third argument of LiveService.createLive.
     */
    private static final String LIVE_DOMAIN = Constant.BASE_URL + "live";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this page's camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 3201;

    private TextView tv_title_left, tv_title_content, tv_live_status, tv_push_url;
    private Button btn_switch_camera, btn_live_close;
    private SurfaceView sv_camera;
    private SurfaceHolder surfaceHolder;

    private String pushUrl;
    /**
     * True means landscape. It is read with a default of true, so an Intent without this extra
     * opens the page in landscape.
     */
    private boolean screenOrientation;
    /**
     * Camera.CameraInfo facing value (0 back, 1 front) that openCamera looks for. The switch
     * button toggles it.
     */
    private int cameraFacing;
    /**
     * Activity id read from the extra "active_aid", 0 when absent. Only values above 0 lead to
     * loadLiveInfo and registerLive.
     */
    private int aid;
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. openCamera is only called while it is
     * true, because setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface = false;
    /**
     * True from showLive until stopPush or onPushError. It keeps stopPush to one call on the
     * service per started push, and stops a late onPushSuccess from overwriting a failure or
     * closed status.
     */
    private boolean pushing = false;
    /**
     * Set once the user refuses the camera. onResume runs again after the permission dialog
     * closes, and this flag stops it from asking over and over.
     */
    private boolean cameraPermissionDenied = false;

    /**
     * @param pushUrl           推流地址
     * @param resolution        推流分辨率 (交给直播 SDK)
     * @param screenOrientation true 横屏 (viewAngle 2), false 竖屏
     * @param cameraFacing      Camera.CameraInfo 的朝向: 0 后置, 1 前置
     * @param watermark         水印图片路径, 可为 null; dx, dy, site 为水印的偏移和位置 (交给直播 SDK)
     */
    public static void startActivity(Context context, String pushUrl, int resolution, boolean screenOrientation,
                                     int cameraFacing, String watermark, int dx, int dy, int site) {
        // onCreate reads back only push_url, screen_orientation and camera_facing; the other
        // values just ride along in the Intent. No active_aid is put here, so an empty pushUrl
        // from this method always leads to createLive.
        Intent intent = new Intent(context, MTLiveCameraActivity.class);
        intent.putExtra(EXTRA_PUSH_URL, pushUrl);
        intent.putExtra(EXTRA_RESOLUTION, resolution);
        intent.putExtra(EXTRA_SCREEN_ORIENTATION, screenOrientation);
        intent.putExtra(EXTRA_CAMERA_FACING, cameraFacing);
        intent.putExtra(EXTRA_WATERMARK, watermark);
        intent.putExtra(EXTRA_DX, dx);
        intent.putExtra(EXTRA_DY, dy);
        intent.putExtra(EXTRA_SITE, site);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pushUrl = intent.getStringExtra(EXTRA_PUSH_URL);
        screenOrientation = intent.getBooleanExtra(EXTRA_SCREEN_ORIENTATION, true);
        cameraFacing = intent.getIntExtra(EXTRA_CAMERA_FACING, Camera.CameraInfo.CAMERA_FACING_BACK);
        aid = intent.getIntExtra("active_aid", 0);
        setRequestedOrientation(screenOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_mt_live_camera);
        initView();
        // Null and empty push URLs are treated alike.
        if (pushUrl != null && !"".equals(pushUrl)) {
            showLive(pushUrl);
        } else if (aid > 0) {
            loadLiveInfo();
        } else {
            createLive();
        }
    }

    private void initView() {
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_live_status = (TextView) findViewById(R.id.tv_live_status);
        tv_push_url = (TextView) findViewById(R.id.tv_push_url);
        btn_switch_camera = (Button) findViewById(R.id.btn_switch_camera);
        btn_live_close = (Button) findViewById(R.id.btn_live_close);
        sv_camera = (SurfaceView) findViewById(R.id.sv_camera);
        tv_title_content.setText("直播");
        // The activity itself is the click listener for the title back text and both buttons; see
        // onClick.
        tv_title_left.setOnClickListener(this);
        btn_switch_camera.setOnClickListener(this);
        btn_live_close.setOnClickListener(this);
        surfaceHolder = sv_camera.getHolder();
        // This callback drives hasSurface and opens or releases the camera through surfaceCreated
        // and surfaceDestroyed.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
            case R.id.btn_live_close:
                // Stops the push before finishing. onDestroy calls stopPush again, but by then
                // pushing is false, so that second call does nothing.
                stopPush();
                finish();
                break;
            case R.id.btn_switch_camera:
                // Toggles the facing: back (0) becomes front (1), and any other value becomes
                // back.
                cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                // The old camera must be released first, because openCamera returns early while
                // camera is non-null. Without a surface, the new facing is used later when
                // surfaceCreated runs.
                releaseCamera();
                if (hasSurface) {
                    openCamera();
                }
                break;
        }
    }

    /**
     * 取该活动已有的直播; 没有推流地址时再创建。
     */
    private void loadLiveInfo() {
        showProgressDialog();
        tv_live_status.setText("正在获取直播信息...");
        // Constant.map is a shared static map. It is cleared before filling so no field left over
        // from another request is sent.
        Constant.map.clear();
        Constant.map.put("aid", aid + "");
        Constant.map.put("appKey", "YOUR_APP_KEY");
        MTLivePlayHttpManager.getInstance().getPlayLiveInfo(Constant.map, new BaseHttpManager.OnRequestLinstener<MTVideoInfoModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                tv_live_status.setText(msg);
                CustomToast.makeText(MTLiveCameraActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTVideoInfoModel data) {
                dismissProgressDialog();
                // A null model or an empty push URL means the activity has no live yet, so a new
                // one is created.
                if (data != null && data.getPushUrl() != null && !"".equals(data.getPushUrl())) {
                    showLive(data.getPushUrl());
                } else {
                    createLive();
                }
            }
        });
    }

    /**
     * 请直播服务创建直播, 回答经 CreateLiveListener 回来。
     */
    private void createLive() {
        tv_live_status.setText("正在创建直播...");
        LiveService liveService = LiveService.getInstance();
        // The listener is stored in the LiveService singleton. onDestroy sets it back to null so
        // this page's listener is no longer held there.
        liveService.setCreateLiveListener(new CreateLiveListener() {
            @Override
            public void onCreateLiveError(int errorCode, String message) {
                Log.e(TAG, "errorCode: " + errorCode + " message: " + message);
                tv_live_status.setText("创建直播失败: " + message);
                CustomToast.makeText(MTLiveCameraActivity.this, "创建直播失败: " + message);
            }

            @Override
            public void onCreateLiveSuccess(String push, String play) {
                // With an activity id, the new live is registered with the server before pushing.
                // Without one, the push starts at once.
                if (aid > 0) {
                    registerLive(push, play);
                } else {
                    showLive(push);
                }
            }
        });
        // Stored access token, or an empty string when none is saved.
        String accessToken = VelnoRexPre.getPref(this, "accessToken", "");
        liveService.createLive(accessToken, HttpAction.SPACE, LIVE_DOMAIN);
    }

    /**
     * 把直播服务给的地址登记到该活动 (video/createLiveVideo)。流名是推流地址最后一个 '/' 之后、'?' 之前的部分。
     */
    private void registerLive(final String push, String play) {
        // Stream name is taken between the last '/' and the last '?'. For "a/b/abc?k=1", start is
        // 4 and end is 7, giving "abc". With no '?' (end -1), or a '?' before the last '/', end is
        // not above start, so the whole tail after the slash is used.
        int start = push.lastIndexOf("/") + 1;
        int end = push.lastIndexOf("?");
        String streamName = end > start ? push.substring(start, end) : push.substring(start);
        showProgressDialog();
        Constant.map.clear();
        Constant.map.put("aid", aid + "");
        Constant.map.put("streamName", streamName);
        Constant.map.put("pushUrl", push);
        Constant.map.put("pullUrl", play);
        Constant.map.put("appKey", "YOUR_APP_KEY");
        MTLivePlayHttpManager.getInstance().createLiveVideo(Constant.map, new BaseHttpManager.OnRequestLinstener<MTVideoInfoModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                tv_live_status.setText(msg);
                CustomToast.makeText(MTLiveCameraActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(MTVideoInfoModel data) {
                // The server reply is not used. The push URL from LiveService is what gets pushed.
                dismissProgressDialog();
                showLive(push);
            }
        });
    }

    private void showLive(String url) {
        // A server or LiveService reply can arrive after the user closed the page. This return
        // keeps a finishing activity from starting a push.
        if (isFinishing()) {
            return;
        }
        // Stored so stopPush names the same URL it started.
        pushUrl = url;
        tv_live_status.setText("直播已就绪");
        tv_push_url.setText("推流地址: " + url);
        // Set before startPush, so closing the page while the start is still pending still leads
        // to stopPush.
        pushing = true;
        LiveService.getInstance().startPush(url, new LiveService.PushListener() {
            @Override
            public void onPushSuccess() {
                if (pushing) {
                    tv_live_status.setText("直播中");
                }
            }

            @Override
            public void onPushError(int errorCode, String message) {
                // Once a push has failed, stopPush skips the call to the service.
                pushing = false;
                tv_live_status.setText("推流失败: " + message);
                CustomToast.makeText(MTLiveCameraActivity.this, "推流失败: " + message);
            }
        });
    }

    /**
     * 结束推流, 直播服务随即停播。
     */
    private void stopPush() {
        if (pushing) {
            pushing = false;
            // No listener is given, so the result of stopping is not handled.
            LiveService.getInstance().stopPush(pushUrl, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the create listener, then stops any running push before the activity goes away.
        LiveService.getInstance().setCreateLiveListener(null);
        stopPush();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks only while permission is missing and not yet refused. When permission is held, the
        // camera reopens here if the surface still exists, which is the path after onPause
        // released it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera on every pause; onResume reopens it.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is cancelled, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera();
                }
            } else {
                cameraPermissionDenied = true;
                CustomToast.makeText(this, "没有相机权限, 不能直播");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // The surface can appear before permission is granted. In that case
        // onRequestPermissionsResult or onResume opens the camera later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera must stop drawing to the surface before the surface goes away.
        hasSurface = false;
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Takes the first camera whose facing matches cameraFacing. For example, with back
            // camera 0 and front camera 1, a cameraFacing of 1 gives id 1.
            int cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == cameraFacing) {
                    cameraId = i;
                    break;
                }
            }
            // If no camera has the wanted facing, camera 0 is used. Its info is reloaded so the
            // orientation maths uses that camera's own facing and mounting angle.
            if (cameraId < 0) {
                if (Camera.getNumberOfCameras() == 0) {
                    tv_live_status.setText("没有可用的摄像头");
                    return;
                }
                cameraId = 0;
                Camera.getCameraInfo(cameraId, info);
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation(info));
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            releaseCamera();
            tv_live_status.setText("无法打开摄像头");
        }
    }

    /**
     * 预览方向: 摄像头安装角度减去屏幕旋转角度 (前置摄像头镜像)。
     */
    private int displayOrientation(Camera.CameraInfo info) {
        // Worked values: a back camera mounted at 90 with the display at ROTATION_90 gives
        // (90-90+360)%360 = 0. A front camera at 270 with ROTATION_0 gives 360-270 = 90. A front
        // camera at 270 with ROTATION_90 gives 360-0 = 360, and the outer %360 turns that into 0.
        int degrees = 0;
        // ROTATION_0 matches no case and keeps degrees at 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            // Stops the preview before release. camera is then set to null so a later openCamera
            // can open again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
