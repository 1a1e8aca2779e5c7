/*
 * Captures, previews and uploads one authentication photo, chosen by the integer extra "authWay"
 * (codes 101 to 110). onCreate reads the code and labels the screen, and onResume reloads the
 * AuthenticationModel stored under the "codeid" preference. The capture button opens
 * MTAuthCameraAvtivity for a result. A returned path is previewed, and retake and upload controls
 * replace the capture button. A successful upload writes the local path and the server's "data"
 * value into the slot's pair of fields, saves the model through MTMakerDataBaseHelper, posts a
 * "reflash_img" event and closes the screen.
 */
package com.velnorex.makershelper.activity.authflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

public class MTAuthPhotoShowActivity extends BaseActivity{
	private Button commitPicBtn;
	private Button reTakePicBtn;
	private Button uploadBtn;
	private ImageView takePhotoImg;
	private ImageView demoImg;
	private TextView mBackTv;
	private TextView mTitleTv;
	private TextView mTvPhoto;
	private TextView mTvPhotoMessage;
	/**
	 * Slot code taken from the intent in onCreate; both the title mapping in initView and the
	 * field mapping in the upload callback branch on it.
	 */
	private int authWay;
	private File mTempFile;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CAMERA=1;
	/**
	 * Replaced on every onResume, so the copy that the upload callback edits is the one read after
	 * returning from the camera screen.
	 */
	private AuthenticationModel mAuthenticationModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		// Requires extras on the launching intent; MTAuthStuIdcardActivity supplies "authWay" as
		// an int through putExtra.
		authWay=getIntent().getExtras().getInt("authWay");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the model each time the screen returns to
		// the foreground, including after the camera activity finishes.
		mAuthenticationModel=MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(VelnoRexPre.getPref(this, "codeid", ""));
		// Runs on every resume; setting a click listener again replaces the previous one rather
		// than adding a second.
		initSetListener();
	}
	
	private void initView(){
		mBackTv=(TextView)findViewById(R.id.tv_title_left);
		mTitleTv=(TextView)findViewById(R.id.tv_title_content);
		mTvPhoto=(TextView)findViewById(R.id.tv_photo);
		mTvPhotoMessage=(TextView)findViewById(R.id.tv_photo_message);
		takePhotoImg=(ImageView)findViewById(R.id.take_photo_img);
		reTakePicBtn=(Button)findViewById(R.id.re_take_pic);
		commitPicBtn=(Button)findViewById(R.id.commit_pic);
		uploadBtn=(Button)findViewById(R.id.upload_btn);
		demoImg=(ImageView)findViewById(R.id.demo_img);
		// Each code picks one string resource for both the title and the photo label; for example
		// 104, sent for the student card front, shows stu_id_front. Codes outside 101 to 110 keep
		// the layout's default text.
		if(authWay==101){
			mTitleTv.setText(R.string.card_id_front);
			mTvPhoto.setText(R.string.card_id_front);
		}
		if(authWay==102){
			mTitleTv.setText(R.string.card_id_back);
			mTvPhoto.setText(R.string.card_id_back);
		}
		if(authWay==103){
			mTitleTv.setText(R.string.card_id_in_hand);
			mTvPhoto.setText(R.string.card_id_in_hand);
		}
		if(authWay==104){
			mTitleTv.setText(R.string.stu_id_front);
			mTvPhoto.setText(R.string.stu_id_front);
		}
		if(authWay==105){
			mTitleTv.setText(R.string.stu_id_message);
			mTvPhoto.setText(R.string.stu_id_message);
		}
		if(authWay==106){
			mTitleTv.setText(R.string.stu_id_register);
			mTvPhoto.setText(R.string.stu_id_register);
		}
		if(authWay==107){
			mTitleTv.setText(R.string.edugov);
			mTvPhoto.setText(R.string.edugov);
		}
		if(authWay==108){
			mTitleTv.setText(R.string.stugov);
			mTvPhoto.setText(R.string.stugov);
		}
		if(authWay==109){
			mTitleTv.setText(R.string.schcard);
			mTvPhoto.setText(R.string.schcard);
		}
		if(authWay==110){
			mTitleTv.setText(R.string.stunotice);
			mTvPhoto.setText(R.string.stunotice);
		}
		// Initial state offers only the capture action; retake and upload stay hidden until a
		// photo path comes back.
		commitPicBtn.setText(R.string.begin_get_photo);
		reTakePicBtn.setVisibility(View.GONE);
		uploadBtn.setVisibility(View.GONE);
	}
	
	private void initSetListener(){
		mBackTv.setOnClickListener(this); 
		commitPicBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.commit_pic:
			// The slot code travels to the camera screen as "takePictureWay", and the result
			// returns through onActivityResult under CAMERA.
			Intent cameraIntent=new Intent(MTAuthPhotoShowActivity.this,MTAuthCameraAvtivity.class);
            Bundle bundle=new Bundle();
            Log.e("hcc", "authWay-->>"+authWay);
            bundle.putInt("takePictureWay", authWay);
            cameraIntent.putExtras(bundle);
            startActivityForResult(cameraIntent,CAMERA);
			break;	
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA:
			// A null result Intent leaves the screen in its current state.
			if(data!=null){
				// A local file path, decoded for preview and later wrapped in a File for upload;
				// it is final so the listeners below can capture it.
				final String photoUrl=data.getExtras().getString("photoUrl");
				Log.e("hcc", "update url-->>."+photoUrl);
				Bitmap mBitmap=Utils.decodeImg(photoUrl);
				takePhotoImg.setImageBitmap(mBitmap);
				takePhotoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				demoImg.setVisibility(View.GONE);
				reTakePicBtn.setVisibility(View.VISIBLE);
				// After a capture the demo image and capture button give way to the preview,
				// retake and upload.
				commitPicBtn.setVisibility(View.GONE);
				uploadBtn.setVisibility(View.VISIBLE);
				// A new listener is attached for each capture, so upload always sends the most
				// recently returned path.
				uploadBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    // 上传照片到自己服务器
						showProgressDialog();
						// The progress dialog shown first is dismissed by every branch of the
						// upload callbacks.
						upLoadFile(photoUrl);
					}
				});
				// Retake launches the camera exactly as the capture button does; its result
				// re-enters this branch and replaces both listeners.
				reTakePicBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent cameraIntent=new Intent(MTAuthPhotoShowActivity.this,MTAuthCameraAvtivity.class);
			                Bundle bundle=new Bundle();
			                Log.e("hcc", "authWay url-->>."+authWay);
			                bundle.putInt("takePictureWay", authWay);
			                cameraIntent.putExtras(bundle);
			                startActivityForResult(cameraIntent,CAMERA);
					}
				});
				
			}
			break;

		default:
			break;
		}	

	}
	
	/**
	 * Posts the file to HttpRequest.uploadImgUrl; callers show the progress dialog beforehand,
	 * because each callback path dismisses it.
	 */
	public void upLoadFile(final String photoUrl) { 
		mTempFile=new File(photoUrl);
		HttpRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile, new HttpRequest.HttpOnReponse() {
			
			@Override
			public void onReposeFail(String message) {
				dismissProgressDialog();
				CustomToast.makeText(mContext, message);
			}
			
			@Override
			public void onReposeData(String result) {
					try {
						JSONObject mJson=new JSONObject(result);
						// The reply must be a JSON object with a non-null "data" member; a missing
						// or JSON-null value is reported as a failed save and nothing is stored.
						if(mJson.isNull("data")){
							dismissProgressDialog();
							CustomToast.makeText(mContext, "保存失败");
							return;
						}
						// The matching slot receives the local path and the "data" value as a
						// string; for example, authWay 105 fills setmStuInfoSelfPic and
						// setStuInfoSelfPicNet.
						if(authWay==101){
							mAuthenticationModel.setmCardFrontPic(photoUrl);
							mAuthenticationModel.setCardFrontPicNet(mJson.optString("data"));
						}
						if(authWay==102){
							mAuthenticationModel.setmCardBackPic(photoUrl);
							mAuthenticationModel.setCardBackPicNet(mJson.optString("data"));
						}
						if(authWay==103){
							mAuthenticationModel.setmCardInHandPic(photoUrl);
							mAuthenticationModel.setCardInHandPicNet(mJson.optString("data"));
						}
						if(authWay==104){
							mAuthenticationModel.setmStuInfoFrontPic(photoUrl);
							mAuthenticationModel.setStuInfoFrontPicNet(mJson.optString("data"));
						}
						if(authWay==105){
							mAuthenticationModel.setmStuInfoSelfPic(photoUrl);
							mAuthenticationModel.setStuInfoSelfPicNet(mJson.optString("data"));
						}
						if(authWay==106){
							mAuthenticationModel.setmStuInfoRegistPic(photoUrl);
							mAuthenticationModel.setStuInfoRegistPicNet(mJson.optString("data"));
						}
						if(authWay==107){
							mAuthenticationModel.setStuEdugovPic(photoUrl);
							mAuthenticationModel.setStuEdugovPicNet(mJson.optString("data"));
						}
						if(authWay==108){
							mAuthenticationModel.setStuStugovPic(photoUrl);
							mAuthenticationModel.setStuStugovPicNet(mJson.optString("data"));
						}
						if(authWay==109){
							mAuthenticationModel.setStuSchcardPic(photoUrl);
							mAuthenticationModel.setStuSchcardPicNet(mJson.optString("data"));
						}
						if(authWay==110){
							mAuthenticationModel.setStuStunoticePpic(photoUrl);
							mAuthenticationModel.setStuStunoticePpicNet(mJson.optString("data"));
						}
						
						// 插入SQL数据库
						MTMakerDataBaseHelper.getInstants()
								.saveOrUpdateAuthentication(mAuthenticationModel);
						dismissProgressDialog();
						CustomToast.makeText(mContext, "保存成功");
						// Broadcasts "reflash_img" through EventBus so subscribers can redraw
						// their thumbnails before this screen closes.
						EventBus.getDefault().post(new MyEvent("reflash_img"));
						finish();
					} catch (Exception e) {
						Log.e("hcc", "Error-->>"+e);
						dismissProgressDialog();
						CustomToast.makeText(mContext, "保存失败");
					}
			}
		});
	}
}
