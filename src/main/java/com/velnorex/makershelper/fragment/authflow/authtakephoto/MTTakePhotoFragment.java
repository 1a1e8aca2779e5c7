/*
 * Shows an authentication screen where the user photographs identity-card and student documents
 * and submits them for review. Picture state comes from a database record keyed by the "codeid"
 * preference. That record is read on create and again on each "reflash_img" EventBus event, and it
 * drives both the thumbnails and a set of boolean flags. Tapping a picture slot opens a photo
 * screen. A camera result adds to a weighted score, and either the flags or the score can enable
 * the submit button. Submitting copies the record into an AuthDataModel, builds a list of which
 * picture groups are present, and sends it after the user confirms a dialog.
 */
package com.velnorex.makershelper.fragment.authflow.authtakephoto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthNavActivity;
import com.velnorex.makershelper.activity.MTAuthFlowLineActivity;
import com.velnorex.makershelper.activity.authflow.MTAuthPhotoShowActivity;
import com.velnorex.makershelper.activity.authflow.MTAuthStuIdcardActivity;
import com.velnorex.makershelper.application.HelperApplication;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.AuthDataModel;
import com.velnorex.makershelper.entity.MyEvent;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.MTAccountHttpManager;
import com.velnorex.makershelper.http.MTBaseHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CircleImageView;
import com.velnorex.makershelper.widget.CustomDialogSecond;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：拍照
 *
 */
public class MTTakePhotoFragment extends BaseFragment {

    private Button btn_back, btn_submit;
    /**
     * Tab布局
     */
    private RadioGroup tab_group;
    private RadioButton tab_idcard, tab_stucard;
    private LinearLayout idcard_correct, idcard_opposite, idcard_hand, stu_idcard, stu_edugov, stu_stugov, stu_schcard, stu_stunotice;
    private ImageView idcard_correct_bitmap;
    private CircleImageView idcard_opposite_bitmap, idcard_hand_bitmap, stu_idcard_bitmap, stu_edugov_bitmap, stu_stugov_bitmap, stu_schcard_bitmap, stu_stunotice_bitmap;
    /**
     * Sum of core1 to core8, recomputed in onActivityResult after each successful result.
     */
    private int sumTags = 0;
    // 各项拍照得分，总分达到31才可提交
    private int core1, core2, core3, core4, core5, core6, core7, core8;
    /**
     * 身份认证和学生身份认证的线性布局
     */
    private LinearLayout user_idauth, user_stuidauth;

    /**
     * Request code for the system camera launched by openCamera; onActivityResult matches it to
     * place the picture by tags.
     */
    private static final int REQUEST_IMG_CAMERA = 101;
    /**
     * Request code whose result carries the student-card image path in the "stuimg" extra and
     * scores core4.
     */
    private static final int REQUEST_STUIDCARD_IMG_CAMERA = 103;
    /**
     * Holds at most one path, the file the camera was told to write; openCamera clears it before
     * adding and onActivityResult reads index 0.
     */
    private List<String> pathstr = new ArrayList<>();
    /**
     * Appended to the app storage directory from getSDCardDir to form the folder for camera files.
     */
    private static final String SAVE_PHOTO_PATH = "/makershelper.data/";
    private static final String TAG = "MTTakePhotoFragment";
    private AuthenticationModel mAuthenticationModel;
    /**
     * Static, so it is shared by every instance. It records which slot was tapped last (1 to 8, 4
     * is never set here) so onActivityResult knows which view and score to update.
     */
    private static int tags;
    /**
     * Static host reference used by the back button. It is set both in newInstance and
     * onCreateView and cleared in onDestroy only when it still points at this fragment's activity.
     */
    public static MTAuthFlowLineActivity authenticationActivity;
    /**
     * 各种图片
     */
    private boolean isCkIdCardP, isCkIdCardN, isCkIdCardH;
    /**
     * Student-side flags become true only when both the local picture and its network value in the
     * record are non-null, unlike the identity-card flags, which need only the local picture.
     */
    private boolean isCkStuP, isCkStuN, isCkStuReg;
    private boolean isCkEduAdmin, isCkOffer, isCkChsi, isCkSmartCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; onEventMainThread is the handler this
        // registration enables.
        EventBus.getDefault().register(this);
        // The cast requires the host to be an MTAuthFlowLineActivity.
        authenticationActivity = (MTAuthFlowLineActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_take_photo_mt, container, false);
        // initView dereferences this record immediately, so it must be loaded before initView
        // runs.
        mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(VelnoRexPre.getPref(getActivity(), "codeid", ""));
        // Views must be found before initListener attaches listeners to them.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only clears the static reference if it still belongs to this fragment's activity, so a
        // newer screen that already replaced it keeps its value.
        if (authenticationActivity == getActivity()) {
            authenticationActivity = null;
        }
    }

    /**
     * Stores the context as the static host activity. The context must be an
     * MTAuthFlowLineActivity or the cast fails.
     */
    public static MTTakePhotoFragment newInstance(Context mContext) {
        MTTakePhotoFragment schoolRollFragment = new MTTakePhotoFragment();
        authenticationActivity = (MTAuthFlowLineActivity) mContext;
        return schoolRollFragment;
    }

    private void initView(View view) {
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        // tab_group 是 RadioGroup组件
        tab_group = (RadioGroup) view.findViewById(R.id.tab_group);
        tab_idcard = (RadioButton) view.findViewById(R.id.tab_idcard);
        tab_stucard = (RadioButton) view.findViewById(R.id.tab_stucard);

        // 身份证
        idcard_correct = (LinearLayout) view.findViewById(R.id.idcard_correct);
        idcard_opposite = (LinearLayout) view.findViewById(R.id.idcard_opposite);
        idcard_hand = (LinearLayout) view.findViewById(R.id.idcard_hand);

        // 学生证
        stu_idcard = (LinearLayout) view.findViewById(R.id.stu_idcard);

        stu_edugov = (LinearLayout) view.findViewById(R.id.stu_edugov);
        stu_stugov = (LinearLayout) view.findViewById(R.id.stu_stugov);
        stu_schcard = (LinearLayout) view.findViewById(R.id.stu_schcard);
        stu_stunotice = (LinearLayout) view.findViewById(R.id.stu_stunotice);

        //拍照成功的图片显示
        idcard_correct_bitmap = (ImageView) view.findViewById(R.id.idcard_correct_bitmap);
        idcard_opposite_bitmap = (CircleImageView) view.findViewById(R.id.idcard_opposite_bitmap);
        idcard_hand_bitmap = (CircleImageView) view.findViewById(R.id.idcard_hand_bitmap);
        stu_idcard_bitmap = (CircleImageView) view.findViewById(R.id.stu_idcard_bitmap);

        stu_edugov_bitmap = (CircleImageView) view.findViewById(R.id.stu_edugov_bitmap);
        stu_stugov_bitmap = (CircleImageView) view.findViewById(R.id.stu_stugov_bitmap);
        stu_schcard_bitmap = (CircleImageView) view.findViewById(R.id.stu_schcard_bitmap);
        stu_stunotice_bitmap = (CircleImageView) view.findViewById(R.id.stu_stunotice_bitmap);

        user_idauth = (LinearLayout) view.findViewById(R.id.user_idauth);
        user_stuidauth = (LinearLayout) view.findViewById(R.id.user_stuidauth);


        // 判断按钮可点击:认证
        btn_submit.setEnabled(false);
        // Identity-card slots count as done when the local picture is non-null; the thumbnail is
        // decoded through Utils.decodeImg rather than this class's decodeImg.
        if (mAuthenticationModel.getmCardFrontPic() != null) {
            isCkIdCardP = true;
            idcard_correct_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardFrontPic()));
        }
        if (mAuthenticationModel.getmCardBackPic() != null) {
            isCkIdCardN = true;
            idcard_opposite_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardBackPic()));
        }
        if (mAuthenticationModel.getmCardInHandPic() != null) {
            isCkIdCardH = true;
            idcard_hand_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardInHandPic()));
        }
        // Student slots need both the local picture and its network value before the flag is set
        // and the thumbnail shown.
        if (mAuthenticationModel.getmStuInfoFrontPic() != null && mAuthenticationModel.getStuInfoFrontPicNet() != null) {
            isCkStuP = true;
            stu_idcard_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmStuInfoFrontPic()));
        }
        if (mAuthenticationModel.getmStuInfoSelfPic() != null && mAuthenticationModel.getStuInfoSelfPicNet() != null) {
            // The self picture and registration flags are set without showing any thumbnail.
            isCkStuN = true;
        }
        if (mAuthenticationModel.getmStuInfoRegistPic() != null && mAuthenticationModel.getStuInfoRegistPicNet() != null) {
            isCkStuReg = true;
        }
        if (mAuthenticationModel.getStuEdugovPic() != null && mAuthenticationModel.getStuEdugovPicNet() != null) {
            isCkEduAdmin = true;
            stu_edugov_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuEdugovPic()));
        }
        if (mAuthenticationModel.getStuStugovPic() != null && mAuthenticationModel.getStuStugovPicNet() != null) {
            isCkChsi = true;
            stu_stugov_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuStugovPic()));
        }
        if (mAuthenticationModel.getStuSchcardPic() != null && mAuthenticationModel.getStuSchcardPicNet() != null) {
            isCkSmartCard = true;
            stu_schcard_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuSchcardPic()));
        }
        if (mAuthenticationModel.getStuStunoticePpic() != null && mAuthenticationModel.getStuStunoticePpicNet() != null) {
            isCkOffer = true;
            stu_stunotice_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuStunoticePpic()));
        }

        // Submit needs all three identity-card pictures plus at least one student item. For
        // example, front, back and in-hand plus only the CHSI picture enables it. When the
        // identity card is complete but no student item is, neither branch runs and the button
        // keeps its earlier state.
        if (isCkIdCardP && isCkIdCardN && isCkIdCardH) {
            if (isCkStuP || isCkStuN || isCkStuReg || isCkEduAdmin || isCkChsi || isCkSmartCard || isCkOffer) {
                btn_submit.setEnabled(true);
            }
        } else {
            btn_submit.setEnabled(false);
        }
    }

    private void initListener() {
        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // RadioGroup改变时的事件监听
        tab_group.setOnCheckedChangeListener(new RadioListener());

        // All click handling goes through onClick, dispatched on the view id.
        user_idauth.setOnClickListener(this);
        user_stuidauth.setOnClickListener(this);

        idcard_correct.setOnClickListener(this);
        idcard_opposite.setOnClickListener(this);
        idcard_hand.setOnClickListener(this);

        stu_idcard.setOnClickListener(this);

        stu_edugov.setOnClickListener(this);
        stu_stugov.setOnClickListener(this);
        stu_schcard.setOnClickListener(this);
        stu_stunotice.setOnClickListener(this);

        /**
         * 默认显示TabItem
         */
        tab_idcard.setChecked(true);

    }

    /**
     * 调用系统照相机
     */
    private void openCamera() {
        // Only launches if storage is present and some app can handle the capture intent;
        // otherwise it returns without feedback.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Utils.isHasSDCard() && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            String imgPath = getSDCardDir() + SAVE_PHOTO_PATH;
            // The file is named by the current time in milliseconds, so each capture gets a new
            // file name.
            File file = new File(imgPath, System.currentTimeMillis() + ".jpg");
            isExist(file);
            // Clearing first keeps the single expected path at index 0 for onActivityResult.
            pathstr.clear();
            pathstr.add(file.getPath());
            Log.i(TAG, "文件存放目录2: " + pathstr.get(0));
            Uri uri = Uri.fromFile(file);
            // With EXTRA_OUTPUT the camera writes the full image to this file, and
            // onActivityResult decodes it from the stored path rather than from the returned
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_IMG_CAMERA);
        }
    }

    /**
     * 返回存储目录
     *
     * @return path
     */
    private String getSDCardDir() {
        // Returns an empty string when no card is present; openCamera checks for a card before
        // calling this.
        String sdPath = "";
        if (Utils.isHasSDCard()) {
            sdPath = Utils.getSubOfRootDir(getActivity(), "");
            Log.i(TAG, "应用存储目录: " + sdPath);
        }
        return sdPath;
    }

    /**
     * 目录是否存在,不存在则创建
     *
     * @param file 文件对象
     */
    private void isExist(File file) {
        Log.i(TAG, "文件存放目录: " + file.getParentFile());
        // mkdirs creates every missing parent; its boolean result is not checked.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * @param pathStr 传入图片路径
     * @return Bitmap
     */
    private Bitmap decodeImg(String pathStr) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathStr, options);
        int height = options.outHeight;
        int width = options.outWidth;
        options.inJustDecodeBounds = false;
        int reqHeight, reqWidth;
        reqHeight = 800;
        reqWidth = 480;

        int inSampleSize = 1;
        // The sample size is the smaller of the rounded height and width ratios against 800 by
        // 480. For a 1600 high by 1200 wide image, heightRatio is round(2.0)=2 and widthRatio is
        // round(2.5)=3, so inSampleSize is 2 and the decode is 800 by 600. Images within bounds
        // keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory for the thumbnail.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(pathStr, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity reActivity = getActivity();
        // Cancelled or failed results are ignored entirely, leaving scores and the button
        // unchanged.
        if (resultCode == reActivity.RESULT_OK) {
            if (requestCode == REQUEST_IMG_CAMERA) {
                Bitmap bitmap = null;
                // Uses the path saved by openCamera; the tags value decides which view and score
                // receive it.
                if (pathstr != null && pathstr.size() > 0) {
                    bitmap = decodeImg(pathstr.get(0));
                    switch (tags) {
                        case 1:
                            idcard_correct_bitmap.setImageBitmap(bitmap);
                            // Each identity-card picture scores 10 and each student item 1. Values
                            // are assigned, not added, so retaking the same slot does not raise
                            // the total.
                            core1 = 10;
                            break;
                        case 2:
                            idcard_opposite_bitmap.setImageBitmap(bitmap);
                            core2 = 10;
                            break;
                        case 3:
                            idcard_hand_bitmap.setImageBitmap(bitmap);
                            core3 = 10;
                            break;
                        case 5:
                            stu_edugov_bitmap.setImageBitmap(bitmap);
                            core5 = 1;
                            break;
                        case 6:
                            stu_stugov_bitmap.setImageBitmap(bitmap);
                            core6 = 1;
                            break;
                        case 7:
                            stu_schcard_bitmap.setImageBitmap(bitmap);
                            core7 = 1;
                            break;
                        case 8:
                            stu_stunotice_bitmap.setImageBitmap(bitmap);
                            core8 = 1;
                            break;
                        default:
                            break;
                    }
                }
            } else if (requestCode == REQUEST_STUIDCARD_IMG_CAMERA) {
                // The image path comes back in the "stuimg" extra of the result; data and its
                // extras are read without null checks.
                core4 = 1;
                Bundle bundle = data.getExtras();
                String stuimg = bundle.getString("stuimg");
                Bitmap bitmap = decodeImg(stuimg);
                stu_idcard_bitmap.setImageBitmap(bitmap);
            }
            // 31 is reachable only with all three identity-card scores: 10+10+10+1 = 31 enables
            // submit. Two cards plus all five student items give 10+10+5 = 25, which keeps it
            // disabled.
            sumTags = core1 + core2 + core3 + core4 + core5 + core6 + core7 + core8;
            Log.i(TAG, "总分: " + sumTags);
            // This score check and the flag checks in initView and onEventMainThread each set the
            // button, so whichever ran last decides its state.
            if (31 <= sumTags) {
                btn_submit.setEnabled(true);
            } else {
                btn_submit.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                /**
                 * 认证数据
                 */
                final AuthDataModel mAuthDataModel = new AuthDataModel();
                // Every field is copied from the locally stored record; the picture fields use the
                // network values.
                mAuthDataModel.setIdCardNo(mAuthenticationModel.getmCardId());
                mAuthDataModel.setReadlName(mAuthenticationModel.getmRealName());
                // The stored deal password is passed through Utils.enMD5 twice before sending.
                mAuthDataModel.setTradePwd(Utils.enMD5(Utils.enMD5(mAuthenticationModel.getmDealPwd())));
                mAuthDataModel.setCampus(mAuthenticationModel.getSchoolNameCode());
                mAuthDataModel.setEnterYear(mAuthenticationModel.getEnterSchoolTimeCode());
                mAuthDataModel.setDegree(mAuthenticationModel.getEductionalTypeCode());
                mAuthDataModel.setDepartment(mAuthenticationModel.getmProfessionName());
                mAuthDataModel.setMajor(mAuthenticationModel.getmDepartMentName());
                mAuthDataModel.setIdCardP(mAuthenticationModel.getCardFrontPicNet());
                mAuthDataModel.setIdCardN(mAuthenticationModel.getCardBackPicNet());
                mAuthDataModel.setIdCardH(mAuthenticationModel.getCardInHandPicNet());
                mAuthDataModel.setStuP(mAuthenticationModel.getStuInfoFrontPicNet());
                mAuthDataModel.setStuN(mAuthenticationModel.getStuInfoSelfPicNet());
                mAuthDataModel.setStuReg(mAuthenticationModel.getStuInfoRegistPicNet());
                mAuthDataModel.setChsi(mAuthenticationModel.getStuStugovPicNet());
                mAuthDataModel.setEduAdmin(mAuthenticationModel.getStuEdugovPicNet());
                mAuthDataModel.setSmartCard(mAuthenticationModel.getStuSchcardPicNet());
                mAuthDataModel.setOffer(mAuthenticationModel.getStuStunoticePpicNet());
                // Lists present picture groups as comma-separated codes. "0" is the identity card,
                // "1" is all three student-card pictures together, and 2 to 5 are CHSI, education
                // admin, smart card and offer. For example, a complete identity card plus CHSI and
                // offer gives "0,2,5". Without all three identity-card pictures the value stays
                // null.
                String commit = null;
                if (isCkIdCardH && isCkIdCardP && isCkIdCardN) {
                    commit = "0";
                    if (isCkStuN && isCkStuP && isCkStuReg) {
                        String tmp = ",1";
                        commit = commit + tmp;
                    }
                    if (isCkChsi) {
                        String tmp = ",2";
                        commit = commit + tmp;
                    }
                    if (isCkEduAdmin) {
                        String tmp = ",3";
                        commit = commit + tmp;
                    }
                    if (isCkSmartCard) {
                        String tmp = ",4";
                        commit = commit + tmp;
                    }
                    if (isCkOffer) {
                        String tmp = ",5";
                        commit = commit + tmp;
                    }
                }
                mAuthDataModel.setCommitPhoto(commit);
                // Nothing is sent until the user taps the positive button; the negative button
                // only closes the dialog.
                new CustomDialogSecond.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("请确保所填认证信息的真实性,一旦提交,将不可修改,客服会在24小时内完成审核,请耐心等待!")
                        .setTitleColor(R.color.red_d00251)
                        .setBtnColor(R.color.white)
                        .setPositiveButton("确定提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback may arrive after the fragment has left its
                                // activity, so each branch checks getActivity for null before
                                // finishing.
                                MTAccountHttpManager.getInstance().authAddauth(mAuthDataModel, new MTBaseHttpManager.OnRequestLinstener<Object>() {
                                    @Override
                                    public void onRequestSuccess(Object data) {
                                        Log.e("hcc", "data-->>>" + data);
                                        // After a successful submit the local table is cleared,
                                        // then the host and the AuthNavActivity screen are both
                                        // closed.
                                        MTMakerDataBaseHelper.getInstants().deleteAllDataOfLocal("authnav_table_name");
                                        Activity hostActivity = getActivity();
                                        if (hostActivity != null) {
                                            hostActivity.finish();
                                        }
                                        HelperApplication.finishSingleActivityByClass(AuthNavActivity.class);
                                    }

                                    @Override
                                    public void onRequestFail(String msg) {
                                        Log.e("hcc", "msg-->>>" + msg);
                                        Activity hostActivity = getActivity();
                                        if (hostActivity != null) {
                                            hostActivity.finish();
                                        }
                                    }

                                    @Override
                                    public void onRequestOtherDo(String requestFlag, Object data) {

                                    }
                                });
                            }
                        })
                        .setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();

                break;
            case R.id.btn_back:
                // Saves the record's current step under the "a123e" preference, then asks the host
                // to select tab 0 and then tab 2, in that order.
                int authStep = mAuthenticationModel.getmCurrentStep();
                VelnoRexPre.setPref(getActivity(), "a123e", authStep);
                authenticationActivity.setTabSelection(0);
                authenticationActivity.setTabSelection(2);
                break;
            case R.id.idcard_correct:
                // Each picture slot sets tags and opens MTAuthPhotoShowActivity with its own
                // authWay code. It uses startActivity, so no result for this launch reaches
                // onActivityResult.
                tags = 1;
                Intent cameraIntent = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                cameraIntent.putExtra("authWay", 101);
                startActivity(cameraIntent);
                break;
            case R.id.idcard_opposite:
                tags = 2;
                Intent cameraIntent_opposite = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                cameraIntent_opposite.putExtra("authWay", 102);
                startActivity(cameraIntent_opposite);
                break;
            case R.id.idcard_hand:
                tags = 3;
                Intent cameraIntent_hand = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                cameraIntent_hand.putExtra("authWay", 103);
                startActivity(cameraIntent_hand);
                break;

            case R.id.stu_idcard:
                // The student ID card uses its own activity and sets no tags value.
                Intent intent = new Intent(getContext(), MTAuthStuIdcardActivity.class);
                startActivity(intent);
                break;
            case R.id.stu_edugov:
                tags = 5;
                Intent eduGov_Intent = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                eduGov_Intent.putExtra("authWay", 107);
                startActivity(eduGov_Intent);
                break;
            case R.id.stu_stugov:
                tags = 6;
                Intent stuGov_Intent = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                stuGov_Intent.putExtra("authWay", 108);
                startActivity(stuGov_Intent);
                break;
            case R.id.stu_schcard:
                tags = 7;
                Intent schCard_Intent = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                schCard_Intent.putExtra("authWay", 109);
                startActivity(schCard_Intent);
                break;
            case R.id.stu_stunotice:
                tags = 8;
                Intent stunoTice_Intent = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                stunoTice_Intent.putExtra("authWay", 110);
                startActivity(stunoTice_Intent);
                break;
        }
    }


    /**
     * radioGroup监听radioButton事件
     */
    class RadioListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The same drawable is drawn under the selected tab and removed from the other.
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.line_navigation);

            //如果当前是身份证,
            if (checkedId == tab_idcard.getId()) {
                tab_idcard.setTextColor(getResources().getColor(R.color.theme2_blue));
                tab_stucard.setTextColor(getResources().getColor(R.color.six_color_6));

                tab_idcard.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                tab_stucard.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                user_stuidauth.setVisibility(View.GONE);
                user_idauth.setVisibility(View.VISIBLE);


            } else if (checkedId == tab_stucard.getId()) {
                tab_idcard.setTextColor(getResources().getColor(R.color.six_color_6));
                tab_stucard.setTextColor(getResources().getColor(R.color.theme2_blue));

                tab_idcard.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tab_stucard.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                user_idauth.setVisibility(View.GONE);
                user_stuidauth.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * EventBus of this package calls onEventMainThread on the main thread, so views can be updated
     * directly. Only the "reflash_img" message is acted on.
     */
    public void onEventMainThread(MyEvent event) {
        if ("reflash_img".equals(event.getMsg())) {
            // Rereads the record so pictures saved by other screens are picked up, then repeats
            // the flag and thumbnail logic from initView.
            mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(VelnoRexPre.getPref(getActivity(), "codeid", ""));
            // 判断按钮可点击:认证
            if (mAuthenticationModel.getmCardFrontPic() != null) {
                isCkIdCardP = true;
                idcard_correct_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardFrontPic()));
            }
            if (mAuthenticationModel.getmCardBackPic() != null) {
                isCkIdCardN = true;
                idcard_opposite_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardBackPic()));
            }
            if (mAuthenticationModel.getmCardInHandPic() != null) {
                isCkIdCardH = true;
                idcard_hand_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardInHandPic()));
            }
            if (mAuthenticationModel.getmStuInfoFrontPic() != null && mAuthenticationModel.getStuInfoFrontPicNet() != null) {
                isCkStuP = true;
                stu_idcard_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmStuInfoFrontPic()));
            }
            if (mAuthenticationModel.getmStuInfoSelfPic() != null && mAuthenticationModel.getStuInfoSelfPicNet() != null) {
                isCkStuN = true;
            }
            if (mAuthenticationModel.getmStuInfoRegistPic() != null && mAuthenticationModel.getStuInfoRegistPicNet() != null) {
                isCkStuReg = true;
            }
            if (mAuthenticationModel.getStuEdugovPic() != null && mAuthenticationModel.getStuEdugovPicNet() != null) {
                isCkEduAdmin = true;
                stu_edugov_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuEdugovPic()));
            }
            if (mAuthenticationModel.getStuStugovPic() != null && mAuthenticationModel.getStuStugovPicNet() != null) {
                isCkChsi = true;
                stu_stugov_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuStugovPic()));
            }
            if (mAuthenticationModel.getStuSchcardPic() != null && mAuthenticationModel.getStuSchcardPicNet() != null) {
                isCkSmartCard = true;
                stu_schcard_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuSchcardPic()));
            }
            if (mAuthenticationModel.getStuStunoticePpic() != null && mAuthenticationModel.getStuStunoticePpicNet() != null) {
                isCkOffer = true;
                stu_stunotice_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getStuStunoticePpic()));
            }

            // Same rule as initView: all three identity-card pictures plus any student item enable
            // submit. The incomplete-student case leaves the button unchanged.
            if (isCkIdCardP && isCkIdCardN && isCkIdCardH) {
                if (isCkStuP || isCkStuN || isCkStuReg || isCkEduAdmin || isCkChsi || isCkSmartCard || isCkOffer) {
                    btn_submit.setEnabled(true);
                }
            } else {
                btn_submit.setEnabled(false);
            }
        }
    }
}
