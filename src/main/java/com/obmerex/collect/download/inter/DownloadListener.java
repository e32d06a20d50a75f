package com.obmerex.collect.download.inter;

public interface DownloadListener
{
	/**
	 * 下载结束并成功
	 * @param filepath 下载的文件路径
	 */
	void endDownload(String filepath);
	/**
	 * 更新下载状态
	 * @param progress
	 */
	void updataDownload(float progress);
	/**
	 * 取消下载
	 */
	void cancelDownload();
	/**
	 * 下载失败
	 */
	void failDownload();
}
