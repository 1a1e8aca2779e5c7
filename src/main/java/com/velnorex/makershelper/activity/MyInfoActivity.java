/*
 * Shows the user profile passed in the "userInfo" extra and lets the user edit QQ, signature and
 * speciality in place and replace the portrait. Tapping a row calls showEdit, which swaps that
 * row's TextView for its EditText and shows the save/cancel bar. hideEdit swaps the views back,
 * and mShowWhich records which row is open. save compares the edit contents with mUserInfo, and
 * uploadData sends the changed values through the shared Constant.map, copying them into mUserInfo
 * on success. A new portrait is cropped into mCropPath, sent by uploadFile, and upLoadImage
 * records the returned address.
 */
package com.velnorex.makershelper.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.creditmanager.EmailAddActivity;
import com.velnorex.makershelper.activity.securitycenter.MTEmailManagerActivity;
import com.velnorex.makershelper.entity.FileData;
import com.velnorex.makershelper.entity.UserInfoModel;
import com.velnorex.makershelper.http.AccountHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ChoosePictureDialog;
import com.velnorex.makershelper.widget.CustomDialog;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;

public class MyInfoActivity extends BaseActivity
{
    /**
     * Values for mShowWhich naming the row in edit mode; SHOW_NONE means no row is open.
     */
    private static final int    SHOW_NONE          = 0;
    private static final int    SHOW_QQ            = 2;
    private static final int    SHOW_EMAIL         = 3;
    private static final int    SHOW_SIGNATURE     = 4;
    private static final int    SHOW_SPECIALITY    = 5;

    /**
     * Request code for MyPortraitActivity; an OK result from it leads to uploadFile on mCropPath.
     */
    private static final int    REQUEST_GET_PHOTO = 123;

    private TextView            tv_title_left, tv_title_content;
    private Button              mSaveBtn, mCancelBtn;

    private RelativeLayout      mPortraitLayout, mQqLayout,sigin_layout,
                                mEmailLayout,love_layout, mPhoneLayout;

    private EditText            mQqEdit, mEmailEdit,sign_edit,love_edit;
    private LinearLayout        btn_layout;
    private TextView            mQqText, mEmailText, mPhoneText,sign_view,name_view,love_view;
    private UserInfoModel       mUserInfo;
    private ImageView           mPortraitView;
    /**
     * Any value other than SHOW_NONE makes onBackPressed ask for confirmation. hideEdit reads it
     * to find which views to swap back.
     */
    private int                 mShowWhich = SHOW_NONE;
    /**
     * Filled by save and read again in uploadData's success callback, which runs later, so the
     * values must outlive save.
     */
    private String              mEmail, mQq, mSignature, mSpeciality;
    /**
     * When true, back asks for confirmation, reloadData may reload the portrait, and
     * MyPortraitActivity is given the local crop file instead of the remote address.
     */
    private boolean             mHasSetImage;
    private ChoosePictureDialog mChooseDialog;
    /**
     * Output file for camera shots, handed to ChoosePictureDialog and later used as the crop
     * source.
     */
    private String              mTempPath = "";
    /**
     * Output file of the crop step. It is passed to MyPortraitActivity as "path", so both screens
     * write the file that uploadFile sends.
     */
    private String              mCropPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        mUserInfo = getIntent().getParcelableExtra("userInfo");
        // Without a profile there is nothing to show, so the activity closes before any view is
        // bound.
        if (mUserInfo == null)
        {
            finish();
        } else
        {
            // Both paths are set before the listeners are attached, because clicks build dialogs
            // and intents from them.
            mTempPath = getExternalCacheDir().getAbsolutePath() + File.separator + "temp.jpg";
            mCropPath = getExternalCacheDir().getAbsolutePath() + File.separator + "crop.jpg";
            initView();
            initListener();
            initData();
        }
    }

    private void initView()
    {
    	tv_title_left = (TextView) findViewById(R.id.tv_title_left);
    	tv_title_content = (TextView) findViewById(R.id.tv_title_content);
    	tv_title_content.setText("我的资料");
        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mPortraitLayout = (RelativeLayout) findViewById(R.id.portrait_layout);
        mPhoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
        mQqLayout = (RelativeLayout) findViewById(R.id.qq_layout);
        mEmailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        mQqEdit = (EditText) findViewById(R.id.qq_edit);
        mEmailEdit = (EditText) findViewById(R.id.email_edit);
        mQqText = (TextView) findViewById(R.id.qq_view);
        mEmailText = (TextView) findViewById(R.id.email_view);
        mPhoneText = (TextView) findViewById(R.id.phone_view);
        mPortraitView = (ImageView) findViewById(R.id.portrait_view);
        name_view = (TextView) findViewById(R.id.name_view);
        sigin_layout = (RelativeLayout) findViewById(R.id.sign_layout);
        love_layout = (RelativeLayout) findViewById(R.id.love_layout);
        
        sign_view = (TextView) findViewById(R.id.sign_view);
        sign_edit = (EditText) findViewById(R.id.sign_edit);
        
        love_view = (TextView) findViewById(R.id.love_view);
        love_edit = (EditText) findViewById(R.id.love_edit);
       

        // A user who already has an email cannot tap the email row, and the text's compound
        // drawables are cleared.
        if (mUserInfo.getEmail() != null && !"".equals(mUserInfo.getEmail()))
        {
            mEmailLayout.setEnabled(false);
            mEmailText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void initListener()
    {
        tv_title_left.setOnClickListener(this);
        mPortraitLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mQqLayout.setOnClickListener(this);
        love_layout.setOnClickListener(this);
        sigin_layout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    private void initData()
    {
    	if(mUserInfo!=null){
    		reloadData(true);
    	}
    }

    @Override
    protected void onResume()
    {
        // The phone number is read from preferences on every resume rather than from mUserInfo, so
        // a value saved by another screen shows on return. It is passed through Utils.miXian
        // before display.
        String phone = VelnoRexPre.getPref(MyInfoActivity.this, "phonenum", "");
        phone = Utils.miXian(phone);
        mPhoneText.setText(phone);
        super.onResume();
    }

    /**
     * Copies mUserInfo into the display views. A null QQ, signature or speciality blanks the text,
     * and a present value clears the placeholder hint. The portrait reloads only on init or while
     * mHasSetImage is true; recover passes false and clears the flag only after this call.
     */
    private void reloadData(boolean isInit)
    {
        if (mUserInfo != null)
        {
            if (mUserInfo.getQq() != null)
            {
                mQqText.setText(mUserInfo.getQq());
                mQqText.setHint("");
            } else
                mQqText.setText("");
            mEmailText.setText(mUserInfo.getEmail());
            if (isInit || mHasSetImage)
            {
                String url = mUserInfo.getPhoto();
                // A null or empty address shows the bundled default image. Otherwise Glide loads a
                // centre-cropped bitmap and wraps it in a circular drawable.
                if(url != null && !url.isEmpty()){
                	Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mPortraitView){
                    	@Override
						protected void setResource(Bitmap resource) {
							// show the portrait as a circle
							RoundedBitmapDrawable circularBitmapDrawable =
		                            RoundedBitmapDrawableFactory.create(getResources(), resource);
		                    circularBitmapDrawable.setCircular(true);
		                    mPortraitView.setImageDrawable(circularBitmapDrawable);
						}
                    });
                }else{
                	mPortraitView.setImageResource(R.drawable.user_default);
                }
            }
            if (mUserInfo.getSignature() != null)
            {
                sign_view.setText(mUserInfo.getSignature());
                sign_view.setHint("");
            } else
                sign_view.setText("");
            if (mUserInfo.getSpeciality() != null)
            {
                love_view.setText(mUserInfo.getSpeciality());
                love_view.setHint("");
            } else
                love_view.setText("");
            name_view.setText(mUserInfo.getRealName());
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_title_left:
                onBackPressed();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_cancel:
                recover();
                break;
            case R.id.portrait_layout:
            	// With no photo on record, the picker opens directly. Otherwise MyPortraitActivity
            	// previews the image and returns RESULT_OK once it has cropped a replacement into
            	// mCropPath.
            	String url = mUserInfo.getPhoto();
            	if(url == null || url.isEmpty()){
            		// The dialog is created once and reused on later taps.
            		if (mChooseDialog == null)
                    {
                        mChooseDialog = new ChoosePictureDialog(this, mTempPath);
                    }
                    mChooseDialog.show();
            	}else{
            		Intent intent = new Intent(this, MyPortraitActivity.class);
            		if (mHasSetImage){
            			intent.putExtra("url", Uri.fromFile(new File(mCropPath)).toString());
            		}else{
            			intent.putExtra("url", url);
            		}
                    intent.putExtra("path", mCropPath);
                    startActivityForResult(intent, REQUEST_GET_PHOTO);
            		
            	}
                
                break;
            case R.id.qq_layout:
                showEdit(SHOW_QQ);
                break;
            case R.id.sign_layout:
                showEdit(SHOW_SIGNATURE);
                break;
            case R.id.love_layout:
                showEdit(SHOW_SPECIALITY);
                break;
            case R.id.email_layout:
                // An empty email edit leads to the add screen; any text leads to the manager
                // screen.
                if (mEmailEdit.getText().toString().equals(""))
                    gotoActivity(EmailAddActivity.class);
                else
                    gotoActivity(MTEmailManagerActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The screen closes at once only when nothing is pending. Otherwise confirming calls
        // recover, which discards the edits without leaving the screen.
        if (mShowWhich == SHOW_NONE && !mHasSetImage)
        {
            super.onBackPressed();
        } else
        {
            new CustomDialog.Builder(MyInfoActivity.this).setMessage("确认取消？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    recover();
                }
            }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    /**
     * hideEdit must run while mShowWhich still names the open row, because it uses it to find the
     * views. It copies the edit text into the TextView, then reloadData overwrites that text with
     * mUserInfo's values.
     */
    private void recover()
    {
        hideEdit();
        mShowWhich = SHOW_NONE;
        btn_layout.setVisibility(View.GONE);
        reloadData(false);
        mHasSetImage = false;
    }

    /**
     * Closes any row already open before recording the new one, so at most one row is editable at
     * a time. The row's own click listener is removed so that tapping it again does not restart
     * editing. The cursor goes to the end: for "abc", the selection is 3.
     */
    private void showEdit(int showWhich)
    {
        hideEdit();
        mShowWhich = showWhich;
        RelativeLayout layout;
        TextView textView;
        EditText editText;

        switch (showWhich)
        {
            case SHOW_QQ:
                layout = mQqLayout;
                editText = mQqEdit;
                textView = mQqText;
                break;
            case SHOW_SIGNATURE:
                layout = sigin_layout;
                editText = sign_edit;
                textView = sign_view;
                break;
            case SHOW_SPECIALITY:
            	layout = love_layout;
            	editText = love_edit;
            	textView = love_view;
            	break;
            // Any other code opens no edit field.
            default:
            	hideEdit();
                return;
        }

        layout.setOnClickListener(null);
        editText.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        String text = textView.getText().toString();
        editText.setText(text);
        editText.requestFocus();
        editText.setSelection(text.length());

        btn_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the row named by mShowWhich but leaves mShowWhich itself for the callers to reset.
     * With SHOW_NONE, it returns without touching any view. Normally the edit text is copied to
     * the TextView. In the email case, a non-empty value that fails IndentifyAuth.isEmail is
     * cleared instead, and the old text stays.
     */
    private void hideEdit()
    {
        RelativeLayout layout;
        TextView textView;
        EditText editText;
        boolean isSuccess = true;

        if (mShowWhich == SHOW_QQ)
        {
            layout = mQqLayout;
            editText = mQqEdit;
            textView = mQqText;
        } else if (mShowWhich == SHOW_EMAIL)
        {
            layout = mEmailLayout;
            editText = mEmailEdit;
            textView = mEmailText;

            if (!"".equals(Utils.vToString(mEmailEdit)) && !IndentifyAuth.isEmail(Utils.vToString(mEmailEdit)))
            {
                mEmailEdit.setText("");
                isSuccess = false;
            }
        }else if (mShowWhich == SHOW_SIGNATURE){
        	layout = sigin_layout;
        	editText = sign_edit;
        	textView = sign_view;
        }else if(mShowWhich == SHOW_SPECIALITY){
        	layout = love_layout;
            editText = love_edit;
            textView = love_view;
        }else{
        	return;
        }
        layout.setOnClickListener(this);
        editText.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        btn_layout.setVisibility(View.GONE);
        if (isSuccess)
        {
            String text = editText.getText().toString();
            textView.setText(text);
        }

    }

    /**
     * Only non-empty values are sent, so an emptied field is neither sent nor written back. On
     * success the same values are copied into mUserInfo and the editor closes.
     */
    private void uploadData(String url)
    {

        // Constant.map is shared across requests; clearing it first drops keys left by an earlier
        // call.
        Constant.map.clear();
        if (mQq != null && !mQq.isEmpty())
            Constant.map.put("qq", mQq);
        if (mSignature != null && !mSignature.isEmpty())
            Constant.map.put("signature", mSignature);
        if (mSpeciality != null && !mSpeciality.isEmpty())
        	Constant.map.put("speciality", mSpeciality);
        AccountHttpManager.getInstance().saveUserInfo(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>()
        {

            @Override
            public void onRequestFail(String msg)
            {
                dismissProgressDialog();
                CustomToast.makeText(MyInfoActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data)
            {
                dismissProgressDialog();
                CustomToast.makeText(MyInfoActivity.this, R.string.save_success);
                if (mQq != null && !mQq.isEmpty())
                    mUserInfo.setQq(mQq);
                if (mSignature != null && !mSignature.isEmpty())
                    mUserInfo.setSignature(mSignature);
                if (mSpeciality != null && !mSpeciality.isEmpty())
                    mUserInfo.setSpeciality(mSpeciality);
                hideEdit();
                mShowWhich = SHOW_NONE;
                btn_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads all three edits, including hidden ones, which keep their last text. A pending portrait
     * takes priority over field changes. If nothing differs from mUserInfo, the edits are simply
     * discarded.
     */
    private void save()
    {
        mQq = Utils.vToString(mQqEdit);
        mSignature = Utils.vToString(sign_edit);
        mSpeciality = Utils.vToString(love_edit);
        if (mHasSetImage)
        {
            // 头像更新了
            showProgressDialog();
            mHasSetImage = false;
        } else if (hasChange(mUserInfo.getQq(), mQq) || hasChange(mUserInfo.getSignature(), mSignature) || hasChange(mUserInfo.getSpeciality(), mSpeciality))
        {
            // 其它东西更新了
            uploadData(null);
        } else
        {
            // 未做任何变更
            recover();
        }
    }

    /**
     * Returns true only for a non-empty newStr that differs from originStr. For example, origin
     * "123" with new "123" gives false, and new "" gives false. A null origin with new "abc" gives
     * true.
     */
    private boolean hasChange(String originStr, String newStr)
    {
        if (newStr == null || newStr.isEmpty() || newStr.equals(originStr))
            return false;
        return true;
    }


    /**
     * Sends the crop file. On success, the string the server returns is passed on to upLoadImage,
     * which dismisses the progress dialog; on failure it is dismissed here.
     */
    private void uploadFile()
    {
        File file = new File(mCropPath);
        AccountHttpManager.getInstance().uploadFile(file,
                new BaseHttpManager.OnRequestLinstener<FileData>()
                {

                    @Override
                    public void onRequestFail(String msg)
                    {
                        dismissProgressDialog();
                        CustomToast.makeText(MyInfoActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(FileData data)
                    {
                    	String url = data.getData();
                        upLoadImage(url);
                    }
                });
    }

    /**
     * Converts 250sp to pixels for both sides. At a scaled density of 3, that gives 750 by 750.
     * Equal aspect values force a square crop. The result is written to file, so the crop's reply
     * intent is not read.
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

        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // photo taken with the camera
                case ChoosePictureDialog.REQUEST_CAMERA:
                {
                    // The camera wrote its shot to mTempPath, the path given to
                    // ChoosePictureDialog, so that file is cropped.
                    Intent intent = getCropImageIntent(new File(mCropPath), Uri.fromFile(new File(mTempPath)));
                    startActivityForResult(intent, 3);
                }
                    break;
                // photo picked from the gallery
                case ChoosePictureDialog.REQUEST_GALLERY:
                {
                    // The gallery returns the picked image's Uri in the result intent.
                    Uri uri = data.getData();
                    Intent intent = getCropImageIntent(new File(mCropPath), uri);
                    startActivityForResult(intent, 3);
                }
                    break;
                // photo cropped
                case 3:
                {
                	uploadFile();
                }
                    break;
                // MyPortraitActivity has already cropped into mCropPath, so the same upload runs.
                case REQUEST_GET_PHOTO:
                {
                	uploadFile();
                }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the uploaded address on the user's profile. On success it records the address in
     * mUserInfo and shows the local crop file rather than fetching the address, using the same
     * circular drawable.
     */
    private void upLoadImage(final String photo){

        Constant.map.clear();
        Constant.map.put("photo", photo);
        UserHttpManager.getInstance().updateUserPhoto(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>()
        {

            @Override
            public void onRequestFail(String msg)
            {
                dismissProgressDialog();
                CustomToast.makeText(MyInfoActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data)
            {
                dismissProgressDialog();
                CustomToast.makeText(MyInfoActivity.this, "上传成功");
                mUserInfo.setPhoto(photo);
                Glide.with(MyInfoActivity.this)
                .load(Uri.fromFile(new File(mCropPath)))
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(mPortraitView){
                	@Override
					protected void setResource(Bitmap resource) {
						// show the portrait as a circle
						RoundedBitmapDrawable circularBitmapDrawable =
	                            RoundedBitmapDrawableFactory.create(getResources(), resource);
	                    circularBitmapDrawable.setCircular(true);
	                    mPortraitView.setImageDrawable(circularBitmapDrawable);
					}
                });
                btn_layout.setVisibility(View.GONE);
            }
        });
    }

}
