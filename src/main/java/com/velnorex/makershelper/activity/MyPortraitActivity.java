/*
 * Shows the portrait from the "url" extra in a ZoomImageView and lets the user replace it through
 * ChoosePictureDialog. A camera shot or gallery pick goes through the system crop action into the
 * file named by the "path" extra. After cropping, the activity finishes with RESULT_OK, and the
 * caller reads that file itself.
 */
package com.velnorex.makershelper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.widget.ChoosePictureDialog;
import com.velnorex.makershelper.zoom.ZoomImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MyPortraitActivity extends BaseActivity{
	
	private TextView tv_title_left,tv_title_content,tv_title_right;
	/**
	 * Loaded with Picasso; it may be a remote address or a file Uri.
	 */
	private String mUrl;
	private ZoomImageView mZoomImageView; 
	private String              mTempPath = "";
    /**
     * Crop destination supplied by the caller; the crop intents build a File from it.
     */
    private String              mCropPath = "";
    private ChoosePictureDialog mChooseDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portrait);
		mUrl = getIntent().getStringExtra("url");
		mCropPath = getIntent().getStringExtra("path");
		mTempPath = getExternalCacheDir().getAbsolutePath() + File.separator + "temp.jpg";
		initView();
	}
	
	private void initView(){
		tv_title_left = (TextView)findViewById(R.id.tv_title_left);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		mZoomImageView = (ZoomImageView) findViewById(R.id.zv_img);
		// Without an address, the view is left empty.
		if(mUrl != null&&!mUrl.isEmpty()){
			Picasso.with(this).load(mUrl).into(mZoomImageView);
		}
		
		tv_title_left.setOnClickListener(this);
		tv_title_content.setText(R.string.portrait);
		tv_title_right.setText(R.string.modify);
		tv_title_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_title_left:
			onBackPressed();
			break;
		case R.id.tv_title_right:
			// The chooser is created on the first tap and reused afterwards.
			if (mChooseDialog == null)
            {
                mChooseDialog = new ChoosePictureDialog(this, mTempPath);
            }
            mChooseDialog.show();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Builds the same square crop request as MyInfoActivity: 250sp converted to pixels for the
	  * size and aspect, with output written to the given file.
	  */
	 private Intent getCropImageIntent(File file, Uri uri)
	    {
	        int outx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 250, getResources().getDisplayMetrics());
	        int outy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 250, getResources().getDisplayMetrics());

	        Intent intentGallery = new Intent("com.android.camera.action.CROP");
	        intentGallery.setDataAndType(uri, "image/*");
	        intentGallery.putExtra("crop", "true");
	        intentGallery.putExtra("scale", true);// 设置可以截取缩放
	        intentGallery.putExtra("scaleUpIfNeeded", true);
	        intentGallery.putExtra("aspectX", outx);// 宽高比X
	        intentGallery.putExtra("aspectY", outy);// 宽高比Y
	        intentGallery.putExtra("outputX", outx);// 输出宽高X
	        intentGallery.putExtra("outputY", outy);// 输出宽高Y
	        intentGallery.putExtra("noFaceDetection", true);
	        intentGallery.putExtra("output", Uri.fromFile(file));
	        intentGallery.putExtra("outputFormat", "JPEG");

	        return intentGallery;
	    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Non-OK results are ignored, so cancelling any step leaves this screen open.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // photo taken with the camera
                case ChoosePictureDialog.REQUEST_CAMERA:
                {
                    // The camera shot was saved at mTempPath, which was given to
                    // ChoosePictureDialog.
                    Intent intent = getCropImageIntent(new File(mCropPath), Uri.fromFile(new File(mTempPath)));
                    startActivityForResult(intent, 3);
                }
                    break;
                // photo picked from the gallery
                case ChoosePictureDialog.REQUEST_GALLERY:
                {
                    Uri uri = data.getData();
                    Intent intent = getCropImageIntent(new File(mCropPath), uri);
                    startActivityForResult(intent, 3);
                }
                    break;
                // photo cropped
                case 3:
                {
                	// The crop is already on disk at the caller's path, so only success is
                	// reported.
                	setResult(RESULT_OK);
                    finish();
                }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
