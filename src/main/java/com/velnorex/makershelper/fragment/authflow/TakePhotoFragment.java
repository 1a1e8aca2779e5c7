/*
 * Collects photos for an authentication step. A ViewPager shows an ID-card page and, unless the
 * user is whitelisted, a student-document page. Tapping a photo slot opens the camera with a
 * request code for that slot; handleResult rotates and compresses the shot, shows it, records its
 * local path and starts an upload whose JSON reply fills the matching static URL field.
 * refreshButtonStatus enables the next and submit buttons from the local paths, and
 * uploadToService posts every URL on a worker thread, with outcomes reaching the UI through the
 * Handler hd.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthenticationActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.adapter.TakePhotoPager;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.utils.ImageZipUtil;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CircleImageView;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TakePhotoFragment extends BaseFragment {
	/**
	 * Static, so one value is shared by every instance; it is set by newInstance and onCreateView,
	 * cleared in onDestroy, and checked by hd before any UI work.
	 */
	public static Context mContext;
	/**
	 * Local paths of the compressed photos, set in handleResult; a non-empty value means that slot
	 * has a photo, and refreshButtonStatus reads only these.
	 */
	private String actPath;
	private String oppPath;
	private String holdPath;
	private String jiaowuPath;
	private String xuexinPath;
	private String schoolPath;
	private String fristPagePath;
	private String mainPath;
	private String registerPath;
	/**
	 * Server URLs taken from the upload replies; they are static, so they outlive this instance,
	 * and uploadToService sends them all, with null for any slot never uploaded.
	 */
	static String actUrl;
	static String oppUrl;
	static String holdUrl;
	static String jiaowuUrl;
	static String xuexinUrl;
	static String schoolUrl;
	static String fristPageUrl;
	static String mainUrl;
	static String registerUrl;
	/**
	 * True while the three-photo student-card sub-layout is shown; the submit button then acts as
	 * a back button, and refreshButtonStatus leaves both buttons untouched.
	 */
	private boolean mNeedBack;
	private boolean mIsWhiteList;
	private TakePhotoPager takePhotoPager;
	Button submitAllBtn;
	Button netxtBtn;
	LinearLayout mTabLayout;
	View mlineAuthstr;
	public static ViewPager mvpAuthstrPager;
	CheckedTextView mctIdCard;
	CheckedTextView mctStudent;
	LinkedList<CheckedTextView> titleLinkedList = null;
	List<View> viewLists = new ArrayList<View>();
	int Window_width = -1;
	int view_width = -1;
	/**
	 * Index of the tab the indicator line rests on; it changes only when ChangeTitle starts an
	 * animation.
	 */
	int currtem = 0;

	// 学生证视图
	LinearLayout stuFirstLayout;
	LinearLayout stuSecondLayout;
	TextView stuFourChoseOne;
	int stuPhotoType = 0; // 1是拍学生证 2是教务网 3是学信网 4是前后翻页
	String photoPath;
	/**
	 * Each code goes to startActivityForResult, comes back as requestCode in handleResult, and is
	 * reused as the tag that routes the upload reply.
	 */
	final int TAKE_RIGHT_PHOTO = 10;
	final int TAKE_OPPIS_PHOTO = 11;
	final int TAKE_HOLD_PHOTO = 12;
	final int TAKE_JIAOWU_PHOTO = 13;
	final int TAKE_XUEXIN_PHOTO = 14;
	final int TAKE_SCHOOL_CARD = 15;
	final int TAKE_STUDENT_PHOTO = 16;
	final int TAKE_STUDENT_FIRST = 17;
	final int TAKE_STUDENT_MAIN = 18;
	final int TAKE_STUDENT_REGIST = 19;
	/**
	 * Holds the camera's output file first, then is replaced by the compressed file.
	 */
	File mTempFile;
	/**
	 * Raised on each capture; rotated photos are compressed to a file named with this count, so
	 * successive rotated shots get separate files.
	 */
	int takeCount = 0;
	CircleImageView actidCardImg;
	CircleImageView oppidCardImg;
	CircleImageView holdCardImg;
	CircleImageView jiaowuImg;
	CircleImageView xuexinImg;
	CircleImageView schoolCardImg;
	CircleImageView stuCardImg;
	CircleImageView firstPageImg;
	CircleImageView personalImg;
	CircleImageView registerImg;
	int width = 1100;
	int height = 800;
	int showWidth = 1100;
	int showHeight = 800;
	List<File> fileList = new ArrayList<File>();
	/**
	 * Written by upload and submit replies on other threads and read by hd when it shows a toast.
	 */
	static String returnMsg;
	Bitmap tempbm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_take_photo, container,
				false);
		mContext = getActivity();
		initViewPage(view);
		return view;
	}

	/**
	 * The assignment goes to the static field, so it replaces the context for every instance until
	 * onCreateView sets it to the hosting activity.
	 */
	public static TakePhotoFragment newInstance(Context mContext) {
		TakePhotoFragment takePhotoFragment = new TakePhotoFragment();
		takePhotoFragment.mContext = mContext;
		return takePhotoFragment;
	}

	private void initViewPage(View view) {
		mctIdCard = (CheckedTextView) view.findViewById(R.id.ct_on_line);
		mctStudent = (CheckedTextView) view.findViewById(R.id.ct_sold_out);
		titleLinkedList = new LinkedList<CheckedTextView>();
		titleLinkedList.add(mctIdCard);
		titleLinkedList.add(mctStudent);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view1 = inflater.inflate(R.layout.fragment_idcard, null);
		View view2 = inflater.inflate(R.layout.fragment_student_indenty, null);

		netxtBtn = (Button) view1.findViewById(R.id.next_step_btn);
		actidCardImg = (CircleImageView) view1
				.findViewById(R.id.act_idphoto_img);
		oppidCardImg = (CircleImageView) view1
				.findViewById(R.id.opp_idphoto_img);
		holdCardImg = (CircleImageView) view1
				.findViewById(R.id.hold_idphoto_img);

		schoolCardImg = (CircleImageView) view2
				.findViewById(R.id.school_card_img);
		jiaowuImg = (CircleImageView) view2.findViewById(R.id.jiaowu_net_img);
		xuexinImg = (CircleImageView) view2.findViewById(R.id.xuexin_net_img);
		stuCardImg = (CircleImageView) view2
				.findViewById(R.id.student_card_img);
		submitAllBtn = (Button) view2.findViewById(R.id.submit_photo_btn);

		stuFirstLayout = (LinearLayout) view2
				.findViewById(R.id.stu_first_Layout);
		stuSecondLayout = (LinearLayout) view2
				.findViewById(R.id.stu_second_Layout);
		stuFourChoseOne = (TextView) view2.findViewById(R.id.four_chose_one);
		firstPageImg = (CircleImageView) view2.findViewById(R.id.first_page_img);
		personalImg = (CircleImageView) view2
				.findViewById(R.id.student_personal_img);
		registerImg = (CircleImageView) view2
				.findViewById(R.id.student_register_img);

		mlineAuthstr = view.findViewById(R.id.line_authstr);
		mvpAuthstrPager = (ViewPager) view.findViewById(R.id.vp_authstr_pager);
		mTabLayout = (LinearLayout) view.findViewById(R.id.tab_layout);

		// The ID page is always page 0; the student page is added only for non-whitelisted users,
		// so the pager has one or two pages.
		viewLists.add(view1);
		// 是否为白名单认证用户
		mIsWhiteList = VelnoRexPre.getPref(getActivity(), "whiteType", false);
		if (mIsWhiteList) {
			mTabLayout.setVisibility(View.GONE);
			mlineAuthstr.setVisibility(View.GONE);
			netxtBtn.setText("提交");
		} else {
			viewLists.add(view2);
		}
		takePhotoPager = new TakePhotoPager(viewLists);
		// Keeps both pages alive, so previews set on a page survive swiping away from it.
		mvpAuthstrPager.setOffscreenPageLimit(2);
		mvpAuthstrPager.setAdapter(takePhotoPager);
		Window_width = Utils.getScreenWidth(mContext);
		// Each tab takes half the screen, which is also the indicator line's step.
		view_width = Window_width / 2;
		// Checks the first tab at start; currtem is already 0, so no animation runs.
		ChangeTitle(currtem);
		mvpAuthstrPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				ChangeTitle(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mctIdCard.setOnClickListener(this);
		mctStudent.setOnClickListener(this);

		actidCardImg.setOnClickListener(this);
		oppidCardImg.setOnClickListener(this);
		holdCardImg.setOnClickListener(this);

		netxtBtn.setOnClickListener(this);

		schoolCardImg.setOnClickListener(this);
		jiaowuImg.setOnClickListener(this);
		xuexinImg.setOnClickListener(this);
		stuCardImg.setOnClickListener(this);
		submitAllBtn.setOnClickListener(this);
		firstPageImg.setOnClickListener(this);
		personalImg.setOnClickListener(this);
		registerImg.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When returning from the camera, onActivityResult runs before onResume, so paths recorded
		// there are reflected here.
		refreshButtonStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext = null;
		mvpAuthstrPager = null;
	}

	/**
	 * Next needs all three ID paths. Submit also needs them, plus either all three student-card
	 * pages or any one of school, jiaowu or xuexin. For example, with all ID paths and only
	 * jiaowuPath set, both buttons are enabled; with one ID path missing, both are disabled
	 * whatever student photos exist.
	 */
	private void refreshButtonStatus() {
		if (!mNeedBack) {
			boolean isIDCompleted = false;
			if (isStringNotEmpty(actPath) && isStringNotEmpty(oppPath)
					&& isStringNotEmpty(holdPath)) {
				netxtBtn.setEnabled(true);
				isIDCompleted = true;
			} else {
				netxtBtn.setEnabled(false);
			}

			if (!isIDCompleted) {
				submitAllBtn.setEnabled(false);
			} else if (isStringNotEmpty(fristPagePath)
					&& isStringNotEmpty(mainPath)
					&& isStringNotEmpty(registerPath)) {
				submitAllBtn.setEnabled(true);
			} else if (isStringNotEmpty(schoolPath) || isStringNotEmpty(jiaowuPath)
					|| isStringNotEmpty(xuexinPath)) {
				submitAllBtn.setEnabled(true);
			} else {
				submitAllBtn.setEnabled(false);
			}
		}
	}

	private boolean isStringNotEmpty(String str) {
		// A string of spaces counts as non-empty.
		return str != null && !str.equals("");
	}

	private void ChangeTitle(int arg0) {
		for (int i = 0; i < titleLinkedList.size(); i++) {
			if (arg0 == i) {
				titleLinkedList.get(i).setChecked(true);
			} else {
				titleLinkedList.get(i).setChecked(false);
			}
		}
		// Because view_width is exactly Window_width / 2, py is 0 and one equals view_width; a
		// 1080 px screen gives one = 540, so moving to page 1 slides the line from 0 to 540.
		int py = (Window_width / 2 - view_width) / 2;
		int one = py * 2 + view_width;
		TranslateAnimation animation = null;
		switch (arg0) {
		case 0:
			if (currtem == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currtem == 2) {
				animation = new TranslateAnimation(one * 2, 0, 0, 0);
			}
			break;
		case 1:
			if (currtem == 1) {
				animation = new TranslateAnimation(0, one, 0, 0);
			} else if (currtem == 2) {
				animation = new TranslateAnimation(one * 2, one, 0, 0);
			} else if (currtem == 0) {
				animation = new TranslateAnimation(0, one, 0, 0);
			}
			break;
		default:
			break;
		}
		// Reselecting the page the line already marks creates no animation, so currtem stays
		// unchanged.
		if (animation != null) {
			currtem = arg0;
			mlineAuthstr.startAnimation(animation);
			animation.setDuration(200);
			animation.setFillAfter(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next_step_btn:
			// Whitelisted users have no student page, so this button submits straight away.
			if (mIsWhiteList) {
				uploadToService(mContext);
			} else {
				mvpAuthstrPager.setCurrentItem(1);
			}

			break;
		case R.id.act_idphoto_img:
			TakePhoto(TAKE_RIGHT_PHOTO);
			break;
		case R.id.opp_idphoto_img:
			TakePhoto(TAKE_OPPIS_PHOTO);
			break;
		case R.id.hold_idphoto_img:
			TakePhoto(TAKE_HOLD_PHOTO);
			break;
		case R.id.school_card_img:
			TakePhoto(TAKE_SCHOOL_CARD);
			break;
		case R.id.jiaowu_net_img:
			TakePhoto(TAKE_JIAOWU_PHOTO);
			break;
		case R.id.xuexin_net_img:
			TakePhoto(TAKE_XUEXIN_PHOTO);
			break;
		case R.id.student_card_img:
			// The student-card option swaps in the three-photo sub-layout; submit becomes an
			// enabled back button, so the user can always leave.
			stuSecondLayout.setVisibility(View.VISIBLE);
			stuFirstLayout.setVisibility(View.GONE);
			stuFourChoseOne.setVisibility(View.GONE);
			mNeedBack = true;
			submitAllBtn.setText("返回");
			submitAllBtn.setEnabled(true);
			break;
		case R.id.first_page_img:
			TakePhoto(TAKE_STUDENT_FIRST);
			break;
		case R.id.student_personal_img:
			TakePhoto(TAKE_STUDENT_MAIN);
			break;
		case R.id.student_register_img:
			TakePhoto(TAKE_STUDENT_REGIST);
			break;
		case R.id.submit_photo_btn:
			// Leaving the sub-layout restores the submit label and recomputes the enabled state
			// that was skipped while mNeedBack was true.
			if (mNeedBack) {
				stuSecondLayout.setVisibility(View.GONE);
				stuFirstLayout.setVisibility(View.VISIBLE);
				stuFourChoseOne.setVisibility(View.VISIBLE);
				mNeedBack = false;
				submitAllBtn.setText("提交");
				refreshButtonStatus();
			} else {
				uploadToService(mContext);
			}
			break;
		case R.id.ct_on_line:
			mvpAuthstrPager.setCurrentItem(0);
			break;
		case R.id.ct_sold_out:
			mvpAuthstrPager.setCurrentItem(1);
			break;
		}
	}

	private void TakePhoto(int index) {
		initSuport();
		takeCount++;
		// Needs mounted external storage; otherwise only a toast is shown and no camera starts.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String savePaht = Utils.getSubOfRootDir(getActivity(), "my_camera/take");
			File fileDir = new File(savePaht);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Kept in a field because handleResult reads it, not the result intent, so only the
			// latest launch's path is known.
			photoPath = savePaht + "/" + getPhotoFileName();
			mTempFile = new File(photoPath);
			if (!mTempFile.exists()) {
				try {
					// An IOException here is only logged, and the camera is launched anyway.
					mTempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
			startActivityForResult(camera, index);
		} else {
			CustomToast.makeText(mContext, "暂无外部存储");
		}
	}

	private String getPhotoFileName() {
		// The name is the current time in milliseconds, e.g. 1234567 gives "1234567.jpg"; two
		// captures in the same millisecond would get the same name.
		Date date = new Date(System.currentTimeMillis());
		return String.valueOf(date.getTime()) + ".jpg";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleResult(requestCode, resultCode, data);
	}

	private void handleResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture changes nothing, leaving paths, previews and button states as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			if (photoPath != null && !"".equals(photoPath)) {
				// When Utils reports a rotation above 0, the bitmap is rotated and compressed into
				// a new file named from takeCount; otherwise it is compressed back onto photoPath.
				if (Utils.readPictureDegree(photoPath) > 0) {
					tempbm = Utils.getBitmapByPath(photoPath);
					tempbm = Utils.rotaingImageView(
							Utils.readPictureDegree(photoPath), tempbm);
					mTempFile = ImageZipUtil.compressBitmap(tempbm, Utils
							.getPhotopath("tempImage" + takeCount),
							102400.0);
					Log.i("x", "拍照后路径====="
							+ Utils.getPhotopath("tempImage" + takeCount));
					fileList.add(mTempFile);
				} else {
					Log.i("x", "没有旋转");
					tempbm = Utils.getBitmapByPath(photoPath);
					mTempFile = ImageZipUtil.compressBitmap(tempbm, photoPath,102400.0);
					fileList.add(mTempFile);
				}
				// Every branch takes the same steps: record the compressed path for the button
				// rules, show the preview, start the upload, then install the reply handler with
				// this request code as its tag.
				if (requestCode == TAKE_RIGHT_PHOTO) {
					actidCardImg.setImageBitmap(tempbm);
					actPath = mTempFile.getAbsolutePath();
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_RIGHT_PHOTO);
				} else if (requestCode == TAKE_OPPIS_PHOTO) {
					oppPath = mTempFile.getAbsolutePath();
					oppidCardImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_OPPIS_PHOTO);
				} else if (requestCode == TAKE_HOLD_PHOTO) {
					holdPath = mTempFile.getAbsolutePath();
					holdCardImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_HOLD_PHOTO);
				} else if (requestCode == TAKE_SCHOOL_CARD) {
					schoolPath = mTempFile.getAbsolutePath();
					schoolCardImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_SCHOOL_CARD);
				} else if (requestCode == TAKE_JIAOWU_PHOTO) {
					jiaowuPath = mTempFile.getAbsolutePath();
					jiaowuImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_JIAOWU_PHOTO);
				} else if (requestCode == TAKE_XUEXIN_PHOTO) {
					xuexinPath = mTempFile.getAbsolutePath();
					xuexinImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_XUEXIN_PHOTO);
				} else if (requestCode == TAKE_STUDENT_FIRST) {
					fristPagePath = mTempFile.getAbsolutePath();
					firstPageImg.setImageBitmap(tempbm);
					// The first-page photo also fills the student-card slot on the first layout,
					// so that option shows a thumbnail.
					stuCardImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_STUDENT_FIRST);
				} else if (requestCode == TAKE_STUDENT_MAIN) {
					mainPath = mTempFile.getAbsolutePath();
					personalImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_STUDENT_MAIN);
				} else if (requestCode == TAKE_STUDENT_REGIST) {
					registerPath = mTempFile.getAbsolutePath();
					registerImg.setImageBitmap(tempbm);
					HelperApplication.mRequest.doPostuploadMethod(mContext,HttpRequest.uploadImgUrl, mTempFile);
					uploadFile(TAKE_STUDENT_REGIST);
				}
				if (tempbm != null) {
					Log.i("x", "Bitmap=!null");
				} else {
					Log.i("x", "Bitmap!=null");
				}
			} else {
				CustomToast.makeText(getActivity(), "获取图片失败");
			}
		}
	}
	
	/**
	 * Shows the progress dialog and stores the callback in the static HttpRequest.mHttpOnReponse,
	 * replacing any earlier one; tag decides which URL field the reply's data fills.
	 */
	private void uploadFile(final int tag) {
		showProgressDialog();
		HttpRequest.mHttpOnReponse = new HttpRequest.HttpOnReponse() {

			@Override
			public void onReposeFail(String message) {
				dismissProgressDialog();
				returnMsg = message;
				hd.sendEmptyMessage(3);
			}

			@Override
			public void onReposeData(String result) {
				dismissProgressDialog();
				try {
					// The reply must be JSON with code, msg and data; a JSONException is only
					// logged, the URL stays unset, and the dialog is already dismissed.
					JSONObject mJson = new JSONObject(result);
					int status = mJson.getInt("code");
					returnMsg = mJson.getString("msg");

					// The URL is stored before code is checked, so a non-zero code still records
					// whatever data holds.
					if (tag == TAKE_RIGHT_PHOTO) {
						actUrl = mJson.getString("data");
					} else if (tag == TAKE_OPPIS_PHOTO) {
						oppUrl = mJson.getString("data");
					} else if (tag == TAKE_HOLD_PHOTO) {
						holdUrl = mJson.getString("data");
					} else if (tag == TAKE_SCHOOL_CARD) {
						// stuPhotoType follows the last reply among these four options; the main
						// and register pages leave the value the first page set. Uploading xuexin
						// then the school card leaves 1.
						stuPhotoType = 1;
						schoolUrl = mJson.getString("data");
					} else if (tag == TAKE_JIAOWU_PHOTO) {
						stuPhotoType = 2;
						jiaowuUrl = mJson.getString("data");
					} else if (tag == TAKE_XUEXIN_PHOTO) {
						stuPhotoType = 3;
						xuexinUrl = mJson.getString("data");
					} else if (tag == TAKE_STUDENT_FIRST) {
						stuPhotoType = 4;
						fristPageUrl = mJson.getString("data");
					} else if (tag == TAKE_STUDENT_MAIN) {
						mainUrl = mJson.getString("data");
					} else if (tag == TAKE_STUDENT_REGIST) {
						registerUrl = mJson.getString("data");
					}

					// Code 0 sends message 2, which hd has no case for; any other code shows msg
					// through message 3.
					if (status == 0) {
						hd.sendEmptyMessage(2);
					} else {
						hd.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void uploadToService(final Context context) {
		showProgressDialog();
		AsyncTask<String, String, String> mAsyncTask = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Slots never uploaded add null values for their keys.
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("idCardP", actUrl);
				paramsMap.put("idCardN", oppUrl);
				paramsMap.put("idCardH", holdUrl);
				paramsMap.put("stuP", fristPageUrl);
				paramsMap.put("stuPhotoType", stuPhotoType + "");
				paramsMap.put("stuN", mainUrl);
				paramsMap.put("stuReg", registerUrl);
				paramsMap.put("xueXin", xuexinUrl);
				paramsMap.put("jiaoWu", jiaowuUrl);
				paramsMap.put("smartCard", schoolUrl);

				// doPost runs on the AsyncTask worker thread; the outcome reaches the UI through
				// hd rather than through the return value.
				String result = HttpRequest.doPost(context, paramsMap,
						HttpAction.TakePhotoAuthent);
				try {
					JSONObject mJson = new JSONObject(result);
					int status = mJson.getInt("code");
					returnMsg = mJson.getString("msg");
					if (status == 0) {
						hd.sendEmptyMessage(4);
					} else {
						hd.sendEmptyMessage(5);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that fails to parse is replaced by a fixed retry message and shown
					// through message 5.
					returnMsg = "提交失败，请重试";
					hd.sendEmptyMessage(5);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after doInBackground, so the dialog closes whatever the
				// outcome.
				dismissProgressDialog();
				super.onPostExecute(result);
			};
		};
		mAsyncTask.execute();
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so messages sent from the upload
	 * callback and the worker thread are handled there.
	 */
	final Handler hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// After onDestroy clears mContext, late messages are dropped instead of touching a
			// destroyed screen.
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case 3:
				CustomToast.makeText(mContext, returnMsg);
				break;
			case 4:
				// On success the next activity opens and the host closes; the host must be an
				// AuthenticationActivity, or the cast fails.
				gotoActivity(AutingActivity.class);
				((AuthenticationActivity) mContext).finish();
				break;
			case 5:
				CustomToast.makeText(mContext, returnMsg);
				break;
			}
		}
	};
}
