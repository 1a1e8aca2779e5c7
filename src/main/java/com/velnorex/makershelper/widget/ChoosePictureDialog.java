package com.velnorex.makershelper.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Asks whether to take a photo or pick one from the gallery. The camera is started with request
 * code 1 and writes to tempPath; the gallery is started with request code 2 and returns the image
 * Uri in the result data. Both results go to the activity's onActivityResult.
 */
public class ChoosePictureDialog {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;

    private Activity mActivity;
    private String mTempPath;
    private AlertDialog mDialog;

    public ChoosePictureDialog(Activity activity, String tempPath) {
        this.mActivity = activity;
        this.mTempPath = tempPath;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mActivity)
                    .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                takePhoto();
                            } else {
                                pickPhoto();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void takePhoto() {
        File file = new File(mTempPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_GALLERY);
    }
}
