/*
 * Gives a single process-wide cache handle rooted at the ACache folder inside the app cache
 * directory. The folder is created on first access. get is synchronized, so concurrent first calls
 * build only one instance. The context of the first call decides the directory.
 */
package com.velnorex.makershelper.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录(cacheDir/ACache)下的文件缓存, 每个进程一个实例.
 */
public class ACache {

    private static ACache sCache;

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ACache get(Context context) {
        // Later calls reuse the first instance and ignore the context they pass.
        if (sCache == null) {
            File dir = new File(context.getCacheDir(), "ACache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            sCache = new ACache(dir);
        }
        return sCache;
    }
}
