package com.velnorex.makershelper.entity;

/**
 * Upload reply, parsed whole (isList=true): data is the stored file's url.
 */
public class FileData {
    private String data;

    public String getData() {
        return data;
    }
}
