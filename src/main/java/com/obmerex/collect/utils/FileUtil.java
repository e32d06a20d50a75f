/*
 * Turns a picture file into an upload copy. BitmapUtils decodes it downsampled, and saveBitmap
 * writes it as full-quality JPEG into an upload folder under external storage. If that file
 * exceeds the byte limit, BitmapUtils recompresses the bitmap and rewrites the same file through
 * the byte-array saveBitmap. The static CACHE_PATH is set only by saveBitmap(Bitmap, Context), so
 * clearCacheFolder and getCacheFilePath depend on that call having run first.
 */
package com.obmerex.collect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public class FileUtil {

	/**
	 * 缓存目录
	 */
	public static String CACHE_PATH;

	/**
	 * saveUploadBitmapBackPath:(上传资料时使用, 保存图片到缓存目录, 超出200K则压缩). <br/>
	 * @param filePath
	 * @param context
	 * @return
	 */
	public static String saveUploadBitmapBackPath(String filePath,Context context){
		// Uses the upload limit of 1024 * 200 = 204800 bytes.
		return saveUploadBitmapBackPath(filePath,BitmapUtils.UPLOAD_LIMIT, context);
	}

	/**
	 * saveUploadBitmapBackPath:保存上传资料. <br/>
	 * @param filePath
	 * @param limit
	 * @return
	 */
	public static String saveUploadBitmapBackPath(String filePath,int limit,Context context){
		//获取图片
		Bitmap bitmap = BitmapUtils.getBitmapByPath(filePath);
		//图片为空
		if (bitmap == null) {
			// An empty string, not null, tells the caller that the file could not be decoded or
			// saved.
			return "";
		}
		//保存图片到本地
		File saveBitmap = saveBitmap(bitmap, context);
		//就是空的
		if (saveBitmap == null) {
			return "";
		}
		//大于则压缩
		if(saveBitmap.length() > limit){
			BitmapUtils.compressBitmap(saveBitmap,bitmap,limit);
		}
		return saveBitmap.getAbsolutePath();
	}

	/**
	 *
	 * saveBitmap:(保存Bitmap到本地并返回保存的文件). <br/>
	 *
	 * @param bitmap
	 * @return
	 */
	public static File saveBitmap(Bitmap bitmap, Context context) {
		// Rebuilt on every call as <external storage>/<package name>/upload/.
		CACHE_PATH = Environment.getExternalStorageDirectory() + File.separator +context.getPackageName()+"/upload/";
		File dir = new File(CACHE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String time = System.currentTimeMillis()+"";
		// The file name is the current time in milliseconds, with no extension; two saves in the
		// same millisecond target the same file, and the later one overwrites it.
		File saveFile = new File(CACHE_PATH,time);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			return saveFile;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when opening or writing the file threw; callers treat null as failure.
		return null;
	}

	/**
	 *
	 * saveBitmap:(保存Bitmap到本地). <br/>
	 *
	 * @param path
	 * @param data
	 */
	public static void saveBitmap(@NonNull File path, @NonNull byte[] data) {
		// Deleting first makes the new bytes fully replace the earlier JPEG; write errors are only
		// printed, so the caller gets no signal.
		if (path.exists()) {
			path.delete();
		}
		FileOutputStream out = null;
		BufferedOutputStream bos = null;
		try {
			out = new FileOutputStream(path);
			bos = new BufferedOutputStream(out);
			bos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * clearCacheFolder:清除缓存文件夹. <br/>
	 *
	 */
	public static void clearCacheFolder() {
		// new File(null) throws NullPointerException, so CACHE_PATH must already be set; only the
		// folder's direct children are deleted.
		File dir = new File(CACHE_PATH);
		// 如果是目录
		if (dir.isDirectory()) {
			File[] listFiles = dir.listFiles();
			if(listFiles != null && listFiles.length != 0 ){
				for (int i = 0; i < listFiles.length; i++) {
					listFiles[i].delete();
				}
			}
		}
	}

	/**
	 *
	 * getCacheFilePath:(获取缓存路径). <br/>
	 *
	 * @return
	 */
	public static String getCacheFilePath() {
		File file = new File(CACHE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Returns a timestamped path without creating the file; CACHE_PATH ends with a slash, so
		// the time joins on directly.
		return CACHE_PATH + System.currentTimeMillis();
	}
}
