/*
 * Base class for the app's fragments. The gotoActivity overloads start a screen from the fragment
 * and then apply the slide-in transition on the host activity. The login check, request headers
 * and payment intent reuse static helpers on BaseActivity. A single LoadingProDialog is created on
 * first use and kept in a field, so every show and dismiss call acts on that one dialog.
 */
package com.velnorex.makershelper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.mall.PayTradeOrder;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.LoadingProDialog;

import java.util.Map;

/**
 * Fragment counterpart of BaseActivity: screen navigation, login check, app headers, JNewPay and
 * the progress dialog. Activities are started from the fragment, so their results come back to
 * the fragment's onActivityResult.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null until the first showProgressDialog call creates the dialog.
     */
    private LoadingProDialog mDialog;

    /**
     * Does nothing by default, so a view that uses this fragment as its click listener does
     * nothing until a subclass overrides onClick.
     */
    @Override
    public void onClick(View v) {
    }

    public void gotoActivity(Class activity) {
        startActivity(new Intent(getActivity(), activity));
        enterAnim();
    }

    public void gotoActivity(Class activity, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtras(bundle);
        startActivity(intent);
        enterAnim();
    }

    public void gotoActivity(Class activity, int requestCode) {
        startActivityForResult(new Intent(getActivity(), activity), requestCode);
        enterAnim();
    }

    public void gotoActivity(Class activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        enterAnim();
    }

    /**
     * Runs right after startActivity so the transition applies to the screen just launched. When
     * the fragment is not attached, getActivity is null and no animation is applied.
     */
    private void enterAnim() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.overridePendingTransition(R.anim.right_in_start, R.anim.left_out_start);
        }
    }

    /**
     * 是否已登录(有 accessToken)
     */
    public boolean checkIsLogin() {
        // Only checks that a non-empty token is stored; the default "" counts as logged out. The
        // token's validity is not checked here.
        String token = VelnoRexPre.getPref(getActivity(), "accessToken", "");
        return token != null && !"".equals(token);
    }

    public Map<String, String> getHeaders() {
        // Returns the same header map that activities use, so requests from fragments carry
        // identical headers.
        return BaseActivity.appHeaders();
    }

    /**
     * 调起支付, 结果(请求码100)回到本 fragment
     */
    public void callJnewPay(PayTradeOrder data, String bank) {
        // Uses getActivity as the context, so the fragment must be attached. Subclasses read the
        // result in onActivityResult under request code 100.
        startActivityForResult(BaseActivity.jnewPayIntent(getActivity(), data, bank), 100);
    }

    /**
     * 申请运行时权限(由宿主界面申请)
     */
    public void initSuport() {
        // Requests permissions only when the host is a BaseActivity; any other host gets no
        // request.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).initSuport();
        }
    }

    public void showProgressDialog() {
        // Creates the dialog once and reuses it afterwards.
        if (mDialog == null) {
            mDialog = new LoadingProDialog(getActivity());
        }
        mDialog.show();
    }

    public void showProgressDialog(String loadingText) {
        // The loading text takes effect only if this call creates the dialog. If either overload
        // already made one, that dialog is shown again with its earlier text.
        if (mDialog == null) {
            mDialog = new LoadingProDialog(getActivity(), loadingText);
        }
        mDialog.show();
    }

    public void dismissProgressDialog() {
        // Calls dismiss only on a dialog that exists and is showing, so a call with no dialog or a
        // hidden one does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
