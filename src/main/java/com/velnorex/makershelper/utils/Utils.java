/*
 * Collects static helpers for network state, text and span formatting, MD5, masking of phone
 * numbers and emails, storage paths, bitmap decoding and rotation, QR generation and SMS-code
 * requests. The span helpers share range, which finds the styled segment from a start marker and
 * an end marker. colored and the background or size variants then apply a span over that segment,
 * or return the text unstyled when the start marker is missing. sendSmsCode checks the network,
 * starts the button countdown and then sends the request through UserHttpManager, showing a toast
 * for the result.
 */
package com.velnorex.makershelper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.widget.CustomToast;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具方法
 */
public class Utils {

    /** 默认高亮颜色 */
    private static final String DEFAULT_COLOR = "#01abe6";
    /**
     * The side length in pixels requested from the QR writer; the bitmap takes the size of the
     * returned matrix.
     */
    private static final int QR_SIZE = 400;

    /**
     * 网络是否可用
     */
    public static boolean netWorkAvaiable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 控件文字(去掉首尾空格)
     */
    public static String vToString(TextView view) {
        // Returns "" for a missing view, so callers can call equals or isEmpty without a null
        // check.
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /**
     * MD5 加密, 返回32位小写十六进制
     */
    public static String enMD5(String str) {
        // A null input gives "" rather than the digest of any text.
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask with 0xff stops negative bytes from sign-extending, e.g. -1 prints
                // "ff". %02x pads single digits, e.g. 0x0a prints "0a", so 16 bytes always give 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The Java platform must provide MD5 and UTF-8, so this only wraps checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyBoard(Activity activity) {
        // Only the focused view supplies the window token; with no focus, nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 手机号中间四位隐藏: 138****1234
     */
    public static String miXian(String phone) {
        // Null input or input shorter than 11 characters is returned unchanged.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first 3 and last 4 characters, e.g. "13812345678" gives "138****5678". A
        // longer input loses all of its middle, e.g. "123456789012" gives "123****9012".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 邮箱用户名隐藏: ab****@qq.com
     */
    public static String miXianEmail(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        // With no '@', or with '@' first, there is no user name to mask, so the email is returned
        // as it is.
        if (at <= 0) {
            return email;
        }
        int keep = Math.min(2, at);
        return email.substring(0, keep) + "****" + email.substring(at);
    }

    public static void mToast(Activity activity, String text) {
        CustomToast.makeText(activity, text);
    }

    /**
     * The part after the first {@code start} (from 0 when start is "") up to the first {@code end}
     * after it (to the end when end is "" or absent); -1 when start is not found.
     */
    private static int[] range(String text, String start, String end, boolean includeStart) {
        // Example: text "余额 100 元", start "余额 " and end " 元" give from = 3 and to = 6, which
        // covers "100". With includeStart, from would be 0, so the marker itself is included.
        int from = 0;
        if (start != null && start.length() > 0) {
            int i = text.indexOf(start);
            if (i < 0) {
                // A null result tells every caller to leave the text unstyled.
                return null;
            }
            from = includeStart ? i : i + start.length();
        }
        int to = text.length();
        if (end != null && end.length() > 0) {
            // The end marker is searched for only after from, so an end marker that appears before
            // the start marker is ignored.
            int j = text.indexOf(end, from);
            if (j >= 0) {
                to = j;
            }
        }
        return from <= to ? new int[]{from, to} : null;
    }

    private static SpannableStringBuilder colored(String text, String start, String end, String color, boolean includeStart) {
        // Null text gives an empty builder with no span, never null.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text != null) {
            int[] r = range(text, start, end, includeStart);
            if (r != null) {
                // Color.parseColor throws IllegalArgumentException on a color string it cannot
                // parse.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), r[0], r[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * 高亮 start 之后到 end 之前的文字(默认颜色)
     */
    public static SpannableStringBuilder formatString(String text, String start, String end) {
        return colored(text, start, end, DEFAULT_COLOR, false);
    }

    /**
     * 高亮 start 之后的文字(默认颜色)
     */
    public static SpannableStringBuilder formatString2(String text, String start) {
        // Passing "" as the end marker makes range run to the end of the text.
        return colored(text, start, "", DEFAULT_COLOR, false);
    }

    /**
     * 用指定颜色高亮 start 之后的文字
     */
    public static SpannableStringBuilder formatString2(String text, String start, String color) {
        return colored(text, start, "", color, false);
    }

    /**
     * 用指定颜色高亮从 start(含)开始的文字
     */
    public static SpannableStringBuilder formatString3(String text, String start, String color) {
        // includeStart = true starts the color at the marker instead of after it.
        return colored(text, start, "", color, true);
    }

    /**
     * 用指定颜色高亮 start 之后到 end 之前的文字
     */
    public static SpannableStringBuilder formatStringWithColor(String text, String start, String end, String color) {
        return colored(text, start, end, color, false);
    }

    /**
     * start 之后到 end 之前的文字做成白字红底的标签
     */
    public static SpannableStringBuilder formatStringBackground(Context context, String text, String start, String end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text != null) {
            int[] r = range(text, start, end, false);
            if (r != null) {
                // The background and the white foreground cover the same range, so the segment
                // reads as a label.
                builder.setSpan(new BackgroundColorSpan(Color.parseColor("#d00350")), r[0], r[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), r[0], r[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * start 之后到 end 之前的文字用 sizePx 像素大小显示
     */
    public static SpannableString getSizeSpanSpToPx(Context context, String text, String start, String end, int sizePx) {
        SpannableString ss = new SpannableString(text == null ? "" : text);
        if (text != null) {
            int[] r = range(text, start, end, false);
            if (r != null) {
                // AbsoluteSizeSpan with a single int takes the size in pixels, not sp.
                ss.setSpan(new AbsoluteSizeSpan(sizePx), r[0], r[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * 去掉空格、制表符和换行
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        // \s already covers tabs and line breaks, so all whitespace is removed, e.g. "a b\tc\n"
        // gives "abc".
        return str.replaceAll("\\s*|\t|\r|\n", "");
    }

    public static String formatDateToString(Date date, String pattern) {
        // A new formatter is built on each call because SimpleDateFormat must not be shared across
        // threads. An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the system dimension by name; if the platform has no such resource, the id is 0
        // and the height returned is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads this app's own package, so the lookup is not expected to fail; 0 is the
            // fallback, and that value also goes into request parameters.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 系统语言是否为中文
     */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Comparing only the language means every Chinese region counts, e.g. zh_CN and zh_TW.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * 每个请求都带的设备参数(可继续添加)
     */
    public static Map<String, String> getDefaultParams(Context context) {
        // A new map on each call, so callers can add request fields without affecting other
        // requests.
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", IndentifyAuth.getDeviceId(context));
        // A fixed value sent with every request.
        map.put("deviceOS", "1");
        map.put("deviceType", IndentifyAuth.getPhoneModel());
        map.put("versionCode", String.valueOf(getVersionCode(context)));
        return map;
    }

    public static boolean isHasSDCard() {
        // MEDIA_MOUNTED means the external storage is readable and writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用文件目录下的子目录(不存在则创建), 返回绝对路径
     */
    public static String getSubOfRootDir(Context context, String sub) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal app
        // storage is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 拍照图片的保存路径
     */
    public static String getPhotopath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "maker_cacheFiles");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // ".jpg" is appended to the name, e.g. "avatar" becomes maker_cacheFiles/avatar.jpg under
        // the external storage root.
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /**
     * 安装包下载路径
     */
    public static String getApkPath(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "MTPolice");
        // Unlike the other path helpers, this one throws when the folder is missing and cannot be
        // created, so a download does not start toward a path that cannot exist.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * 文件不存在时创建它(连同目录)
     */
    public static boolean isExist(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Returns true when the file already exists or has just been created, and false on an
            // I/O error.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half of the current size is still at least maxSide. Example:
        // 4000x3000 with maxSide 1024 stops at 2, giving about 2000x1500. An unreadable file
        // reports -1 dimensions, so the sample stays 1.
        while (options.outWidth / (sample * 2) >= maxSide || options.outHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩略显示用的本地图片
     */
    public static Bitmap decodeImg(String path) {
        // The 480 limit suits thumbnails; getBitmapByPath uses 1024 for larger views.
        return decodeSampled(path, 480);
    }

    public static Bitmap getBitmapByPath(String path) {
        return decodeSampled(path, 1024);
    }

    /**
     * 图片的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and transposed orientations fall through to 0, so only pure rotations are
            // reported.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new rotated bitmap. Filtering smooths angles that are not multiples of 90, and
        // the source bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 生成二维码图片
     */
    public static Bitmap createQRCode(String content) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // Encodes the content as UTF-8 so Chinese text survives in the QR code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Fills the pixels row by row, dark modules black and the rest white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 发送短信验证码并在按钮上倒计时.
     *
     * @return 0 请求已发出, -99 网络不可用
     */
    public static int sendSmsCode(final Context context, final Button button, String phone, String type) {
        if (!netWorkAvaiable(context)) {
            // Offline calls return -99 before the countdown starts, so the button stays usable.
            return -99;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("type", type);
        // The countdown starts before the request and runs whatever the result; the button's
        // current label is passed on with it.
        new TimerUtil(context, button, button.getText().toString()).runTimer();
        UserHttpManager.getInstance().sendCode(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String info) {
                // A failure with no message shows no toast.
                if (info != null) {
                    CustomToast.makeText(context, info);
                }
            }

            @Override
            public void onRequestSuccess(Object data) {
                CustomToast.makeText(context, "发送成功");
            }
        });
        // 0 means only that the request was sent; the result arrives later in the callbacks.
        return 0;
    }
}
