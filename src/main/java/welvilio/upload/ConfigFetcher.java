/*
 * Posts a request body to a configuration endpoint over HTTP or HTTPS and returns the raw response
 * bytes, retrying on failure. send drives the retries. Its early rounds target the URL given to
 * the constructor, and its final round walks the backup configuration hosts from ServerConfig,
 * rewriting configUrl to each one. sendRequest performs one exchange, installing a TLS context
 * built around ConfigTrustManager first, and readFully drains the response. A URL set in the last
 * round stays in configUrl for the next send call.
 */
package welvilio.upload;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.ServerConfig;

public final class ConfigFetcher {
	private int connectTimeout = 10 * 1000;
	private int readTimeout = 30 * 1000;

	/**
	 * The last of the retryCount rounds uses backup hosts instead of configUrl; retryDelay is the
	 * pause after each failed attempt.
	 */
	private int retryCount = 3;
	private long retryDelay = 10 * 1000;
	/**
	 * Captured from the default verifier when the class loads, and set on each HTTPS connection
	 * opened here.
	 */
	private static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	private String configUrl;

	Logger logger = LoggerFactory.getLogger();

	public ConfigFetcher(String configUrl) {
		this.configUrl = configUrl;
	}

	/**
	 * Reads byte by byte until end of stream, then closes the stream.
	 */
	private static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int read = 0;
		while ((read = is.read()) != -1) {
			bos.write(read);
		}
		byte[] result = bos.toByteArray();
		bos.close();
		if (is != null)
			is.close();
		return result;
	}

	/**
	 * When configUrlFallback is true, the Host header uses the URL's own host. When it is false,
	 * as send passes for backup hosts, the header uses Agent.getConfigHost() instead.
	 */
	private byte[] sendRequest(byte[] data, boolean configUrlFallback) throws IOException {
		TrustManager[] xtmArray = new TrustManager[] { new ConfigTrustManager(this) };
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, xtmArray, new SecureRandom());
			// This default is process-wide, so later HTTPS connections anywhere in the process use
			// it too. If building it fails, only the trace is printed and the previous default
			// stays.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		URL config = new URL(this.configUrl);
		logger.debug("Config URL : " + this.configUrl);

		String cName = config.getHost();
		if (!configUrlFallback) {
			cName = Agent.getConfigHost();
		}
		logger.debug("Host : " + cName);

		URLConnection connection;
		boolean isHttpInUrl = config.toString().startsWith("http://");
		if (isHttpInUrl) {
			connection = config.openConnection();
		} else {
			connection = config.openConnection();
			((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
		}
		connection.setDoInput(true);
		connection.setDoOutput(true);
		if (isHttpInUrl) {
			((HttpURLConnection) connection).setRequestMethod("POST");
		} else {
			((HttpsURLConnection) connection).setRequestMethod("POST");
		}
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		connection.setRequestProperty("Host", cName);
		connection.setConnectTimeout(this.connectTimeout);
		connection.setReadTimeout(this.readTimeout);
		if(Agent.debugEnabled)
			logger.debug("Config connect to server : " + config.getHost());
		connection.connect();
		OutputStream os = connection.getOutputStream();
		os.write(data);
		os.flush();
		InputStream is = connection.getInputStream();
		long sendBeginTime = System.currentTimeMillis();
		logger.verbose("sendBeginTime" + sendBeginTime);

		byte[] result = readFully(is);
		long sendEndTime = System.currentTimeMillis();
		logger.debug(String.format("Https client process data complete, time: %d", sendEndTime - sendBeginTime));
		if (os != null)
			os.close();
		if (is != null)
			is.close();
		if (connection != null) {
			if (isHttpInUrl) {
				((HttpURLConnection) connection).disconnect();
			} else {
				((HttpsURLConnection) connection).disconnect();
			}
		}
		return result;
	}

	/**
	 * Returns the first successful response, or null. With retryCount 3 and two backups, the order
	 * is: configUrl, pause, configUrl again, pause, backup one, pause, then backup two, with a
	 * pause if it fails. Interrupting a pause throws InterruptedException to the caller.
	 */
	public byte[] send(byte[] data) throws InterruptedException {

		byte[] result = null;

		for (int i = 0; i < this.retryCount; ++i) {
			if (i == (this.retryCount - 1)) {
				// 最后一次重试时改用备用配置地址
				String[] configUrls = null;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					configUrls = ServerConfig.getUrls("configUrl");
				}else{
					configUrls = ServerConfig.getUrlsCompat("configUrl");
				}
				// Reaching here means every earlier round failed, so the null result is returned.
				if (configUrls == null || configUrls.length <= 0) {
					return result;
				}
				
				for (int j = 0; j < configUrls.length; j++) {
					this.configUrl = "https://" + configUrls[j];	
					if(Agent.useHttp)
						this.configUrl = "http://" + configUrls[j];
					try {
						result = this.sendRequest(data, false);
						// This leaves only the backup loop, but it is the last round, so the outer
						// loop ends too.
						break;
					} catch (IOException e) {
						logger.logError("BRSDK-HTTPS", e);
						logger.debug("Socket error retry ... " + i + "-" + j);
						Thread.sleep(this.retryDelay);
					} catch (Exception e) {
						logger.logError("BRSDK-HTTPS", e);
						logger.debug("Socket error retry ... " + i + "-" + j);
						Thread.sleep(this.retryDelay);
					}
				}
			} else {
				try {
					result = this.sendRequest(data, true);
					break;
				} catch (IOException e) {
					logger.logError("BRSDK-HTTPS", e);
					logger.debug("Socket error retry ... " + i);
					Thread.sleep(this.retryDelay);
				} catch (Exception e) {
					logger.logError("BRSDK-HTTPS", e);
					logger.debug("Socket error retry ... " + i);
					Thread.sleep(this.retryDelay);
				}
			}
		}
		return result;
	}
}
