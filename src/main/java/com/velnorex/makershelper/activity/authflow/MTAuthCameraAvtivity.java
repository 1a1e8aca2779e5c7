/*
 * A landscape camera screen that captures one authentication document photo and returns its file
 * path to the caller. takePictureWay, read from the extras, picks the title for values 101 to 110
 * and is appended to the file name. The Camera instance is shared state. It is opened in onResume,
 * configured and previewed by initCamera from onResume and the surface callbacks, and released in
 * onPause and surfaceDestroyed. Tapping the capture button starts autofocus, and the focus
 * callback calls takePicture. The JPEG callback writes the bytes under DCIM/MakersHelperPic and
 * finishes with RESULT_OK and an intent carrying the path and a file Uri.
 */
package com.velnorex.makershelper.activity.authflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MTAuthCameraAvtivity extends BaseActivity implements SurfaceHolder.Callback  {

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private ImageView mGetCamera;

    private TextView tvTitleLeft;
    private TextView tvTitleCamera;

    //拍照类型，决定标题文字
    private int takePictureWay ;

    /**
     * One callback instance is reused for every capture request.
     */
    private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null here. A missing key yields 0, which matches no title
        // branch, so the layout's title stays.
        takePictureWay = getIntent().getExtras().getInt("takePictureWay");
        Log.e("hcc","takePictureWay-->>" + takePictureWay);
        // Locks the screen to landscape. setCameraDisplayOrientation still computes rotation from
        // the display's actual rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_auth_camera);

        initView();
        initListener();

    }

    private void initView() {
        tvTitleLeft = (TextView)findViewById(R.id.tv_title_left);
        tvTitleCamera = (TextView) findViewById(R.id.tv_title_camera);
        mSurfaceView=(SurfaceView) findViewById(R.id.surfaceView);
        mGetCamera=(ImageView) findViewById(R.id.get_pic);
        mSurfaceHolder=mSurfaceView.getHolder();
        // Registers this activity so the surface lifecycle drives preview setup and teardown.
        mSurfaceHolder.addCallback(this);

        // The ifs are independent, but the values are distinct, so at most one matches. Any other
        // value leaves the title as the layout sets it.
        if (takePictureWay == 101){
            tvTitleCamera.setText(R.string.card_id_front);
        }
        if (takePictureWay == 102){
            tvTitleCamera.setText(R.string.card_id_back);
        }
        if (takePictureWay == 103){
            tvTitleCamera.setText(R.string.card_id_in_hand);
        }

        if (takePictureWay == 104){
            tvTitleCamera.setText(R.string.stu_id_front);
        }
        if (takePictureWay == 105){
            tvTitleCamera.setText(R.string.stu_id_message);
        }
        if (takePictureWay == 106){
            tvTitleCamera.setText(R.string.stu_id_register);
        }

        if (takePictureWay == 107){
            tvTitleCamera.setText(R.string.edugov);
        }
        if (takePictureWay == 108){
            tvTitleCamera.setText(R.string.stugov);
        }
        if (takePictureWay == 109){
            tvTitleCamera.setText(R.string.schcard);
        }
        if (takePictureWay == 110){
            tvTitleCamera.setText(R.string.stunotice);
        }



    }

    private void initListener() {
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // Tapping the preview focuses only; the null callback means no photo is taken.
                    mCamera.autoFocus(null);
                }
            }
        });

        mGetCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("hcc", "take onClick-->>");
                if (mCamera != null) {
                    Log.e("hcc", "take picture-->>");
                    // Cancels any pending focus, such as one started by tapping the preview,
                    // before starting the focus whose callback takes the picture.
                    mCamera.cancelAutoFocus();
                    mCamera.autoFocus(mAutoFocusCallback);
                }
            }
        });

        tvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If onResume found no camera or opening failed, mCamera is null and initCamera does
        // nothing.
        initCamera(mSurfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is no preview to restart.
        if (mSurfaceHolder.getSurface()==null){
            return;
        }
        Log.e("hcc","mCamera-->>" + mCamera);
        try {
            // The preview is stopped before reconfiguring. Any exception, including one from a
            // null mCamera, is caught and printed, and setup continues.
            mCamera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initCamera(mSurfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens a camera only when the device reports one and none is held, so repeated resumes do
        // not open a second instance. If opening fails, getCamera returns null and no setup runs.
        if (checkCameraHardware(this) && (mCamera == null)) {
            mCamera = getCamera();
            if (mSurfaceHolder != null) {
                initCamera(mSurfaceHolder);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause frees the camera while the screen is not in front, and onResume
        // opens it again.
        releaseCamera();
    }

    private Camera getCamera(){
        Camera camera=null ;
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. Failures to open are caught and reported with a toast.
            camera= Camera.open();
        }catch (Exception e){
            Toast.makeText(this, "相机无法打开", Toast.LENGTH_SHORT).show();
        }

        return camera;
    }

    private void releaseCamera(){
        if (mCamera !=null) {
            // The preview callback is cleared before stopping. Nulling the field afterwards lets
            // onResume reopen the camera and makes the other paths skip it.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera=null;
        }
    }

    // check if this device has a camera
    private boolean checkCameraHardware(Context context){
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Runs after each focus attempt completes.
     */
    public class AutoFocusCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.e("hcc","take 111-->>");
            // The picture is taken whether focusing succeeded or not.
            takePicture();
        }
    }

    private void takePicture() {
        if (mCamera != null) {
            Log.e("hcc","take picture-->>");
            mCamera.autoFocus(null);
            mCamera.cancelAutoFocus();
            // The shutter and raw callbacks are empty; only the JPEG callback handles the image
            // bytes.
            mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File pictureFileDir = getDir();
            if(!pictureFileDir.exists()){
                // mkdir creates only the last directory level, so the DCIM directory must already
                // exist.
                pictureFileDir.mkdir();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name is the timestamp to the second followed by the takePictureWay value, for
            // example the timestamp digits, then 103, then ".jpeg" for a photo of the ID card held
            // in hand.
            String photoFile = simpleDateFormat.format(new Date())+ takePictureWay+".jpeg";
            String filename = pictureFileDir.getPath() + File.separator + photoFile;
            File file = new File(filename);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                    fos.flush();
                } finally {
                    // The finally block closes the stream even if writing fails. The exception
                    // then reaches the outer catch, a toast is shown and the activity stays open.
                    fos.close();
                }
                // This intent only carries the result back to the caller and is not started. The
                // absolute path goes under "photoUrl" and the file Uri under EXTRA_OUTPUT.
                Intent intent = new Intent(MTAuthCameraAvtivity.this,MTAuthPhotoShowActivity.class);
                intent.putExtra("photoUrl", filename);
                Uri uri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                setResult(RESULT_OK, intent);
                finish();
            }catch (Exception error){
                Log.e("hcc","error-->>>" + error);
                Toast.makeText(MTAuthCameraAvtivity.this,"Image could not be saved.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private File getDir() {
        // This is the shared public DCIM directory on external storage.
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        Log.d("hcc","sdDir --->>>>" + sdDir);
        return new File(sdDir, "MakersHelperPic");
    }

    /**
     * Does nothing when mCamera is null. Any failure during setup is printed, and the preview does
     * not start.
     */
    private void initCamera(SurfaceHolder holder) {
        if (mCamera!=null){
            try {
                Camera.Parameters parameters=mCamera.getParameters();
                List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
                // Only the first and last supported preview sizes are compared, and the one with
                // the larger height wins. For example, a first size of 176x144 and a last of
                // 1920x1080 give 1920x1080; the list order depends on the device.
                Camera.Size sizeWMin = sizeList.get(0);
                Camera.Size sizeWMax = sizeList.get(sizeList.size() -1);

                // 取首尾两项中高度较大的预览尺寸
                double w,h;
                if (sizeWMin.height >sizeWMax.height){
                    w = sizeWMin.width;
                    h = sizeWMin.height;
                }else {
                    w = sizeWMax.width;
                    h = sizeWMax.height;
                }
                Log.e("hcc","w-->>" + w + " h -->>>" + h);
                parameters.setPreviewSize((int)w, (int)h);

                parameters.setPictureFormat(ImageFormat.JPEG);//输出的图片格式
                // Back-camera info is always used here, matching the camera that Camera.open()
                // returns.
                setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);
                // The preview display must be set before startPreview, or no frames are drawn.
                mCamera.setPreviewDisplay(holder);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the display rotation into degrees and combines it with the camera sensor's mounting
     * orientation. For a back camera with orientation 90 and ROTATION_90, (90 - 90 + 360) % 360
     * gives 0. Adding 360 before the modulo keeps the result non-negative.
     */
    public static void setCameraDisplayOrientation(Activity activity,int cameraId,Camera camera){
        Camera.CameraInfo cameraInfo=new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId,cameraInfo);
        int rotation=activity.getWindowManager().getDefaultDisplay().getRotation();//获取手机当前方向

        int degrees=0;
        switch (rotation){
            case Surface.ROTATION_0:
                degrees=0;
                break;
            case Surface.ROTATION_90:
                degrees=90;
                break;
            case Surface.ROTATION_180:
                degrees=180;
                break;
            case Surface.ROTATION_270:
                degrees=270;
                break;
        }
        int result;
        if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
            result=(cameraInfo.orientation+degrees)%360;
            // The front camera preview is mirrored, so the sum is reversed. For example,
            // orientation 270 with 90 degrees gives (270 + 90) % 360 = 0, then (360 - 0) % 360 =
            // 0.
            result=(360-result)%360;
        }else{
            result=(cameraInfo.orientation-degrees+360)%360;
        }
        camera.setDisplayOrientation(result);//设置预览方向

    }
}
