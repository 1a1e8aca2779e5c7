/*
 * Holds the version-check response: the shared status fields come from the parent class, and data
 * is a list of release items. Each item gives the download file, version code, force-update
 * version code, file MD5, description and version name. All of these are strings, including the
 * version codes, so callers must parse them before comparing them as numbers.
 */
package com.velnorex.makershelper.update;

import java.util.List;

/**
 * 版本检查返回: status/code/message 见 DefaultJson, data 为版本列表(取第一项).
 */
public class UpdateJson extends DefaultJson {

    /**
     * The getter returns this list as it is, so it may be null or empty when the response has no
     * release entries.
     */
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        private String file;
        private String versionCode;
        private String forceUpdateVersionCode;
        private String fileMd5;
        private String description;
        private String versionName;

        public String getFile() {
            return file;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getForceUpdateVersionCode() {
            return forceUpdateVersionCode;
        }

        public String getFileMd5() {
            return fileMd5;
        }

        public String getDescription() {
            return description;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
