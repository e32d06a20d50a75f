/*
 * Plain holder read by UpdataUtils for the update prompt and download.
 */
package com.obmerex.collect.updata.model;

/**
 * 升级所需model
 */
public class AppUpdataModel
{

    public  String appName;
	public  String appStorePath;
	public  String appDownloadUrl;
	public  String appVersion;
	public  String appMessage;
	/**
	 * True selects the forced prompt and closes the activity on cancel.
	 */
	public  boolean appIsMust;

}
