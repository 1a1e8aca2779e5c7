/*
 * Measures and clears the app's cache. The internal cache directory is always included, and the
 * external one only while external storage reports MEDIA_MOUNTED. getTotalCacheSize adds the byte
 * sizes from FileSizeUtil and formats the sum with getFormatSize. clearAllCache empties the same
 * two directories through the recursive deleteDir.
 */
package com.velnorex.makershelper.filemanager;

import android.content.Context;
import android.os.Environment;

import com.velnorex.makershelper.view.FileSizeUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存(内部和外部缓存目录)的大小统计和清除
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        double size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null even when storage is mounted; getFolderSize counts
        // null as 0 bytes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除目录下的内容, 目录本身保留
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // listFiles returns null when the directory can't be listed, and in that case nothing is
        // deleted.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Empties each subdirectory before deleting it, because File.delete removes a directory
        // only when it is empty. The boolean results are ignored, so a file that can't be deleted
        // stays without any report.
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static double getFolderSize(File file) {
        // Asks for the size in bytes (SIZETYPE_B), so getFormatSize can do all the unit scaling.
        return file == null ? 0 : FileSizeUtil.getFileOrFilesSize(file.getPath(), FileSizeUtil.SIZETYPE_B);
    }

    /**
     * 格式化为 B/KB/MB/GB
     */
    private static String getFormatSize(double size) {
        // Divides by 1024 step by step and stops at the first unit where the value is at least 1.
        // For example, 512 gives kb 0.5, which returns "512.0B", and 1536 gives kb 1.5, which
        // returns "1.50KB" after rounding half-up to two decimals.
        double kb = size / 1024;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
