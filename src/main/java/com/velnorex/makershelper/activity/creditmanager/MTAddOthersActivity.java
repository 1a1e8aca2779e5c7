/*
 * Lets the user attach one picture to each upload item, uploads every picked file, and then
 * submits the list of URLs the server returns. Each item's callback stores that item's views in
 * imageView, mTextView and uploadImg and opens the photo picker. onActivityResult then fills those
 * same views, so a result always lands on the item tapped last. Picked paths are kept in
 * pathStrList, and pickedPathMap records which path belongs to which item. The submit button
 * passes pathStrList to upLoadFiles, which counts parsed responses and calls bindOther once every
 * file has returned a URL.
 */
package com.velnorex.makershelper.activity.creditmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.MTAddUpLoadFileItem;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.photopicker.SelectModel;
import com.velnorex.makershelper.view.photopicker.intent.PhotoPickerIntent;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加其他资料
 */

public class MTAddOthersActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private LinearLayout mAddFileLayout, mUpLayout; //添加上传文件layout
    private Button mBindOtherBtn;
    private static final int REQUEST_CAMERA_CODE = 1000;
    /**
     * Request code passed to the picker. onActivityResult only acts on results with this code.
     */
    private static final int AUTO_IMAGE_CODE = 1001;

    /**
     * These hold the views of the item whose picker was opened last. Each tap overwrites them, and
     * onActivityResult reads them.
     */
    private ImageView imageView, uploadImg;
    private TextView mTextView;
    private ImageView mUpLoadFileImg;
    private RelativeLayout mUpLoadFileLayout;

    Bitmap bitmap;
    /**
     * Each successful pick appends one path in pick order. Picking again for the same item
     * replaces that item's earlier path.
     */
    private ArrayList<String> pathStrList = new ArrayList<String>();
    /**
     * Keyed by each item's background ImageView. The previous value that put returns tells
     * onActivityResult which old path to drop.
     */
    private Map<ImageView, String> pickedPathMap = new HashMap<ImageView, String>();
    /**
     * Reset on each submit and filled with one server URL per parsed response, in the order the
     * responses are handled.
     */
    private ArrayList<String> urlStrList = new ArrayList<String>();
    /**
     * This counts upload responses parsed in this activity and is reset on each submit.
     */
    private int count; //计算上传文件的数量
    /**
     * Holds the last selection returned by the picker, and only its first entry is used.
     */
    ArrayList<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_add_other_layout);
        initView();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText(R.string.add_other_info_tv);
        mBindOtherBtn = (Button) findViewById(R.id.bind_other);
        mAddFileLayout = (LinearLayout) findViewById(R.id.add_file_layout);
        mUpLayout = (LinearLayout) findViewById(R.id.up_layout);
        // One item is added at start-up, and each tap on add_file_layout appends another item with
        // the same callback.
        MTAddUpLoadFileItem mtAddUpLoadFileItem = new MTAddUpLoadFileItem(this, new MTAddUpLoadFileItem.AddUpLoadListener() {
            @Override
            public void setAddUpLoadListener(ImageView mUpLoadBg, ImageView mUpoadFileImg, TextView textView) {
                imageView = mUpLoadBg;
                mTextView = textView;
                uploadImg = mUpoadFileImg;
                gotoChosePic(AUTO_IMAGE_CODE);
            }
        });
        mUpLayout.addView(mtAddUpLoadFileItem);
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mBindOtherBtn.setOnClickListener(this);
        mAddFileLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_title_left:
                finish();
                break;

            case R.id.add_file_layout:
                MTAddUpLoadFileItem mtAddUpLoadFileItem = new MTAddUpLoadFileItem(this, new MTAddUpLoadFileItem.AddUpLoadListener() {
                    @Override
                    public void setAddUpLoadListener(ImageView mUpLoadBg, ImageView mUpoadFileImg, TextView textView) {
                        imageView = mUpLoadBg;
                        mTextView = textView;
                        uploadImg = mUpoadFileImg;
                        gotoChosePic(AUTO_IMAGE_CODE);
                    }
                });
                mUpLayout.addView(mtAddUpLoadFileItem);
                break;

            case R.id.bind_other:
                // pathStrList is passed directly, so upLoadFiles sees the current picks. With no
                // picks the loop is empty and nothing is uploaded or submitted.
                upLoadFiles(pathStrList);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AUTO_IMAGE_CODE:
                    list = data.getStringArrayListExtra("select_result");
                    // The picker is capped at one photo, so index 0 holds the only selection used
                    // here.
                    bitmap = Utils.decodeImg(list.get(0));
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setVisibility(View.VISIBLE);
                    mTextView.setText("重新上传");
                    uploadImg.setImageResource(R.drawable.upload_credit_gray_icon);
                    // put returns the item's earlier path or null, and removing it keeps one path
                    // per item. Example: A picks a and B picks b, giving [a, b]. When A repicks c,
                    // put returns a, a is removed and c is added, giving [b, c].
                    pathStrList.remove(pickedPathMap.put(imageView, list.get(0)));
                    pathStrList.add(list.get(0));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The parameter is the request code handed back to onActivityResult, which reads the
     * "select_result" list and uses its first entry.
     */
    public void gotoChosePic(int count) {
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true); // 是否显示拍照
        intent.setMaxTotal(1); // 最多选择照片数量
        startActivityForResult(intent, count);
    }


    //已上传文件计数加一
    public int setCount() {
        // Post-increment returns the old value. The caller ignores the return and relies only on
        // the field having grown by one.
        return count++;
    }

    /*
    上传文件
     */
    public void upLoadFiles(final List<String> photoUrls) {
        // Both are reset before the loop, so a second submit counts from zero and sends only the
        // URLs from this round.
        count = 0;
        urlStrList.clear();
        for (String urlStr : photoUrls) {

            final File file = new File(urlStr);
            HttpRequest.doPostuploadMethod(mContext, HttpRequest.uploadImgUrl, file, new HttpRequest.HttpOnReponse() {
                @Override
                public void onReposeData(String result) {
                    try {
                        JSONObject mJson = new JSONObject(result);
                        // A response without data gets a toast but is not counted, so this round's
                        // count stays below the total and bindOther is not called.
                        if (mJson.isNull("data")) {
                            CustomToast.makeText(MTAddOthersActivity.this, "上传失败");
                            return;
                        }
                        urlStrList.add(mJson.optString("data"));
                        setCount();
                        // Example: with 3 picked files, the third counted response makes count 3,
                        // which equals size 3, and all three URLs are sent as one JSON array.
                        if (count == photoUrls.size()) {
                            Gson gson = new Gson();
                            bindOther(gson.toJson(urlStrList));
                        }

                    } catch (Exception e) {
                        // A response that cannot be parsed is also left uncounted, so the
                        // submission does not happen for this round.
                        CustomToast.makeText(MTAddOthersActivity.this, "上传失败");
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            Log.e("hcc", "Error-->>" + e1);
                        }
                    }
                }

                @Override
                public void onReposeFail(String message) {
                    // A failed upload only shows a toast and is not counted, so bindOther is
                    // skipped until the user submits again.
                    CustomToast.makeText(BaseActivity.mContext, message);
                }
            });
        }
    }

    /*
    提交其他资料urls
     */
    public void bindOther(String urlStr) {
        // Cleared first because Constant.map is shared with other screens. The only key sent is
        // "urls", which holds the JSON array built in upLoadFiles.
        Constant.map.clear();
        Constant.map.put("urls", urlStr);
        UserHttpManager.getInstance().bindOthers(Constant.map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTAddOthersActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(MTAddOthersActivity.this, "绑定成功");
                finish();
            }
        });
    }
}
