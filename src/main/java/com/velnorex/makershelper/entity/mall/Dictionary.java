/*
 * Parcelable key/value pair, written and read as the int key followed by the string value. The
 * nested DictionaryList wraps a list of these entries under a data field that has only a getter.
 */
package com.velnorex.makershelper.entity.mall;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One entry of a dict/getData list: the key sent back to the server and the text shown.
 */
public class Dictionary implements Parcelable {
    private int dictKey;
    private String dictValue;

    public Dictionary() {
    }

    /**
     * Key first, then value, matching writeToParcel. Reading the string first would take the wrong
     * Parcel slots.
     */
    protected Dictionary(Parcel in) {
        dictKey = in.readInt();
        dictValue = in.readString();
    }

    public static final Creator<Dictionary> CREATOR = new Creator<Dictionary>() {
        @Override
        public Dictionary createFromParcel(Parcel in) {
            return new Dictionary(in);
        }

        @Override
        public Dictionary[] newArray(int size) {
            return new Dictionary[size];
        }
    };

    public int getDictKey() {
        return dictKey;
    }

    public void setDictKey(int dictKey) {
        this.dictKey = dictKey;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(dictKey);
        parcel.writeString(dictValue);
    }

    /**
     * Static nested class, so it needs no Dictionary instance. Its data list is returned by
     * reference and stays null until filled.
     */
    public static class DictionaryList {
        private List<Dictionary> data;

        public List<Dictionary> getData() {
            return data;
        }
    }
}
