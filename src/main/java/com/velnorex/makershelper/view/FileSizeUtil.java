/*
 * Measures file and folder sizes in chosen units, finds a local path for a picked image URI, and
 * scales bitmaps to exact dimensions. Folder sizes are summed by walking the folder recursively.
 */
package com.velnorex.makershelper.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件大小、选图路径和图片缩放
 */
public class FileSizeUtil {

    /**
     * Unit selectors for getFileOrFilesSize; any other value is treated like SIZETYPE_B.
     */
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * 文件或目录(含子目录)的大小, 按 sizeType 换算
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        // A null path or a missing file counts as 0 bytes.
        long size = filePath == null ? 0 : sizeOf(new File(filePath));
        switch (sizeType) {
            case SIZETYPE_KB:
                // Units are powers of 1024, e.g. 1536 bytes gives 1.5 KB.
                return size / 1024d;
            case SIZETYPE_MB:
                return size / (1024d * 1024d);
            case SIZETYPE_GB:
                return size / (1024d * 1024d * 1024d);
            default:
                return size;
        }
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder it cannot read, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * content:// 或 file:// 图片的本地路径, 取不到时为 null
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A URI without a scheme is treated as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        // query returns null when the provider cannot answer, and that also means no path.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index >= 0) {
                    // Uses the first row only; a missing column or an empty result falls through
                    // to null.
                    return cursor.getString(index);
                }
            }
            return null;
        } finally {
            // The finally block closes the cursor on every return.
            cursor.close();
        }
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so the aspect ratio can change, e.g. 200x100 to
        // 100x100 scales by 0.5 and 1.0. The float cast avoids integer division.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
