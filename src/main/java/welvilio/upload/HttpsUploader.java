/*
 * Uploads queued SecureUploadTask items one at a time by HTTPS POST and returns the response
 * bytes. sendQueue retries the head item through postTask. postTask builds a TLS context around
 * UploadTrustManager, makes it the process-wide default, then posts the task data with its key in
 * the query and brkey in a header. The final retry round switches to backup upload hosts from
 * ServerConfig and overwrites serverUrl, so the last backup tried remains the target for later
 * items and later calls. Items leave the queue only after a successful post.
 */
package welvilio.upload;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Queue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import welvilio.com.welvilio.agent.android.util.SendException;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.ServerConfig;

public final class HttpsUploader {
	/**
	 * Set in the constructor: a 10 s connect limit and three rounds per item, the last round using
	 * backup hosts.
	 */
	private int connectTimeout;
	private int readTimeout = 30 * 1000;
	private int retryCount;
	private String serverUrl;
	/**
	 * Captured from the default verifier when the class loads, and set on each connection.
	 */
	private static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	Logger logger = LoggerFactory.getLogger();
	/**
	 * Counts successful items across calls; each 60th success resets it and triggers a config
	 * reparse.
	 */
	private int remainingBeforeReparse = 60;

	/**
	 * HttpsUploader构造函数
	 * 
	 * @param serverUrl
	 *            服务器URL
	 */
	public HttpsUploader(String serverUrl) {
		this.connectTimeout = 10 * 1000;
		this.retryCount = 3;
		this.serverUrl = serverUrl;
	}

	/**
	 * POST数据包
	 * 
	 * @param task
	 *            待POST的数据包
	 * @throws IOException
	 *             urlConnection异常
	 */
	private byte[] postTask(SecureUploadTask task) throws IOException, SendException {
		TrustManager[] xtmArray = new TrustManager[] { new UploadTrustManager(
				this) };
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// The context is rebuilt on every post, and setDefaultSSLSocketFactory changes the
			// default for all later HTTPS connections in the process. A failure here is only
			// printed, and the post continues with the previous default.
			sslContext.init(null, xtmArray, new java.security.SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = this.serverUrl + "?key=" + task.getKey();
		URL remote = new URL(url);
		logger.debug("Upload URL : " + url);
		String host = remote.getHost();
		logger.debug("Host : " + host);
		HttpsURLConnection connection = (HttpsURLConnection) remote
				.openConnection();
		connection.setHostnameVerifier(hostnameVerifier);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		connection.setRequestProperty("Host", host);
		connection.setRequestProperty("brkey", task.getBrKey());
		connection.setConnectTimeout(this.connectTimeout);
		connection.setReadTimeout(this.readTimeout);
		if(Agent.debugEnabled)
			logger.debug("Upload connect to server : " + remote.getHost());
		connection.connect();
		OutputStream os = connection.getOutputStream();
		os.write(task.getData());
		os.flush();
		InputStream is = connection.getInputStream();
		long sendBeginTime = System.currentTimeMillis();
		logger.verbose("sendBeginTime" + sendBeginTime);

		byte[] result = readFully(is);
		long sendEndTime = System.currentTimeMillis();
		logger.debug(String.format(
				"Https client process data complete, time: %d", sendEndTime
						- sendBeginTime));
		if (os != null) {
			os.close();
		}
		if (is != null) {
			is.close();
		}
		if (connection != null) {
			connection.disconnect();
		}
		return result;
	}

	/**
	 * Leaves the stream open; postTask closes it after the body has been read.
	 */
	private static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int read = 0;
		while ((read = is.read()) != -1) {
			bos.write(read);
		}
		byte[] result = bos.toByteArray();
		bos.close();
		return result;
	}

	/**
	 * Returns the response to the last item posted successfully in this call, or null when none
	 * was. Each item gets two attempts at serverUrl, each followed by a 10 s pause on failure, and
	 * then one pass over the backup hosts with no pauses.
	 */
	public byte[] sendQueue(Queue task) {
		byte[] result = null;
		while (task.size() > 0) {
			try {
				SecureUploadTask item = (SecureUploadTask) task.peek();
				boolean reTry = false;
				for (int i = 0; i < this.retryCount; i++) {
					if (i == (this.retryCount - 1)) {
						// 最后一次重试时改用备用上传地址
						String[] serverExtra = null;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							serverExtra = ServerConfig.getUrls("uploadUrl");
						}else{
							serverExtra = ServerConfig.getUrlsCompat("uploadUrl");
						}
						// With no backup hosts, the item stays at the head and the run stops.
						if (serverExtra == null || serverExtra.length <= 0) {
							reTry = true;
							break;
						}
						for (int j = 0; j < serverExtra.length; j++) {
							this.serverUrl = "https://" + serverExtra[j];
							try {
								result = this.postTask(item);
								reTry = false;
								break;
							} catch (IOException e) {
								reTry = true;
								logger.logError("BRSDK-HTTPS", e);
								logger.warn("urlConnection error retry ... " + i + "-" + j);
							} catch (SendException e1) {
								reTry = true;
								logger.logError("BRSDK-HTTPS", e1);
								logger.warn("urlConnection error retry ... " + i + "-" + j);
							}
						}

					} else {

						try {
							result = this.postTask(item);
							reTry = false;
							break;
						} catch (IOException e) {
							reTry = true;
							logger.logError("BRSDK-HTTPS", e);
							logger.warn("urlConnection error retry ... " + i);
						} catch (SendException e1) {
							reTry = true;
							logger.logError("BRSDK-HTTPS", e1);
							logger.warn("urlConnection error retry ... " + i);
						}
						Thread.sleep(10 * 1000);
					}
				}
				if (reTry) {
					logger.debug("Send failed, break!");
					break;
				} else {
					logger.debug("Send success, remove the last of this list");
					task.poll();
					this.remainingBeforeReparse--;
					if (this.remainingBeforeReparse == 0) {
						this.remainingBeforeReparse = 60;
						logger.debug("Reparse config url after 60 times ...");
						// serverUrl here is the URL that just succeeded, which may be a backup
						// host.
						Agent.parseConfigUrl(this.serverUrl, 0, true);
					}
				}
			} catch (Exception e) {
				// The head stays queued for a later call, as after a failed send.
				logger.logError("Exception", e);
				break;
			}
		}
		return result;
	}
}
