package com.velnorex.makershelper.view.photopicker;

/**
 * Picking mode of PhotoPickerActivity. toString() is the mode's number, which PhotoPickerIntent
 * passes as the "select_count_mode" extra.
 */
public enum SelectModel {
    SINGLE(0), MULTI(1);

    private final int value;

    SelectModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
