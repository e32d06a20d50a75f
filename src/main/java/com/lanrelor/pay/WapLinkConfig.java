/*
 * A static configuration holder with fixed constants, directory paths that init builds from the
 * package name, and an app id set through its accessors. Call init before APP_NAME, EXTERNAL_DIR,
 * ResourceDir or ImageDir is read, or they stay null.
 */
package com.lanrelor.pay;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class WapLinkConfig {

	public static String ALI_PAY = "https://mapi.alipay.com/gateway.do";
	public static String ASSETS = "assets";
	public static int USERLOGINOUT = 1;
	public static int PUSH_FROM = 0;
	public static int WAPACTIVITYPUSH = 0;
	/* 二维码 **/
	public static String BARCODE = "barcode";
	/* 返回首页 **/
	public static String GO_HOME = "action=gohome";
	/* 应用名称 **/
	public static String APP_NAME;
	/* 用户标记 **/
	public static String USER_AGENT = "  termtype/rubikui";
	/* 获取图片 **/
	public static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";

	public static String EXTERNAL_DIR;

	public static String ResourceDir;

	public static String ImageDir;

	public static String RESOURCE_HTTP = "http://resources.payhost.example";

	public static String appId="";

	public static void init(Context context) {

		APP_NAME = context.getPackageName();
		// For example, for package a.b the base becomes the external storage root followed by
		// /a.b, and the resource and image folders sit under it.
		EXTERNAL_DIR = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + APP_NAME;
		ResourceDir = EXTERNAL_DIR + File.separator + "resource";
		ImageDir = EXTERNAL_DIR + File.separator + "image";
	}

	public static void setAppId(String appId) {
		WapLinkConfig.appId = appId;
	}

	public static String getAppId() {
		return appId;
	}

}
