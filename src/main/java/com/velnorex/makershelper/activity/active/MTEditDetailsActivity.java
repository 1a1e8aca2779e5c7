/*
 * Lets the user edit a text and up to six images, then hands both back to the calling screen as a
 * result. Text and already-saved image addresses arrive as intent extras and are shown with
 * Picasso. A new image comes from a gallery pick that passes a 6 MB check and is then cropped into
 * a file, whose path travels from clipPhoto to the crop result through pathstr. actionSum counts
 * the images on screen and gates further picks. On "完成", each new local file is uploaded in its
 * own request, and the result is set and the screen closed only after every reply has returned an
 * address; with no new files the result is set at once.
 */
package com.velnorex.makershelper.activity.active;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.mview.MTAddImageView;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.FileSizeUtil;
import com.velnorex.makershelper.widget.CustomToast;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 详情编辑
 */
public class MTEditDetailsActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a gallery pick
     * from a finished crop.
     */
    private static final int PHOTO_SUCCESS = 1;
    private static final int CUT_OK = 2103;

    private TextView mBackTv, mTitleTv, mRightTv;

    private EditText mTextEditText;

    private LinearLayout mSelectImgLayout;

    private LinearLayout mImageLayout;

    /**
     * Initial text from the "txtStr" extra, shown in the editor.
     */
    private String txtStr;

    /**
     * Server addresses returned by uploads. The list is cleared at the start of each upload round
     * and, once the round is complete, prefixed with getPathList to form the "photoUrl" result.
     */
    private ArrayList<String> urlStrList = new ArrayList<>();

    /**
     * Paths of cropped files added on this screen that still need uploading. A deleted image's
     * path is removed, so it is not uploaded.
     */
    private ArrayList<String> localPathList = new ArrayList<>();

    /**
     * Images passed in under "urlStrList". Entries are pruned when the user deletes one, and the
     * rest are returned ahead of any new upload addresses. The list is null when the extra is
     * missing; initView and the upload callback check for that.
     */
    private ArrayList<String> getPathList = new ArrayList<>();

    private HashMap<String, View> urlAndViewMap = new HashMap<>();

    /**
     * Number of upload replies accepted in the current round. It is compared with the number of
     * files to decide when all uploads are done.
     */
    private int count;

    /**
     * Number of images currently shown, old and new. A pick is allowed only while this is below 6,
     * and every delete callback lowers it by one.
     */
    private int actionSum;

    /**
     * Holds one entry, the crop output path set by clipPhoto. The CUT_OK branch reads it back
     * because the crop activity writes to that file rather than returning the image.
     */
    private List<String> pathstr = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_details);
        //如果想在主线程做网络操作需要加下面两句 否则会报NetworkOnMainThreadException
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Either extra may be absent; setText treats a null text as empty.
        txtStr = this.getIntent().getStringExtra("txtStr");
        getPathList = this.getIntent().getStringArrayListExtra("urlStrList");
        initView();
        initListener();
    }

    /**
     * 初始话界面控件
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("详情编辑");
        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("完成");
        mTextEditText = (EditText) findViewById(R.id.edit_text);
        mTextEditText.setText(txtStr);
        mSelectImgLayout = (LinearLayout) findViewById(R.id.select_img_layout);
        mImageLayout = (LinearLayout) findViewById(R.id.image_layout);
        if (getPathList != null && getPathList.size() > 0) {
            Log.e("hcc", "localPathList--->>" + getPathList.size());
            for (int i = 0; i < getPathList.size(); i++) {
                Log.e("hcc", "localPathList--->>" + getPathList.get(i));
                // Set to the same total on every pass, so after the loop actionSum equals the
                // number of images passed in.
                actionSum = getPathList.size();
                MTAddImageView mtAddImageView = new MTAddImageView(this, getPathList.get(i), new MTAddImageView.AddUpLoadListener() {
                    @Override
                    public void setAddUpLoadListener(final MTAddImageView mtAddImageView, final String filePath, ImageView image, final ImageView cancle_img) {
                        Log.e("hcc", "delete image" + image);
                        getPathList.remove(filePath);
                        mImageLayout.removeView(mtAddImageView);
                        actionSum--;
                        Log.e("hcc", "actionSum updateLoad-->>" + actionSum);
                    }
                });
                Picasso.with(mContext).load(getPathList.get(i)).into(mtAddImageView.getImageView());
                mImageLayout.addView(mtAddImageView);
            }
        }
    }

    /**
     * 事件监听
     */
    private void initListener() {
        mBackTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mSelectImgLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.select_img_layout:    //添加图片
                Log.e("hcc", "actionSum----->>" + actionSum);
                // Picks are allowed while actionSum is 0 to 5; with 6 images the toast explains
                // the limit instead.
                if (6 > actionSum) {
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                    albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(albumIntent, PHOTO_SUCCESS);
                } else {
                    CustomToast.makeText(this, "最多只能添加6张图片！");
                }
                break;
            case R.id.tv_title_right:
                Log.e("hcc", "localPathList00---size-->>" + localPathList.size());
                Log.e("hcc", "urlStrList---size-->>" + urlStrList.size());
                Log.e("hcc", "urlStrList----->>" + urlStrList);
                // An upload is needed only when new cropped files exist. Otherwise the remaining
                // passed-in list is returned as "photoUrl" straight away and no request is made.
                if (localPathList != null && localPathList.size() > 0) {
                    upLoadFiles(localPathList);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("txt", mTextEditText.getText().toString());
                    bundle.putStringArrayList("photoUrl", getPathList);
                    bundle.putStringArrayList("localPathList", localPathList);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver resolver = getContentResolver();

        Uri originalUri;
        // A cancelled pick or crop comes back with another result code and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_SUCCESS:
                    originalUri = data.getData();
                    // 文件大小，单位MB
                    Double fileSize = FileSizeUtil.getFileOrFilesSize(FileSizeUtil.getFileAbsolutePath(this, originalUri), 3);
                    // A picture over 6 MB stops here, before any crop starts; exactly 6 passes.
                    if (fileSize > 6) {
                        CustomToast.makeText(this, "您选择的图片太大了,请重新选择");
                        break;
                    }
                    //裁剪图片
                    if (originalUri != null) {
                        // Starts the crop activity. Its output comes back later under CUT_OK,
                        // which is where the image is added to the layout.
                        clipPhoto(originalUri);
                    }
                    try {
                        // The stream is closed in the finally block even when decoding throws.
                        InputStream inputStream = resolver.openInputStream(originalUri);
                        Bitmap originalBitmap;
                        try {
                            originalBitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                        //压缩图片尺寸面积
                        resizeImage(originalBitmap, 800, 480);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case CUT_OK:
                    // pathstr is empty only if no crop was started, and then nothing is added.
                    if (pathstr != null && pathstr.size() > 0) {

                        File file = new File(pathstr.get(0));
                        Utils.isExist(file);
                        Uri uri_cut = Uri.fromFile(file);

                        final String filePath = FileSizeUtil.getFileAbsolutePath(this, uri_cut);
                        final MTAddImageView mtAddImageView = new MTAddImageView(this, filePath,
                                new MTAddImageView.AddUpLoadListener() {
                                    @Override
                                    public void setAddUpLoadListener(final MTAddImageView mtAddImageView, final String filePath, ImageView image, final ImageView cancle_img) {
                                        Log.e("hcc", "delete image" + image);
                                        mImageLayout.removeView(mtAddImageView);
                                        actionSum--;
                                        Log.e("hcc", "actionSum updateLoad2222-->>" + actionSum);
                                        localPathList.remove(filePath);
                                    }
                                });
                        Picasso.with(mContext).load(uri_cut).into(mtAddImageView.getImageView());
                        // At most five views already present means a crop can become the sixth.
                        // Only then is its path recorded and counted.
                        if (5 >= mImageLayout.getChildCount()) {
                            mImageLayout.addView(mtAddImageView);
                            urlAndViewMap.put(filePath, mImageLayout);
                            localPathList.add(filePath);
                            actionSum++;
                        } else {
                            CustomToast.makeText(this, "最多只能添加6张图片！");

                        }
                    }
                    break;
            }
        }
    }

    /**
     * 压缩图片尺寸
     */
    private Bitmap resizeImage(Bitmap originalBitmap, int newWidth, int newHeight) {
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, 1600×960
        // to 800×480 gives 0.5 on both axes, but 1000×1000 gives 0.8 by 0.48.
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        float scanleWidth = ((float) newWidth) / width;
        float scanleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scanleWidth, scanleHeight);
        return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 设置每次传回图片地址的次数
     *
     * @return
     */
    public int setCount() {
        // Returns the value before incrementing; the caller here ignores it and reads the count
        // field afterwards.
        return count++;
    }

    /**
     * 上传文件到服务器
     *
     * @param photoUrls
     */
    public void upLoadFiles(final List<String> photoUrls) {
        // Resetting both makes a second press of "完成" start a fresh round instead of adding to an
        // earlier one.
        count = 0;
        urlStrList.clear();
        // Each reply is handled on its own, so addresses join urlStrList in the order the replies
        // arrive.
        for (String urlStr : photoUrls) {
            File file = new File(urlStr);
            HttpRequest.doPostuploadMethod(mContext, HttpRequest.uploadImgUrl, file, new HttpRequest.HttpOnReponse() {
                @Override
                public void onReposeData(String result) {
                    try {
                        JSONObject mJson = new JSONObject(result);
                        // optString returns an empty string when "data" is missing and "null"
                        // when it is null, as in an error reply; such a reply is not added or
                        // counted.
                        String dataUrl = mJson.optString("data");
                        if (mJson.isNull("data") || dataUrl.isEmpty()) {
                            CustomToast.makeText(mContext, "上传失败");
                            return;
                        }
                        urlStrList.add(dataUrl);
                        setCount();
                        // Only the reply that brings count up to the number of files builds the
                        // result. With three files, count goes 1, 2, 3 and the third reply
                        // finishes. A rejected reply is not counted, so the screen stays open.
                        if (count == photoUrls.size()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if (getPathList != null) {
                                // Passed-in addresses go first: getPathList [a, b] with uploads
                                // [x, y] gives [a, b, x, y].
                                urlStrList.addAll(0, getPathList);
                            }
                            bundle.putString("txt", mTextEditText.getText().toString());
                            bundle.putStringArrayList("photoUrl", urlStrList);
                            bundle.putStringArrayList("localPathList", localPathList);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            CustomToast.makeText(mContext, "上传失败");
                        } catch (Exception e1) {
                            Log.e("hcc", "Error-->>" + e1);
                        }
                    }
                }

                @Override
                public void onReposeFail(String message) {
                    // A failed request only shows the message. The round cannot then reach the
                    // full count, so no result is set until "完成" is pressed again.
                    CustomToast.makeText(mContext, message);
                }
            });
        }

    }


    /**
     * 将图片按9:5裁剪
     *
     * @param uri
     */
    public void clipPhoto(Uri uri) {

        // Each crop gets its own file in the "maker_cacheFiles/cut" folder, named by the current
        // time in milliseconds.
        String dir = Utils.getSubOfRootDir(this, "maker_cacheFiles/cut");// 目录
        Log.i("pwx", "cut_path: " + dir);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");

        Utils.isExist(file);

        // Clearing first keeps only the latest crop target, which is the one onActivityResult
        // reads.
        pathstr.clear();
        pathstr.add(file.getPath());
        Log.i("pwx", "cut_path222: " + pathstr.get(0));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 360);
        // The crop is asked to write into the EXTRA_OUTPUT file rather than return image data in
        // the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, CUT_OK);
    }
}
