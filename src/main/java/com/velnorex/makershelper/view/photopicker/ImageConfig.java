package com.velnorex.makershelper.view.photopicker;

import java.io.Serializable;

/**
 * Optional filter for the images PhotoPickerActivity lists: a minimum file size in bytes and the
 * accepted MIME types (all types when empty).
 */
public class ImageConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private long minSize;
    private String[] mimeType;

    public long getMinSize() {
        return minSize;
    }

    public void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public String[] getMimeType() {
        return mimeType;
    }

    public void setMimeType(String[] mimeType) {
        this.mimeType = mimeType;
    }
}
