/*
 * Prepares and starts a live video broadcast for the activity id passed in the intent under
 * "active_aid". On creation it asks the server for an existing live record; when the reply carries
 * a vid, the cover, title, description and fixed view angle are shown and the start button is
 * enabled. A cover image comes from the gallery or the camera and passes through the crop screen;
 * its local path is kept in pathstr, which also survives recreation through the saved instance
 * state. Pressing start reuses the known vid, or first creates a live through LiveService and
 * registers it with the server. Either way, a chosen local cover is uploaded before the start
 * request is sent, and a successful start opens the camera activity with the push URL, while
 * isStartLive blocks repeated presses until a step fails or the screen resumes.
 */
package com.velnorex.makershelper.activity.liveplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duanqu.qupai.live.CreateLiveListener;
import com.duanqu.qupai.live.LiveService;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.live.MTVideoInfoModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.MTLivePlayHttpManager;
import com.velnorex.makershelper.mview.MTextViewTotal;
import com.velnorex.makershelper.mview.pop.PopActiveSelectImg;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:视频直播
 * 注意事项: 该活动只是和视频直播有关
 */
public class MTLiveVideoActivity extends BaseActivity{
	private TextView mBackTv,tv_show;
	private TextView tv_land;
	private TextView tv_pro;
	private TextView mTitleTv;
	private RelativeLayout select_land_layout;
	private RelativeLayout select_pro_layout;
	private MTextViewTotal mVideoTitleTv;
	private MTextViewTotal mVideoDetailTv;
	private ImageView iv_photo_bg;
	private ImageView update_bg;
	private ImageView active_bg;
	private Button start_live_play;
	private PopActiveSelectImg popActiveSelectImg;
	/**
	 * Holds at most one local image path, because every write clears the list first: the pending
	 * camera output, the crop target, or the current cover. Element 0 is what gets uploaded as the
	 * cover on start.
	 */
	private List<String> pathstr = new ArrayList<String>();
	/**
	 * Path of the last cover that was cropped or saved. A cancelled crop puts it back into
	 * pathstr, so the previous cover is kept.
	 */
	private String coverPath;
	private RelativeLayout root;
	private static final int REQUESTCODE_TMP = 2101;
	/**
	 * Request codes that onActivityResult matches to route the gallery, crop and camera results.
	 */
	private static final int ALBUM_OK = 2102;
	private static final int CUT_OK = 2103;
	private static final int CAMERA_OK = 2104;
	private static final int COST_OK = 2105;
	private static final int HTML_OK = 2106;
	private int aid;

	private File mTempFile;
	private String watermark;
	/**
	 * These camera settings, together with videoResolution and watermark, are passed as they stand
	 * to MTLiveCameraActivity. Only screenOrientation is recomputed, from the view angle, when the
	 * start succeeds.
	 */
	private int cameraFrontFacing=0;
	private boolean screenOrientation = true;
	int dx = 14;
	int dy = 14;
	int site = 1;
	private String myPushUrl, myPullUrl, streamName;
	private int videoResolution = 1;
	/**
	 * The angle is 1 or 2 as picked on screen, and 2 (the default) means screenOrientation true.
	 * viewAngleNet becomes nonzero once the server reports an angle, and from then on the angle
	 * can no longer be changed.
	 */
	private int viewAngle = 2;
	private int viewAngleNet =0;
	private String coverImage;
	/**
	 * Set when a start sequence begins, and cleared on every failure callback and in onResume, so
	 * a second tap cannot launch a parallel create or upload.
	 */
	private boolean isStartLive = false;
	/**
	 * Stays null until the server reports or creates a live, and decides whether start has to
	 * create a live first.
	 */
	private Integer vid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_live_video_layout);
		// When the extra is missing, aid is -1 and is sent as is in every request.
		aid = getIntent().getIntExtra("active_aid",-1);
		initView();
		initListener();
		// initView must run first, because the load callback writes into the views it looks up.
		initLoadInfo(aid);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from the camera activity lands here, so the user can start again after a live
		// ends.
		isStartLive = false;
	}

	@Override
	protected void onDestroy() {
		// The LiveService singleton would otherwise keep a listener that points at this finished
		// activity.
		LiveService.getInstance().setCreateLiveListener(null);
		super.onDestroy();
	}

	private void initLoadInfo(int aid){
		showProgressDialog();
		// Constant.map is a shared request map. Every request here clears it before filling it, so
		// parameters from an earlier request are not sent again.
		Constant.map.clear();
		Constant.map.put("aid", aid+"");
		Constant.map.put("appKey", "YOUR_APP_KEY");
		MTLivePlayHttpManager.getInstance().getPlayLiveInfo(Constant.map, new BaseHttpManager.OnRequestLinstener<MTVideoInfoModel>() {
			@Override
			public void onRequestFail(String msg) {
				dismissProgressDialog();
				CustomToast.makeText(MTLiveVideoActivity.this, msg);
			}

			@Override
			public void onRequestSuccess(MTVideoInfoModel data) {
				dismissProgressDialog();
				// A null reply changes nothing. A reply without a vid disables start, and a later
				// cover choice enables it again, which leads start down the createLive path.
				if(data != null){
					if(data.getVid() != null){
						vid = data.getVid();
						coverImage = data.getCoverImage();
						streamName = data.getStreamName();
						myPullUrl =  data.getPullUrl();
						myPushUrl =  data.getPushUrl();
						iv_photo_bg.setVisibility(View.GONE);
						tv_show.setVisibility(View.GONE);
						update_bg.setVisibility(View.VISIBLE);
						Glide.with(MTLiveVideoActivity.this).load(data.getCoverImage()).asBitmap().into(active_bg);
						mVideoTitleTv.setTextStr(data.getTitle());
						mVideoDetailTv.setTextStr(data.getDescription());
						// An angle of 0 means the server has none, so the local default stays
						// selectable.
						if (data.getViewAngle() != 0) {
							viewAngle = data.getViewAngle();
							viewAngleNet = viewAngle;
							setSelectAngle(viewAngle);
						}
						start_live_play.setEnabled(true);
					}else{
						start_live_play.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * The selected option is shown disabled: angle 1 disables the pro views, and angle 2 disables
	 * the land views. Any other value leaves the views unchanged.
	 */
	public  void setSelectAngle(int angle){
		if (angle == 1) {
			select_land_layout.setEnabled(true);
			tv_land.setEnabled(true);
			select_pro_layout.setEnabled(false);
			tv_pro.setEnabled(false);
		}else if(angle == 2){
			select_land_layout.setEnabled(false);
			tv_land.setEnabled(false);
			select_pro_layout.setEnabled(true);
			tv_pro.setEnabled(true);
		}
	}

	private void initView() {
		select_land_layout = (RelativeLayout) findViewById(R.id.select_land_layout);
		select_pro_layout = (RelativeLayout) findViewById(R.id.select_pro_layout);
		tv_land = (TextView) findViewById(R.id.tv_land);
		tv_pro = (TextView) findViewById(R.id.tv_pro);
		root = (RelativeLayout) findViewById(R.id.root);
		mBackTv = (TextView) findViewById(R.id.tv_title_left);
		mTitleTv = (TextView) findViewById(R.id.tv_title_content);
		mTitleTv.setText("视频直播");

		tv_show = (TextView) findViewById(R.id.tv_show);

		mVideoTitleTv = (MTextViewTotal) findViewById(R.id.video_title);
		mVideoTitleTv.setFocusable(false); //设置不可以焦点
		mVideoDetailTv = (MTextViewTotal) findViewById(R.id.video_detail);
		mVideoDetailTv.setFocusable(false);

		iv_photo_bg = (ImageView) findViewById(R.id.iv_photo_bg);
		update_bg = (ImageView) findViewById(R.id.update_bg);
		active_bg = (ImageView) findViewById(R.id.active_bg);
		start_live_play = (Button) findViewById(R.id.start_live_play);

		setSelectAngle(viewAngle);
	}


	private void initListener() {
		mBackTv.setOnClickListener(this);
		iv_photo_bg.setOnClickListener(this);

		update_bg.setOnClickListener(this);
		start_live_play.setOnClickListener(this);
		select_land_layout.setOnClickListener(this);
		select_pro_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title_left:
				this.finish();
				break;

			case R.id.iv_photo_bg:
				showSelectImgDialog();
				break;

			case R.id.update_bg:
				showSelectImgDialog();
				break;

			case R.id.select_land_layout:
				// Once the server has fixed an angle, both options only show this toast.
				if (viewAngleNet != 0) {
					CustomToast.makeText(this,"此直播为已经建立的直播不可以再次选择播放方式了哟~~~~");
					return;
				}
				// The land option maps to angle 2, and the pro option below maps to angle 1.
				viewAngle =2;
				select_land_layout.setEnabled(false);
				tv_land.setEnabled(false);
				select_pro_layout.setEnabled(true);
				tv_pro.setEnabled(true);
				break;

			case R.id.select_pro_layout:
				if (viewAngleNet != 0) {
					CustomToast.makeText(this,"此直播为已经建立的直播不可以再次选择播放方式了哟~~~~");
					return;
				}
				viewAngle = 1;
				select_land_layout.setEnabled(true);
				tv_land.setEnabled(true);
				select_pro_layout.setEnabled(false);
				tv_pro.setEnabled(false);
				break;

			case R.id.start_live_play:
				if(!isStartLive) {
					// Title and detail must both be non-empty; otherwise checkInput shows the
					// toast for the first one that is missing and nothing starts.
					if (checkInput(mVideoTitleTv.getTextStr().toString(), mVideoDetailTv.getTextStr().toString())) {
						isStartLive = true;

						// With a known vid, the flow uploads a chosen cover, or starts directly
						// with the cover URL from the initial load. Without a vid, it goes
						// createLive, then createLiveVideo, then the same upload-or-start step.
						if (vid != null) {
							if (pathstr != null && pathstr.size() > 0) {
								upLoadFile(pathstr.get(0));
							} else {
								startLiveVideo(vid, mVideoTitleTv.getTextStr(), mVideoDetailTv.getTextStr(), coverImage, viewAngle);
							}
						} else {
							try {
								createLive();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;

			default:
				break;

		}
	}

	private void showSelectImgDialog(){
		// The popup is built on first use and reused afterwards, so the listener is created only
		// once.
		if(popActiveSelectImg == null){
			popActiveSelectImg = new PopActiveSelectImg(this, new PopActiveSelectImg.BgActionListener() {
				@Override
				public void fromMobileImg() {
					Intent imageIntent = new Intent(Intent.ACTION_PICK,null);
					imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
					startActivityForResult(imageIntent,ALBUM_OK);
				}

				@Override
				public void takePhoto() {
					openCamera();
				}

				@Override
				public void fromTemplet() {

				}
			});
		}
		popActiveSelectImg.setHideHot();
		popActiveSelectImg.show(root);
	}

	private void openCamera() {
		Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String dir_path = Utils.getSubOfRootDir(this, "maker_cacheFiles");

		// The timestamped path goes into pathstr before the camera opens, so CAMERA_OK can find
		// the photo and onSaveInstanceState keeps the path if this activity is recreated while the
		// camera app is in front.
		File out_pic = new File(dir_path, System.currentTimeMillis() + ".jpg");
		Utils.isExist(out_pic);
		pathstr.clear();
		pathstr.add(out_pic.getPath());

		// The "output" extra asks the camera to write the full image to this file.
		cIntent.putExtra("output", Uri.fromFile(out_pic));//拍照保存的输出路径
		startActivityForResult(cIntent, CAMERA_OK);
	}


	public void clipPhoto(Uri uri){

		// The crop target replaces the path in pathstr, and CUT_OK later reads this path back as
		// the new cover.
		String cut_path = Utils.getSubOfRootDir(this, "maker_cacheFiles/cut");
		Log.i("pwx", "cut_path: " +cut_path);
		File out_cut = new File(cut_path, System.currentTimeMillis() + ".jpg");
		//保证创建的文件夹和保存图片的文件夹存在
		Utils.isExist(out_cut);
		pathstr.clear();
		pathstr.add(out_cut.getPath());
		Log.i("pwx", "cut_path222: " + pathstr.get(0));

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 360);
		// 裁剪结果不通过 data 返回，而是写入下面的输出文件
		intent.putExtra("return-data",false);
		intent.putExtra("output", Uri.fromFile(out_cut));//需要设置剪切保存的输出路径

		startActivityForResult(intent, CUT_OK);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled crop restores the earlier cover. For example, with cover A saved and B
		// picked and then cancelled, pathstr becomes [A], and it becomes empty if no cover was
		// ever set.
		if (resultCode != RESULT_OK && requestCode == CUT_OK) {
			pathstr.clear();
			if (coverPath != null) {
				pathstr.add(coverPath);
			}
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode){
				case ALBUM_OK://相册回传的照片路径
					if(data != null){
						Uri uri = data.getData();
						// A gallery Uri is sent to the crop screen. Without one, the bitmap in the
						// "data" extra is saved as the cover directly.
						if(uri != null){//返回了Uri则先裁剪
							Log.i("pwx","相册回传的照片路径2222："+uri.toString());
							clipPhoto(uri);
						}else{//否则从extras中取Bitmap并保存
							Bundle bundle = data.getExtras();
							if(bundle != null){
								Bitmap photo = (Bitmap)bundle.get("data");
								// A missing bitmap or a failed save ends here and leaves pathstr
								// and the screen as they were.
								Uri photo_uri = photo == null ? null : saveCutPhotoRetrunPath(photo);
								if (photo_uri == null) {
									break;
								}
								pathstr.clear();
								pathstr.add(photo_uri.getPath());
								coverPath = photo_uri.getPath();
								start_live_play.setEnabled(true);
								Glide.with(this).load(photo_uri).asBitmap().centerCrop().into(active_bg);
								iv_photo_bg.setVisibility(View.GONE);
								tv_show.setVisibility(View.GONE);
								update_bg.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				case CUT_OK://裁剪后回传的图片路径
					// Element 0 is the crop target that clipPhoto set, now filled by the crop
					// screen. It becomes coverPath and is shown.
					if(pathstr != null && pathstr.size() >0 ){
						File cmeraFile = new File(pathstr.get(0));
						Utils.isExist(cmeraFile);
						Uri cut_uri = Uri.fromFile(cmeraFile);
						Log.i("pwx", "裁剪后的URL,,,  " + cut_uri);
						coverPath = pathstr.get(0);
						Glide.with(this).load(cut_uri).asBitmap().into(active_bg);
						iv_photo_bg.setVisibility(View.GONE);
						update_bg.setVisibility(View.VISIBLE);
						tv_show.setVisibility(View.GONE);
						start_live_play.setEnabled(true);
					}
					break;

				case CAMERA_OK://拍照后，对原始照片进行裁剪
						// The camera wrote to the path that openCamera stored. clipPhoto then
						// replaces it with the crop target.
						if(pathstr != null && pathstr.size() >0 ){
							File cmeraFile = new File(pathstr.get(0));
							Utils.isExist(cmeraFile);
							Uri camera_uri = Uri.fromFile(cmeraFile);
							clipPhoto(camera_uri);
						}
					break;

				default:
					break;
			}
		}
	}
	/**
	 * 保存裁剪之后的图片数据
	 * @param photo
	 * @return 返回保存的cut图片的Uri
	 */
	public  Uri saveCutPhotoRetrunPath(Bitmap photo) {
		// Writes the bitmap as JPEG at quality 50 to a timestamped file in the cut folder. It
		// returns null when opening or writing fails, so callers must check the result, and the
		// inner finally closes the stream even if compress throws.
		Uri uri = null;
		String dir_path = Utils.getSubOfRootDir(this, "maker_cacheFiles/cut");
		Log.i("pwx", "dir_path: " +dir_path);
		File cutPhoto = new File(dir_path, System.currentTimeMillis() + ".jpg");
		Utils.isExist(cutPhoto);
		try{
			FileOutputStream fileOutputStream = new FileOutputStream(cutPhoto);
			try {
				photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			uri=Uri.fromFile(cutPhoto);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * 功能：上传封面图片，成功后开始直播
	 */

	public void upLoadFile(String photoUrl){
		// Posts the file to the upload URL. Every failure path dismisses the progress dialog,
		// clears isStartLive and shows a toast, so the user can press start again.
		Log.i("pwx","图片Url: " +photoUrl);
		mTempFile =  new File(photoUrl);
		HttpRequest.doPostuploadMethod(mContext, HttpRequest.uploadImgUrl, mTempFile, new HttpRequest.HttpOnReponse() {
			@Override
			public void onReposeFail(String message) {
				dismissProgressDialog();
				isStartLive = false;
				CustomToast.makeText(MTLiveVideoActivity.this,message);
			}

			@Override
			public void onReposeData(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The uploaded image's URL is read from the "data" field. A reply without it,
					// or with a null one as in an error reply, ends the start here.
					if (jsonObject.isNull("data")) {
						dismissProgressDialog();
						isStartLive = false;
						CustomToast.makeText(MTLiveVideoActivity.this, "上传失败");
						return;
					}
					// The uploaded URL replaces coverImage for this start only; the field itself
					// is not updated.
					String coverImg = jsonObject.optString("data");
					Log.e("hcc", "vid 2222-->>" + vid);
					Log.e("hcc", "coverImg-->>" + coverImg);
					startLiveVideo(vid, mVideoTitleTv.getTextStr(),
							mVideoDetailTv.getTextStr(), coverImg, viewAngle);
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressDialog();
					isStartLive = false;
					CustomToast.makeText(MTLiveVideoActivity.this, "上传失败");
				}
			}
		});
	}

	/**
	 * Requests a new live using the stored access token, which is empty when none is saved. The
	 * listener then continues with createLiveVideo on success. An error only clears the flag and
	 * logs, without a toast.
	 */
	private void createLive() {
		try {
			LiveService liveService = LiveService.getInstance();
			liveService.createLive(VelnoRexPre.getPref(this, "accessToken", ""), HttpAction.SPACE, Constant.BASE_URL + "live");
			Log.e("hcc", "Constant.SPACE :" + HttpAction.SPACE);
			LiveService.getInstance().setCreateLiveListener(new CreateLiveListener() {
				@Override
				public void onCreateLiveError(int errorCode, String message) {
					dismissProgressDialog();
					isStartLive = false;
					Log.e("hcc", "errorCode: " + errorCode + " message :" + message);
				}

				@Override
				public void onCreateLiveSuccess(String pushUrl, String playUrl) {
					Log.e("live", "pushUrl:" + pushUrl + " playUrl : " + playUrl);
					myPushUrl = pushUrl;
					myPullUrl = playUrl;
					// The stream name is the text between the last '/' and the last '?'. For
					// example, ".../app/abc123?auth=x" gives "abc123".
					streamName = myPushUrl.substring(myPushUrl.lastIndexOf("/") + 1, myPushUrl.lastIndexOf("?"));
					Log.e("hcc", "streamName-->>" + streamName);
					createLiveVideo(myPushUrl, myPullUrl, streamName);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Registers the new stream with the server for this aid. The returned vid is stored, so a
	 * later start skips creation.
	 */
	public void createLiveVideo(String pushUrl,String pullUrl, String streamName){
		Constant.map.clear();
		Constant.map.put("aid", aid+"");
		Constant.map.put("streamName", streamName);
		Constant.map.put("pushUrl", pushUrl);
		Constant.map.put("pullUrl", pullUrl);
		Constant.map.put("appKey", "YOUR_APP_KEY");
		MTLivePlayHttpManager.getInstance().createLiveVideo(Constant.map, new BaseHttpManager.OnRequestLinstener<MTVideoInfoModel>() {
			@Override
			public void onRequestFail(String msg) {
				dismissProgressDialog();
				isStartLive = false;
				CustomToast.makeText(MTLiveVideoActivity.this, msg);
			}

			@Override
			public void onRequestSuccess(MTVideoInfoModel data) {
				dismissProgressDialog();
				if(data != null){
					vid = data.getVid();
					Log.e("hcc", "vid1111-->>" + vid);
					if (pathstr != null && pathstr.size() > 0) {
						upLoadFile(pathstr.get(0));
					} else {
						startLiveVideo(vid, mVideoTitleTv.getTextStr(), mVideoDetailTv.getTextStr(), coverImage, viewAngle);
					}
				}else{
					// A null reply ends the sequence without a toast, but still clears the flag.
					isStartLive = false;
				}
			}
		});
	}

	/**
	 * The parameter viewAngle shadows the field and is final so the callback can read it. The push
	 * URL comes from the myPushUrl field, set either by the initial load or by createLive.
	 */
	public void startLiveVideo(Integer vid, String title, String description, String coverImage, final int viewAngle){
		Constant.map.clear();
		Constant.map.put("vid", vid+"");
		Constant.map.put("title", title);
		Constant.map.put("description", description);
		Constant.map.put("coverImage", coverImage);
		Constant.map.put("viewAngle", viewAngle+"");
		Constant.map.put("appKey", "YOUR_APP_KEY");
		MTLivePlayHttpManager.getInstance().startLiveVideo(Constant.map, new BaseHttpManager.OnRequestLinstener<MTVideoInfoModel>() {
			@Override
			public void onRequestFail(String msg) {
				dismissProgressDialog();
				CustomToast.makeText(MTLiveVideoActivity.this, msg);
				isStartLive = false;
			}

			@Override
			public void onRequestSuccess(MTVideoInfoModel data) {
				dismissProgressDialog();
				// Angle 2 gives screenOrientation true, and angle 1 gives false.
				screenOrientation = (viewAngle == 2);
				// isStartLive stays set on success until onResume clears it after the camera
				// activity returns.
				MTLiveCameraActivity.startActivity(MTLiveVideoActivity.this, myPushUrl, videoResolution, screenOrientation,
						cameraFrontFacing, watermark, dx, dy, site);
			}
		});
	}

	/**
	 * Returns true only when both strings are non-empty. For example, an empty title with any
	 * detail shows the title toast and returns false.
	 */
	private boolean checkInput(String textTitle,String textDetail){
		boolean flag = false;
		if(textTitle.equals("") || textTitle == null){
			CustomToast.makeText(this,getString(R.string.tv_input_active_title));
		}else if(textDetail.equals("") || textDetail == null){
			CustomToast.makeText(this,getString(R.string.tv_active_detail));
		}else{
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pathstr != null && pathstr.size() >0 ){
			Log.i("pwx", "onSaveInstanceState执行了 ..." +pathstr.get(0));
			// Only element 0 is saved, under "takephotoUrl". This is enough because pathstr never
			// holds more than one path.
			outState.putString("takephotoUrl",pathstr.get(0));

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String ustr = savedInstanceState.getString("takephotoUrl");
		Log.i("pwx", "onRestoreInstanceState执行了 ..." +ustr);

		// pathstr is cleared even when no path was saved, so a restored screen starts without a
		// cover unless one was stored.
		if(pathstr != null){
			pathstr.clear();
			if(ustr != null ){
				pathstr.add(ustr);
				File cmeraFile = new File(pathstr.get(0));
				Utils.isExist(cmeraFile);
			}
		}
	}
}
