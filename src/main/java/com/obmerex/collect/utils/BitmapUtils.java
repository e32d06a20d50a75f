/*
 * Decodes an image file at reduced size and re-encodes a bitmap as JPEG until it fits a byte
 * limit. The result goes to FileUtil.saveBitmap, which writes it over a given file.
 */
package com.obmerex.collect.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具类
 */
public final class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	private BitmapUtils() {
	}

	/** 展示尺寸 */
	public static final float DISPLAY_HEIGHT = 1024f;
	public static final float DISPLAY_WIDTH = 1024f;

	/** 上传200K */
	public static final int UPLOAD_LIMIT = 1024 * 200;
	public static final int HEAD_LIMIT = 1024 * 50;

	/**
	 * getBitmapByPath:(根据路径获取Bitmap). <br/>
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		//降低图片尺寸
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		// Each ratio is a per-side scale against the 1024 bound. A 3000x2000 image gives
		// ceil(2.93)=3 and ceil(1.95)=2; both exceed 1, so the larger, 3, becomes inSampleSize. A
		// 3000x800 image gives a height ratio of 1, so it is decoded at full size.
		int widthRatio = (int) Math.ceil(opts.outWidth / DISPLAY_WIDTH);
		int heightRatio = (int) Math.ceil(opts.outHeight / DISPLAY_HEIGHT);

		// 如果都大于预期倍数
		if (widthRatio > 1 && heightRatio > 1) {
			// 如果widthRatio大于heightRatio
			if (widthRatio > heightRatio) {
				// 设置宽度为预期的
				opts.inSampleSize = widthRatio;
			} else {
				// 设置高度为预期的
				opts.inSampleSize = heightRatio;
			}
		}
		//设置显示图片模式
		opts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * compressBitmap:(按照大小压缩图片). <br/>
	 * @param file
	 * @param bitmap
	 * @param limit
	 */
	public static void compressBitmap(File file, final Bitmap bitmap, final int limit) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
		// 循环判断如果压缩后图片是否大于limit,大于继续压缩
		while (output.toByteArray().length > limit && quality > 10) {
			output.reset();
			quality -= 10;
			if (quality <= 0) break;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
					output);
		}
		FileUtil.saveBitmap(file, output.toByteArray());
	}
}
