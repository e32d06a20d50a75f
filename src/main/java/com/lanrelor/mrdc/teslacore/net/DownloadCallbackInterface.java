/*
 * Request callback that also reports download progress as sizes and a percentage.
 */
package com.lanrelor.mrdc.teslacore.net;

public interface DownloadCallbackInterface extends RequestCallbackInterface {
	void onProgress(int totalSize, int downSize, int percent);
}
