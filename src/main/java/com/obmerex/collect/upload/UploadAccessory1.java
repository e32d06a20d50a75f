/*
 * Holds one attachment for upload: a numeric type, the URL that goes with that type, and the local
 * file path, each exposed through plain getters and setters, with a toString that prints all
 * three.
 */
package com.obmerex.collect.upload;

public class UploadAccessory1 {
	//类型
	private int accessory_type;
	//对应类型的路径
	private String accessory_url;
	//本地路径
	private String localPath;

	/**
	 * Sets only the local path; accessory_type stays 0 and accessory_url stays null until their
	 * setters run.
	 */
	public UploadAccessory1(String localPath) {
		this.localPath = localPath;
	}

	public UploadAccessory1() {

	}

	public int getAccessory_type() {
		return accessory_type;
	}

	public void setAccessory_type(int accessory_type) {
		this.accessory_type = accessory_type;
	}

	public String getAccessory_url() {
		return accessory_url;
	}

	public void setAccessory_url(String accessory_url) {
		this.accessory_url = accessory_url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	@Override
	public String toString() {
		return "UploadAccessory1{" +
				"accessory_type=" + accessory_type +
				", accessory_url='" + accessory_url + '\'' +
				", localPath='" + localPath + '\'' +
				'}';
	}
}
