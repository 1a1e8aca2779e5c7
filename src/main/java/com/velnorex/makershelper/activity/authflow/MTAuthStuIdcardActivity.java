/*
 * Hub screen for student ID authentication, with three photo slots that each open
 * MTAuthPhotoShowActivity under codes 104, 105 and 106. That screen uploads and saves one photo
 * per visit. onResume reloads the AuthenticationModel for the "codeid" preference, shows a
 * thumbnail for each stored local path, and enables submit only when all three paths exist. Submit
 * just closes the screen, because each photo was saved to the database as it was uploaded.
 */
package com.velnorex.makershelper.activity.authflow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.db.MTMakerDataBaseHelper;
import com.velnorex.makershelper.entity.bean.AuthenticationModel;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MTAuthStuIdcardActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private  CircleImageView stu_idcard_correct_bitmap;
    private  CircleImageView stu_idcard_opposite_bitmap;
    private  CircleImageView stu_idcard_hand_bitmap;
    private  LinearLayout  stu_idcard_correct;
    private  LinearLayout  stu_idcard_opposite;
    private  LinearLayout  stu_idcard_hand;
    private  LinearLayout stu_user_idauth;
    private Button btn_submit;
    private List<String> pathstr=new ArrayList<String>();
    /**
     * Set true in onResume when the matching local path exists and never set back to false, so
     * submit stays enabled once all three have been seen.
     */
    private boolean isCkStuP;
    private boolean isCkStuN;
    private boolean isCkStuR;
    private AuthenticationModel mAuthenticationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_stuidcard);
        initView();
        initListener();

    }

    private void initView() {
        mBackTv= (TextView) findViewById(R.id.tv_title_left);
        mTitleTv= (TextView) findViewById(R.id.tv_title_content);
        stu_user_idauth  = (LinearLayout) findViewById(R.id.stu_user_idauth);
        stu_idcard_correct = (LinearLayout) findViewById(R.id.stu_idcard_correct);
        stu_idcard_opposite = (LinearLayout) findViewById(R.id.stu_idcard_opposite);
        stu_idcard_hand = (LinearLayout) findViewById(R.id.stu_idcard_hand);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        stu_idcard_correct_bitmap = (CircleImageView) findViewById(R.id.stu_idcard_correct_bitmap);
        stu_idcard_opposite_bitmap = (CircleImageView) findViewById(R.id.stu_idcard_opposite_bitmap);
        stu_idcard_hand_bitmap = (CircleImageView) findViewById(R.id.stu_idcard_hand_bitmap);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv.setText("学生证认证");
    }


    private void initListener() {
        mBackTv.setOnClickListener(this);
        stu_idcard_correct.setOnClickListener(this);
        stu_idcard_opposite.setOnClickListener(this);
        stu_idcard_hand.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // Disabled until onResume, which runs after onCreate and sets the real state from the
        // stored model.
        btn_submit.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets a photo just saved by MTAuthPhotoShowActivity, which
        // finishes after saving, appear as soon as this screen returns.
        mAuthenticationModel=MTMakerDataBaseHelper.getInstants().findAuthenticationByCardId(VelnoRexPre.getPref(this, "codeid", ""));
        // The photo screen stores the local path together with the server value, so a non-null
        // path marks a slot whose upload was accepted.
        if(mAuthenticationModel.getmStuInfoFrontPic()!=null){
            stu_idcard_correct_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmStuInfoFrontPic()));
            isCkStuP=true;
        }
        if(mAuthenticationModel.getmStuInfoSelfPic()!=null){
            stu_idcard_opposite_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmStuInfoSelfPic()));
            isCkStuN=true;

        }
        if(mAuthenticationModel.getmStuInfoRegistPic()!=null){
            isCkStuR=true;
            stu_idcard_hand_bitmap.setImageBitmap(Utils.decodeImg(mAuthenticationModel.getmStuInfoRegistPic()));
        }
        // All three must be present; for example, front and self photos without the registration
        // photo keep submit disabled.
        if(isCkStuR&&isCkStuN&&isCkStuP){
            btn_submit.setEnabled(true);
        }else{
            btn_submit.setEnabled(false);
        }
    }


    @Override
    public  void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.stu_idcard_correct:
                Intent stuFront_Intent=new Intent(MTAuthStuIdcardActivity.this,MTAuthPhotoShowActivity.class);
                // Code 104 makes the photo screen write mStuInfoFrontPic, which onResume reads
                // back here; 105 and 106 map to the self and registration fields the same way.
                stuFront_Intent.putExtra("authWay", 104);
                startActivity(stuFront_Intent);
                break;
            case R.id.stu_idcard_opposite:
                Intent stuMessage_Intent=new Intent(MTAuthStuIdcardActivity.this,MTAuthPhotoShowActivity.class);
                stuMessage_Intent.putExtra("authWay", 105);
                startActivity(stuMessage_Intent);
                break;
            case R.id.stu_idcard_hand:
                Intent stuRegister_Intent=new Intent(MTAuthStuIdcardActivity.this,MTAuthPhotoShowActivity.class);
                stuRegister_Intent.putExtra("authWay", 106);
                startActivity(stuRegister_Intent);
                break;
            case R.id.btn_submit:
                // Nothing is sent from here, because each photo was already saved when it was
                // uploaded.
                finish();
                break;
            default:
                break;
        }
    }
}
