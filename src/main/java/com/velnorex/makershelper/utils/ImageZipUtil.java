/*
 * Downsamples an image file or takes a given Bitmap, measures its in-memory pixel size and writes
 * it to a new path as JPEG. If that size exceeds the caller's byte threshold, it re-encodes at
 * falling JPEG quality until the encoded length fits. readBitmap feeds the path-based
 * compressBitmap. Both compressBitmap overloads end in the byte-array saveImage. Encoding always
 * goes through Bitmap.compress into an in-memory buffer before anything touches the disk.
 */
package com.velnorex.makershelper.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
@TargetApi(12)
public class ImageZipUtil {

	/**
	 * Bitmap转换成byte[]
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the top JPEG quality, so the result is a compressed file image, not raw
		// pixels, and its length is unrelated to getSizeOfBitmap.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 通过判断sdk版本获取Bitmap大小 API12以下端用getRowBytes() * getHeight() API12及以上使用
	 * getByteCount()就行
	 * 
	 * @param data
	 * @return
	 */
	public static int getSizeOfBitmap(Bitmap data) {
		// Both branches give the size of the decoded pixel buffer; for example a 100x50 RGB_565
		// bitmap has 200 row bytes times 50 rows, giving 10000.
		if (Build.VERSION.SDK_INT < 12) {
			Log.i("x", "图片大小1：" + data.getRowBytes() * data.getHeight());
			return data.getRowBytes() * data.getHeight();
		} else {
			Log.i("x", "图片大小2：" + data.getByteCount());
			return data.getByteCount();
		}
	}

	/**
	 * 把压缩完的图片写到目标路径
	 * 
	 * @param newPath
	 * @param bytes
	 * @return
	 */
	public static File saveImage(String newPath, byte[] bytes) {
		// The File is returned whether or not the write succeeded, and errors are only printed, so
		// a non-null result does not show the bytes reached disk.
		BufferedOutputStream bos = null;
		File newFile = null;
		try {
			newFile = new File(newPath);
			FileOutputStream fos = new FileOutputStream(newFile);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					// Closing the buffered stream flushes its buffer and closes the
					// FileOutputStream under it, so no separate close of fos is needed.
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newFile;
	}

	public static File saveImage(String newPath, Bitmap bitmap) {
		// Re-encodes the bitmap at quality 100 through Bitmap2Bytes; like the byte overload, the
		// File is returned even when writing failed.
		File newFile = new File(newPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(newFile);
			byte[] bytes = Bitmap2Bytes(bitmap);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newFile;
	}

	public static Bitmap readBitmap(String fileName) {
		Bitmap bitmap = null;
		// inSampleSize 4 decodes at a quarter of the width and height, and RGB_565 uses 2 bytes
		// per pixel; a 4000x3000 photo becomes 1000x750, or 1,500,000 bytes. The result is null
		// when the file is missing or cannot be decoded.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inSampleSize = 4;
		opt.inInputShareable = true;
		FileInputStream is = null;
		try {
			is = new FileInputStream(fileName);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * @param oldPath
	 *            原图的地址
	 * @param newFile
	 *            压缩后的图片的文件
	 * @param size
	 *            自定义大小
	 */
	public static File compressBitmap(String oldPath, String newFile,
			double size) {
		// 1 判断图片大小，大于 size 才进行压缩，进行读取原图片
		Bitmap bitmap = readBitmap(oldPath);
		// An unreadable source yields null and nothing is written to newFile.
		if (bitmap == null) {
			return null;
		}
		// The threshold is tested against the downsampled in-memory size, not the length of the
		// file on disk.
		int BitmapSize = getSizeOfBitmap(bitmap);
		// 获取原图大小
		if (BitmapSize <= size) { // 小于则不处理
			// At or under the threshold the image is still re-encoded at quality 100 and written,
			// so newFile is always produced from a decoded bitmap.
			byte[] bytes = Bitmap2Bytes(bitmap);
			return saveImage(newFile, bytes);
		}
		// 大于则压缩，并且保存图片
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int wholeSize = 0;
		int itemSize = 0;
		// This first encode is cleared by reset on the first loop pass before anything is read
		// from it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Quality steps 96, 92, … 4. The loop stops at the first encoding whose length is at most
		// size. Otherwise, when itemSize reaches 100, it stops with the quality-4 encoding still
		// in baos, so the output can remain larger than size.
		while (true) {
			itemSize += 4;
			if (itemSize < 100) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - itemSize,
						baos);
				wholeSize = baos.toByteArray().length;
				if (wholeSize > size) {
					continue;
				}
			} else {
				break;
			}
			break;
		}
		// Whatever encoding the loop left in baos is what gets written.
		return saveImage(newFile, baos.toByteArray());
	}

	/**
	 * Same steps as the path overload, but on the caller's bitmap at its full resolution with no
	 * downsampling; a null bitmap is not checked.
	 */
	public static File compressBitmap(Bitmap bitmap, String newFile, double size) {
		// 1 判断图片大小，大于 size 才进行压缩
		int BitmapSize = getSizeOfBitmap(bitmap);
		// 获取原图大小
		if (BitmapSize <= size) { // 小于则不处理
			byte[] bytes = Bitmap2Bytes(bitmap);
			return saveImage(newFile, bytes);
		}
		// 大于则压缩，并且保存图片
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int wholeSize = 0;
		int itemSize = 0;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		while (true) {
			itemSize += 4;
			if (itemSize < 100) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - itemSize,
						baos);
				wholeSize = baos.toByteArray().length;
				if (wholeSize > size) {
					continue;
				}
			} else {
				break;
			}
			break;
		}
		return saveImage(newFile, baos.toByteArray());
	}
}
