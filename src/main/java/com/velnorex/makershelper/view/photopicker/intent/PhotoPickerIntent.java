/*
 * Builds an Intent that opens PhotoPickerActivity and stores the picker's options as extras. Each
 * setter writes one extra under a fixed key, so the setters can be called in any order before the
 * intent is started.
 */
package com.velnorex.makershelper.view.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.velnorex.makershelper.view.photopicker.ImageConfig;
import com.velnorex.makershelper.view.photopicker.PhotoPickerActivity;
import com.velnorex.makershelper.view.photopicker.SelectModel;

import java.util.ArrayList;

/**
 * Function: 照片选择界面Intent
 * Usage:
 * Intent intent = new PhotoPickerIntent(Main2Activity.this);
 * intent.setMaxTotal(6);选择图片数量
 * intent.setShowCarema(true);是否显示拍照
 * intent.setSelectModel(SelectModel.MULTI);设置选择模式
 * startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
 */
public class PhotoPickerIntent extends Intent {
    /**
     * The target activity is fixed to PhotoPickerActivity; only the Context comes from the caller.
     */
    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setShowCarema(boolean isShow){
        this.putExtra("show_camera", isShow);
    }

    public void setMaxTotal(int total){
        this.putExtra("max_select_count", total);
    }
    public void setSelectModel(SelectModel pickMode){
        // The mode is stored as an int parsed from the SelectModel's text, so its toString must
        // yield a numeric string or parseInt throws NumberFormatException.
        this.putExtra("select_count_mode", Integer.parseInt(pickMode.toString()));
    }

    public void setSelectedPaths(ArrayList<String> imagePathis) {
        this.putStringArrayListExtra("default_result", imagePathis);
    }
    public void setImageConfig(ImageConfig config) {
        this.putExtra("image_config", config);
    }
}
