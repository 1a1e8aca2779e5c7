/*
 * Shows the user's name and ID number from the "userModel" extra, takes an ID photo, uploads it,
 * and submits the server's returned photo value with the ID number for review. Taking a photo
 * first needs camera and storage permissions through RxPermissions, then launches
 * MTAuthCameraAvtivity. Its result in onActivityResult displays the image and calls upLoadFile,
 * which stores the server's "data" field in photoimgs. Submit validates the ID number and
 * photoimgs, then postAuthPhoto sends both and moves to AutingActivity. A second path (system
 * camera, then crop, then upload) shares the pathstr list, which is kept across instance state so
 * a returning result can still find its file.
 */
package com.velnorex.makershelper.activity.auth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.authflow.AutingActivity;
import com.velnorex.makershelper.activity.authflow.MTAuthCameraAvtivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.UserAuthHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.utils.idcardauth.IDValidator;
import com.velnorex.makershelper.widget.CustomToast;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 用户拍照上传认证照片
 */
public class UserTakePhoneActivity extends BaseActivity {

    private Button btn_retake, btn_takephoto, btn_submit_photo;
    private LinearLayout btn_action_bar;
    private TextView user_name, user_idcard;
    private CheckBox agrament;
    private ImageView user_photo, iv_ex_icon;
    private UserInfoModel userInfoModel;
    private TextView tv_title_left, tv_title_content, agrament_text;
    /**
     * Request codes that route results in onActivityResult: PHOTO_OK and CUT_OK pair with
     * openCamera and clipPhoto, and CAMERA pairs with MTAuthCameraAvtivity.
     */
    private final static int PHOTO_OK = 13001, CUT_OK = 13002, CAMERA = 13003;
    private File mTempFile;
    private Context mContext = this;
    /**
     * Every writer clears this list before adding, so it holds at most one path: the file the
     * pending camera or crop step is expected to write.
     */
    private List<String> pathstr = new ArrayList<String>();
    /**
     * Stays empty until an upload response is parsed; submit refuses to proceed while it is empty.
     */
    private String photoimgs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userphoto_auth);
        // Can be null when the extra is missing, which initView checks before filling the name and
        // ID fields.
        userInfoModel = getIntent().getParcelableExtra("userModel");
        initView();
        initListener();
    }

    private void initView() {
        agrament_text = (TextView) findViewById(R.id.agrament_text);
        user_idcard = (TextView) findViewById(R.id.user_idcard);
        user_name = (TextView) findViewById(R.id.user_name);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        user_photo = (ImageView) findViewById(R.id.user_photo);
        iv_ex_icon = (ImageView) findViewById(R.id.iv_ex_icon);
        agrament = (CheckBox) findViewById(R.id.agrament);

        btn_action_bar = (LinearLayout) findViewById(R.id.btn_action_bar);
        btn_retake = (Button) findViewById(R.id.btn_retake);
        btn_takephoto = (Button) findViewById(R.id.btn_takephoto);
        btn_submit_photo = (Button) findViewById(R.id.btn_submit_photo);

        tv_title_content.setText("信用认证");
        if (userInfoModel != null) {
            user_name.setText(userInfoModel.getRealName());
            user_idcard.setText(userInfoModel.getIdCardNo());
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        agrament_text.setText(builder.append(initStr("分期服务协议")));
        // A transparent highlight keeps a click on the link from leaving a colored background
        // behind.
        agrament_text.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        agrament_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableStringBuilder initStr(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                // Opens the agreement page, built from Constant.BASE_URL, in WebViewActivity.
                bd.putString("url", Constant.BASE_URL + "protocol/stage");
                gotoActivity(WebViewActivity.class, bd);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#01abe6"));
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole link text. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge from taking on the link style.
        builder.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void initListener() {
        tv_title_left.setOnClickListener(this);
        btn_retake.setOnClickListener(this);
        btn_takephoto.setOnClickListener(this);
        btn_submit_photo.setOnClickListener(this);
        // The agreement checkbox gates all three photo buttons together: checked enables them,
        // unchecked disables them.
        agrament.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_retake.setEnabled(true);
                    btn_takephoto.setEnabled(true);
                    btn_submit_photo.setEnabled(true);
                } else {
                    btn_retake.setEnabled(false);
                    btn_takephoto.setEnabled(false);
                    btn_submit_photo.setEnabled(false);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the EXTRA_OUTPUT file and returns no path, so the timestamped
        // target path is saved in pathstr for the PHOTO_OK result to pick up.
        String dir_path = Utils.getSubOfRootDir(mContext, "maker_cacheFiles");
        Log.i("pwx", "dir_path: " + dir_path);
        File dir = new File(dir_path, System.currentTimeMillis() + ".jpg");
        Utils.isExist(dir);
        pathstr.clear();
        pathstr.add(dir.getPath());
        Log.i("pwx", "file_path: " + Uri.fromFile(dir));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));
        startActivityForResult(cameraIntent, PHOTO_OK);
    }

    @SuppressWarnings("unused")
    public void clipPhoto(Uri uri) {
        // The crop output goes to a separate "cut" subfolder, and pathstr is replaced with that
        // path so the CUT_OK branch reads the cropped file.
        String cut_path = Utils.getSubOfRootDir(this, "maker_cacheFiles/cut");
        Log.i("pwx", "cut_path: " + cut_path);
        File file = new File(cut_path, System.currentTimeMillis() + ".jpg");
        Utils.isExist(file);
        pathstr.clear();
        pathstr.add(file.getPath());
        Log.i("pwx", "cut_path222: " + pathstr.get(0));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 360);
        // With return-data false, the cropper writes to the EXTRA_OUTPUT file instead of putting
        // the bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, CUT_OK);
    }

    public void upLoadFile(String photoUrl) {
        Log.i("pwx", "图片Url: " + photoUrl);
        mTempFile = new File(photoUrl);
        // Reset before the request, so an earlier upload's value can't be submitted while this one
        // is pending or after it fails.
        photoimgs = "";
        HttpRequest.doPostuploadMethod(mContext, HttpRequest.uploadImgUrl, mTempFile, new HttpRequest.HttpOnReponse() {
            @Override
            public void onReposeData(String result) {
                try {
                    JSONObject mJson = new JSONObject(result);
                    // JSONObject.isNull is true for a missing or JSON-null "data", which leaves
                    // the value empty. A parse error also leaves it empty, so submit stays
                    // blocked.
                    photoimgs = mJson.isNull("data") ? "" : mJson.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReposeFail(String message) {
                // On failure photoimgs stays empty, so the user must take a new photo before
                // submitting.
                CustomToast.makeText(mContext, "照片上传失败，请重新拍照");
            }


        });
    }

    private void postAuthPhoto(String photoUrl, String idCardNo) {
        showProgressDialog();
        // The shared static Constant.map is cleared so only photo and idCardNo are sent. The
        // progress dialog shown above is dismissed in both callbacks.
        Constant.map.clear();
        Constant.map.put("photo", photoUrl);
        Constant.map.put("idCardNo", idCardNo);
        UserAuthHttpManager.getInstance().postAuthPhoto(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                // On success the review page opens with the message and type 202, and finish()
                // removes this screen so back does not return to it.
                Bundle bundle = new Bundle();
                bundle.putString("result", "已提交审核，请耐心等待");
                bundle.putInt("type", 202);
                gotoActivity(AutingActivity.class, bundle);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                this.finish();
                break;
            case R.id.btn_takephoto:
                // The permission request yields a single Boolean, and the camera opens only when
                // it is non-null and true; otherwise a toast asks for camera and storage
                // permissions.
                RxPermissions.getInstance(this)
                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                           @Override
                                           public void call(Boolean granted) {
                                               Log.e("hcc", "");
                                               if (granted == null || !granted) {
                                                   CustomToast.makeText(mContext, "请授予相机和存储权限");
                                                   return;
                                               }
                                               Intent cameraIntent = new Intent(UserTakePhoneActivity.this, MTAuthCameraAvtivity.class);
                                               Bundle bundle = new Bundle();
                                               bundle.putInt("takePictureWay", 103);
                                               cameraIntent.putExtras(bundle);
                                               startActivityForResult(cameraIntent, CAMERA);
                                           }
                                       }
                            );
                break;
            case R.id.btn_retake:
                // Retake opens the same camera screen with the same extra, but without the
                // permission request made by btn_takephoto.
                Intent cameraIntent = new Intent(this, MTAuthCameraAvtivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("takePictureWay", 103);
                cameraIntent.putExtras(bundle);
                startActivityForResult(cameraIntent, CAMERA);
                break;
            case R.id.btn_submit_photo:
                // Checks run in order: ID present, ID valid per IDValidator, uploaded photo value
                // present. The first failure shows a toast and stops.
                String idCard = Utils.vToString(user_idcard);
                if (idCard == null || "".equals(idCard)) {
                    CustomToast.makeText(mContext, "身份证不能为空");
                    return;
                }
                if (!IDValidator.isValid(idCard)) {
                    CustomToast.makeText(mContext, "身份证不合法");
                    return;
                }
                if (photoimgs == null || "".equals(photoimgs)) {
                    CustomToast.makeText(mContext, "照片不能为空");
                    return;
                }
                postAuthPhoto(photoimgs, idCard);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, is ignored and the screen
        // is left as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_OK:
                    // The camera has written to the path stored by openCamera, and that file is
                    // passed on for cropping.
                    if (pathstr != null && pathstr.size() > 0) {
                        File f = new File(pathstr.get(0));
                        Utils.isExist(f);
                        Uri uri = Uri.fromFile(f);
                        clipPhoto(uri);
                    }
                    break;
                case CUT_OK:
                    if (pathstr != null && pathstr.size() > 0) {
                        File file = new File(pathstr.get(0));
                        Utils.isExist(file);
                        Uri uri_cut = Uri.fromFile(file);
                        Log.i("pwx", "裁剪后的URL,,,  " + uri_cut);
                        // Shows the cropped image, swaps the take-photo button for the action bar,
                        // and uploads the same file.
                        Picasso.with(mContext).load(uri_cut).into(user_photo);
                        btn_takephoto.setVisibility(View.GONE);
                        btn_action_bar.setVisibility(View.VISIBLE);
                        upLoadFile(pathstr.get(0));
                    }
                    break;
                case CAMERA:
                    // MTAuthCameraAvtivity returns the image location in the "photoUrl" extra; it
                    // is displayed center-cropped and uploaded, and the example icon is hidden.
                    String photoUrl = data.getExtras().getString("photoUrl");
                    Log.e("hcc","update url-->>."+photoUrl);
                    Glide.with(mContext).load(photoUrl).asBitmap().centerCrop().into(user_photo);
                    iv_ex_icon.setVisibility(View.GONE);
                    btn_takephoto.setVisibility(View.GONE);
                    btn_action_bar.setVisibility(View.VISIBLE);
                    upLoadFile(photoUrl);
                default:
                    break;

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending path is saved so that, if the activity is recreated while the camera or
        // cropper is open, the returning result can still locate its file.
        if (pathstr != null && pathstr.size() > 0) {
            Log.i("pwx", "onSaveInstanceState执行了 ..." + pathstr.get(0));
            outState.putString("takephotoUrl", pathstr.get(0));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved path back as the single entry of pathstr, replacing whatever the new
        // instance held.
        String takephotoUrl = savedInstanceState.getString("takephotoUrl");
        Log.i("pwx", "onRestoreInstanceState执行了 ..." + takephotoUrl);
        if (pathstr != null) {
            pathstr.clear();
            pathstr.add(takephotoUrl);
        }
    }
}
