/*
 * Checks in event tickets by reading a QR code from camera preview frames or from a picked gallery
 * image, decoding it with zxing, and sending the text to the server to look up the ticket. If the
 * lookup passes the local checks, a confirm dialog leads to a second request that admits the
 * holder. The paused flag keeps this to one ticket at a time: a decoded result sets it, and only a
 * dialog button clears it. The camera opens only once both a surface exists and permission is
 * granted, so onResume, surfaceCreated and the permission callback each check the other condition.
 * Frames decode on one background thread, and frames that arrive while it is busy are dropped.
 */
package com.velnorex.makershelper.activity.active.qr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.active.ScanBackModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能: 验票 (活动发起人/组织者扫描报名者门票上的二维码)
 * 二维码来自摄像头预览帧, 或从相册选的图片; 用 zxing 解码后, 内容 (TicketActivity 用 MTAES 加密的 QrModel)
 * 原样交给服务器: activity/scan/ticket {aid, qrCode} 查到门票, 确认后 activity/sure/ticket {aid, ticket} 入场。
 * Extra: active_aid (int)。
 */
public class MTQrScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "MTQrScanActivity";
    /**
     * These request codes only route results back to onActivityResult and
     * onRequestPermissionsResult, so they just need to differ from each other.
     */
    private static final int REQUEST_PICK_IMAGE = 3101;
    private static final int REQUEST_CAMERA_PERMISSION = 3102;
    /**
     * 相册图片解码前缩到的最长边
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    private TextView tv_title_left, tv_title_content, tv_scan_result;
    private Button btn_pick_image;
    private SurfaceView sv_preview;
    private SurfaceHolder surfaceHolder;

    /**
     * Defaults to 0 when the extra is missing; it is sent as text in both requests and compared
     * with the aid in the lookup reply.
     */
    private int aid;
    /**
     * Null whenever no camera is open; openCamera returns early when it is set, so the camera is
     * never opened twice.
     */
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview cannot start without a
     * surface.
     */
    private boolean hasSurface = false;
    /**
     * true 时不再解码新的帧 (正在解码、正在请求服务器或对话框未关闭)
     */
    private volatile boolean paused = false;
    /**
     * Set on the UI thread before a frame is submitted and cleared on the worker once decoding
     * ends; volatile so the UI thread sees the clear.
     */
    private volatile boolean decoding = false;
    /**
     * A single thread means at most one frame decodes at a time; it is created in onCreate and
     * shut down in onDestroy.
     */
    private ExecutorService decodeExecutor;
    /**
     * 相机权限只申请一次, 拒绝后改用相册
     */
    private boolean cameraPermissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, matching the fixed 90-degree display rotation set in openCamera.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_mt_qr_scan);
        aid = getIntent().getIntExtra("active_aid", 0);
        initView();
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    private void initView() {
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_scan_result = (TextView) findViewById(R.id.tv_scan_result);
        btn_pick_image = (Button) findViewById(R.id.btn_pick_image);
        sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
        tv_title_content.setText("验票");
        tv_title_left.setOnClickListener(this);
        btn_pick_image.setOnClickListener(this);
        surfaceHolder = sv_preview.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_pick_image:
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the permission dialog pauses and then resumes this activity, so without the flag
        // onResume would ask again in a loop; after a denial, later resumes leave only the gallery
        // path.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionRequested) {
                cameraPermissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened on resume, so it is not held while
        // the screen is in the background.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera();
                }
            } else {
                tv_scan_result.setText("没有相机权限, 可以从相册选择二维码图片");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        // The preview is stopped and the camera released here because the surface it draws into is
        // going away.
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null when the device has
            // none.
            camera = Camera.open();
            if (camera == null) {
                tv_scan_result.setText("没有可用的摄像头, 可以从相册选择二维码图片");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when supported; otherwise the camera keeps its default
            // focus mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // This rotates only what is drawn on screen; the frame bytes passed to onPreviewFrame
            // are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            releaseCamera();
            tv_scan_result.setText("无法打开摄像头, 可以从相册选择二维码图片");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 预览帧 (NV21) 的亮度平面直接交给 zxing, 在后台线程解码; 忙时丢弃新帧。
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The camera null check drops frames still queued after releaseCamera.
        if (paused || decoding || camera == null) {
            return;
        }
        // In the default NV21 preview format the first width*height bytes are the luminance plane,
        // which PlanarYUVLuminanceSource reads, for example 921600 bytes for a 1280x720 preview.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Set before submitting so the next frame, also delivered on the UI thread, sees the
        // worker as busy.
        decoding = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                // Cleared before posting, so another frame may decode before onQrDecoded runs; the
                // paused check there drops the second result.
                decoding = false;
                if (text != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onQrDecoded(text);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = loadBitmap(data.getData());
            // Unlike camera frames, a picked image is decoded here on the UI thread.
            String text = bitmap == null ? null : decode(bitmap);
            if (text == null) {
                CustomToast.makeText(this, "未识别到二维码");
            } else {
                onQrDecoded(text);
            }
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and returns no bitmap, and the stream is
            // reopened because that pass consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample size doubles until the longest side fits, e.g. 4000x3000: 4000 and 2000
            // exceed 1024, 4000/4 = 1000 does not, so sample is 4 and the bitmap is about
            // 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            // New options clear inJustDecodeBounds so the second pass returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "load image failed", e);
            return null;
        }
    }

    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, at most about 1024x1024 after loadBitmap's sampling.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * @return 二维码内容, 没有识别到时 null
     */
    private String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time looking for a code; CHARACTER_SET decodes byte-mode text as
        // UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * 扫到二维码: 暂停扫描, 向服务器查这张门票。
     */
    private void onQrDecoded(String qrCode) {
        // Results arriving while a ticket is still being handled are dropped.
        if (paused) {
            return;
        }
        paused = true;
        showProgressDialog();
        // Constant.map is a shared static map, so it is cleared before filling to keep keys from
        // other requests out of this one.
        Constant.map.clear();
        Constant.map.put("aid", aid + "");
        Constant.map.put("qrCode", qrCode);
        ActiveHttpManager.getInstance().getScanQrCode(Constant.map, new BaseHttpManager.OnRequestLinstener<ScanBackModel>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                tv_scan_result.setText(msg);
                // Scanning resumes only once the user dismisses this dialog.
                showResumeDialog(msg);
            }

            @Override
            public void onRequestSuccess(ScanBackModel data) {
                dismissProgressDialog();
                if (data == null) {
                    showResumeDialog("无效的门票");
                } else if (data.getAid() != 0 && data.getAid() != aid) {
                    showResumeDialog("该门票不属于此活动");
                } else if (data.getTicketStatus() == 1) {
                    showResumeDialog(data.getName() + " 的门票已经验过了");
                } else if (data.getTicketStatus() == 2) {
                    showResumeDialog("该活动已取消");
                } else {
                    // Any status other than 1 or 2 that passes the aid check goes to the confirm
                    // dialog.
                    showConfirmDialog(data);
                }
            }
        });
    }

    private void showConfirmDialog(final ScanBackModel data) {
        // Not cancelable, so one of the two buttons always runs: confirm keeps paused set through
        // applyScan, cancel resumes scanning.
        new AlertDialog.Builder(this)
                .setTitle("验票")
                .setMessage("持票人: " + data.getName() + "\n票号: " + data.getTicket() + "\n确认入场?")
                .setCancelable(false)
                .setPositiveButton("确认入场", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyScan(data);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paused = false;
                    }
                })
                .show();
    }

    private void applyScan(final ScanBackModel data) {
        showProgressDialog();
        Constant.map.clear();
        Constant.map.put("aid", aid + "");
        // The second request sends the ticket number from the lookup reply, not the raw QR text.
        Constant.map.put("ticket", data.getTicket());
        ActiveHttpManager.getInstance().applyScan(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                tv_scan_result.setText(msg);
                showResumeDialog(msg);
            }

            @Override
            public void onRequestSuccess(Object result) {
                dismissProgressDialog();
                String text = "验票成功: " + data.getName() + " 已入场";
                tv_scan_result.setText(text);
                CustomToast.makeText(MTQrScanActivity.this, "验票成功");
                // Subscribers on the default EventBus are told a ticket was checked.
                EventBus.getDefault().post(new MyEvent("ticket_check"));
                showResumeDialog(text);
            }
        });
    }

    /**
     * 显示结果, 关闭后继续扫描。
     */
    private void showResumeDialog(String message) {
        // Not cancelable, so its button is the only way back to scanning after a result.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("继续扫描", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paused = false;
                    }
                })
                .show();
    }
}
