/*
 * Shows the step of an authentication flow where the user adds a photo of themselves holding their
 * ID card, and then submits the whole collected record. The local AuthenticationModel is looked up
 * by the "codeid" preference. The in-hand photo is previewed from it, and submit is enabled only
 * once that photo exists. Tapping the photo area opens MTAuthPhotoShowActivity. A later
 * "reflash_img" MyEvent reloads the model and refreshes the preview and button. Submit copies the
 * model into an AuthDataModel, asks for confirmation, and sends it through MTAccountHttpManager;
 * each of the three result callbacks finishes the host activity if it is still attached.
 */
package com.velnorex.makershelper.fragment.authflow.authtakephoto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.MTAuthFlowLineActivity;
import com.velnorex.makershelper.activity.authflow.MTAuthPhotoShowActivity;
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

public class MTTakePhotoWiteTypeFragment extends BaseFragment {

    private Button btn_back;
    private Button btn_submit;
    private LinearLayout idcard_hand;

    private CircleImageView idcard_hand_bitmap;//手持身份证

    /**
     * Becomes true once the stored model has an in-hand photo; nothing here resets it to false, so
     * after that submit stays enabled and the commit flag stays "0" for this fragment instance.
     */
    private boolean isCkIdCardH;

    private AuthenticationModel mAuthenticationModel;

    /**
     * Static, so it is shared by all instances: newInstance sets it and onCreateView clears it to
     * null again.
     */
    private static MTAuthFlowLineActivity authenticationActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration must happen before a "reflash_img" event is posted, or onEventMainThread
        // will not receive it; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        authenticationActivity = null;
        View view = inflater.inflate(R.layout.fragment_wite_type_take_photo_mt, container, false);
        // The model must be loaded before initView, which reads getmCardInHandPic from it. The
        // preference key "codeid" falls back to an empty string.
        mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(VelnoRexPre.getPref(getActivity(), "codeid", ""));
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initView(View view) {
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);

        idcard_hand = (LinearLayout) view.findViewById(R.id.idcard_hand);

        idcard_hand_bitmap = (CircleImageView) view.findViewById(R.id.idcard_hand_bitmap);

        // A non-null in-hand picture both enables submit and is decoded into the circular preview.
        if (mAuthenticationModel.getmCardInHandPic() != null) {
            isCkIdCardH = true;
            idcard_hand_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardInHandPic()));
        }

        if (isCkIdCardH) {
            btn_submit.setEnabled(true);
        } else {
            btn_submit.setEnabled(false);
        }

    }

    private void initListener() {

        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        idcard_hand.setOnClickListener(this);
    }


    public static MTTakePhotoWiteTypeFragment newInstance(Context mContext) {
        MTTakePhotoWiteTypeFragment witeTypePhotoFragment = new MTTakePhotoWiteTypeFragment();
        // The cast throws ClassCastException unless the context passed in is an
        // MTAuthFlowLineActivity.
        authenticationActivity = (MTAuthFlowLineActivity) mContext;
        return witeTypePhotoFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ((MTAuthFlowLineActivity) getActivity()).setTabSelection(2);
                break;

            case R.id.btn_submit:

                final AuthDataModel mAuthDataModel = new AuthDataModel();

                mAuthDataModel.setIdCardNo(mAuthenticationModel.getmCardId());
                mAuthDataModel.setReadlName(mAuthenticationModel.getmRealName());
                // The trade password is hashed twice, as the MD5 of its MD5, before it goes into
                // the request.
                mAuthDataModel.setTradePwd(Utils.enMD5(Utils.enMD5(mAuthenticationModel.getmDealPwd())));
                mAuthDataModel.setCampus(mAuthenticationModel.getSchoolNameCode());
                mAuthDataModel.setEnterYear(mAuthenticationModel.getEnterSchoolTimeCode());
                mAuthDataModel.setDegree(mAuthenticationModel.getEductionalTypeCode());
                mAuthDataModel.setDepartment(mAuthenticationModel.getmProfessionName());
                mAuthDataModel.setMajor(mAuthenticationModel.getmDepartMentName());

                // The picture fields use the model's Net-suffixed getters, while the preview above
                // uses getmCardInHandPic.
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

                // When no in-hand photo was taken, commit stays null and null is sent as the
                // commit value.
                String commit = null;

                if (isCkIdCardH) {
                    commit = "0";
                }
                mAuthDataModel.setCommitPhoto(commit);

                // The request is only sent from the positive button; the negative button has an
                // empty handler, so the dialog just closes and the user stays on this page.
                new CustomDialogSecond.Builder(getActivity()).setTitle("提示").setMessage("请确保所填认证信息的真实性,一旦提交,将不可修改,客服会在24小时内完成审核,请耐心等待!")
                        .setTitleColor(R.color.red_d00251).setBtnColor(R.color.white).setPositiveButton("确定提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MTAccountHttpManager.getInstance().authAddauth(mAuthDataModel, new MTBaseHttpManager.OnRequestLinstener<Object>() {
                            @Override
                            public void onRequestFail(String msg) {
                                Log.e("hcc", "msg-->>>" + msg);
                                // The callback can run after the fragment has detached, when
                                // getActivity() returns null, so finish is guarded.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onRequestSuccess(Object data) {
                                Log.e("hcc", "data-->>>" + data);
                                // Only the success path clears the local "authnav_table_name"
                                // table; the fail and other-code paths finish but keep local data.
                                MTMakerDataBaseHelper.getInstants().deleteAllDataOfLocal("authnav_table_name");
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onRequestOtherDo(String code, Object data) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }).setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                break;

            case R.id.idcard_hand:
                // This fragment does not take a result from the started activity; the preview is
                // refreshed later by onEventMainThread.
                Intent cameraIntent_hand = new Intent(getActivity(), MTAuthPhotoShowActivity.class);
                cameraIntent_hand.putExtra("authWay", 103);
                startActivity(cameraIntent_hand);
                break;
        }

    }


    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so the views
     * can be updated here directly. The model is re-read by the same preference key, and the same
     * checks as initView are applied.
     */
    public void onEventMainThread(MyEvent event) {
        if ("reflash_img".equals(event.getMsg())) {
            mAuthenticationModel = MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(VelnoRexPre.getPref(getActivity(), "codeid", ""));
            if (mAuthenticationModel.getmCardInHandPic() != null) {
                isCkIdCardH = true;
                idcard_hand_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmCardInHandPic()));
            }

            if (isCkIdCardH) {
                btn_submit.setEnabled(true);
            } else {
                btn_submit.setEnabled(false);
            }
        }

    }


}
