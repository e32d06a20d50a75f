package welvilio.upload;

import welvilio.com.welvilio.agent.android.CommonUtils;
import welvilio.com.welvilio.agent.android.harvest.ConfigResponseHandler;
import welvilio.com.welvilio.agent.android.harvest.Harvester;
import welvilio.com.welvilio.agent.android.util.CryptoUtils;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import com.google.protobuf.InvalidProtocolBufferException;

import com.welvilio.agent.android.Agent;
import com.welvilio.sdk.proto.PBSDKTransfer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UploadSender {
	private static Logger logger = LoggerFactory.getLogger();
	/**
	 * Static, so all UploadSender instances share it, but only the data path takes it. Config
	 * requests run without it.
	 */
	private static Lock lock = new ReentrantLock();
	private ConfigFetcher configSender;
	private HttpUploader httpBatcher;
	private HttpsUploader socketSender;
	/**
	 * Holds HttpRequest items. The size check before each offer keeps it at most 11 entries: at
	 * size 10 an item is added, and at size 11 the oldest is dropped first.
	 */
	private Queue httpQueue;
	/**
	 * Holds SecureUploadTask items under the same 11-entry cap as httpQueue.
	 */
	private Queue socketQueue;
	private Harvester harvester;
	private Agent agent;

	public UploadSender(Harvester harvester) {
		this.httpQueue = new LinkedList();
		this.socketQueue = new LinkedList();

		this.harvester = harvester;
		this.agent = harvester.getAgent();
	}

	/**
	 * dataList must hold byte arrays. Most failures return null, but a bad ConfigRequest payload
	 * in config mode throws InvalidProtocolBufferException to the caller.
	 */
	public final PBSDKTransfer.SDKResponse send(ArrayList dataList, boolean config, boolean headerFlag)
			throws InvalidProtocolBufferException, InterruptedException {
		String key;
		ConfigResponseHandler localConfigResponseHandler = this.harvester.getConfigHandler();
		// App key and identity id joined by an underscore, for example "abc_42". Sent as the key
		// query parameter or as a task key.
		key = this.agent.getAppKey() + "_" + this.harvester.getIdentity().getId();
		String statMainId = localConfigResponseHandler.getStatMainId();
		PBSDKTransfer.SDKRequest.Builder localBuilder = PBSDKTransfer.SDKRequest.newBuilder();
		PBSDKTransfer.SDKProtoHeader.Builder headerBuilder = this.harvester.getHeaderFactory()
				.buildHeader(headerFlag);

		// Without a header nothing is sent; tracing is switched on and null is returned.
		if (headerBuilder == null) {
			this.harvester.enableTrace(true);
			return null;
		}
		localBuilder.setHeader(headerBuilder);

		if (config) {
			this.configSender = new ConfigFetcher(this.agent.getConfigUrl()); // 切换发送对象
			logger.debug("Config request ...");
			// Only the first element is used in config mode, and it must parse as a ConfigRequest.
			PBSDKTransfer.ConfigRequest localConfigRequest = PBSDKTransfer.ConfigRequest.parseFrom((byte[]) dataList.get(0));
			localBuilder.setConfigRequest(localConfigRequest.toBuilder());
			byte[] requestBytes = localBuilder.build().toByteArray();
			if (Agent.verboseLogging) {
				PBSDKTransfer.SDKRequest localSDKRequest = PBSDKTransfer.SDKRequest.parseFrom(requestBytes);
				logger.debug("Config protobuf : \n" + localSDKRequest.toString());
			}
			// The variable is reused for the server reply; null means no usable response came
			// back.
			requestBytes = this.configSender.send(requestBytes);
			if (requestBytes == null) {
				return null;
			}
			try {
				PBSDKTransfer.SDKResponse localSDKResponse = PBSDKTransfer.SDKResponse.parseFrom(requestBytes);
				if (Agent.verboseLogging) {
					logger.debug("Response : \n" + localSDKResponse.toString());
				} else {
					logger.debug("Config response ok");
				}
				return localSDKResponse;
			} catch (InvalidProtocolBufferException parseException) {
				logger.error("Server's configResponse appears InvalidProtocolBufferException!");
				return null;
			}
		}
		// Released in the finally block, so every early return below also unlocks.
		lock.lock();
		try {
			String addressHttp = localConfigResponseHandler.getResultAddress();
			// The transport is chosen from the configured address before validation. If the
			// fallback URL replaces a malformed address, this flag still reflects the original.
			boolean isHttp = addressHttp.startsWith("http://");
			try {
				new URL(addressHttp);
			} catch (MalformedURLException localMalformedURLException) {
				logger.warn("Exception", localMalformedURLException);
				addressHttp = Agent.getFallbackUrl();
			}
			Iterator localIterator = dataList.iterator();

			while (localIterator.hasNext()) {
				byte[] buffer = (byte[]) localIterator.next();
				PBSDKTransfer.UploadDataRequest localUploadDataRequest = PBSDKTransfer.UploadDataRequest
						.parseFrom(buffer);
				// Takes the monitor time of the last data entry. An empty datas list makes
				// getDatas(-1) throw, which the outer catch turns into a null result.
				long time = localUploadDataRequest
						.getDatas(localUploadDataRequest.getDatasCount() - 1).getMonitorTime();

				logger.debug("Data request ...");

				localBuilder.setUploadDataRequest(localUploadDataRequest.toBuilder());
				// The header set earlier stays on the same builder, so each payload goes out with
				// it. The order is compress, then encrypt; the verbose check below reverses it
				// with decrypt, then decompress.
				buffer = CommonUtils.compress(localBuilder.build().toByteArray());
				logger.debug("After compress, size : " + buffer.length + "B(" + buffer.length / 1024 + "KB)");
				String RSAkey = this.agent.getEncryptionKey();
				buffer = CryptoUtils.encrypt(buffer, RSAkey);
				logger.debug("After encryption, size : " + buffer.length + "B(" + buffer.length / 1024 + "KB)");
				if (Agent.verboseLogging) {
					// This round trip only feeds the log and does not change what is sent.
					PBSDKTransfer.SDKRequest localSDKRequest = PBSDKTransfer.SDKRequest
							.parseFrom(CommonUtils.decompress(CryptoUtils.decrypt(buffer, RSAkey)));
					logger.debug("Data protobuf : \n" + localSDKRequest.toString());
				}

				try {
					if (!isHttp) {
						// Becomes statMainId plus the monitor time, for example "m1_5000".
						String brKey = statMainId + "_" + time;
						logger.debug("************************* add data to List **************************");
						if (buffer == null) {
							logger.error("The size of data is zero while adding to List!");
							continue;
						}
						SecureUploadTask localSecureUploadTask = new SecureUploadTask(key, brKey, buffer);
						// Drops the oldest task when the queue is full, instead of the new one.
						if (this.socketQueue.size() > 10) {
							logger.debug("remove a piece of old data and save it to List");
							this.socketQueue.poll();
						} else {
							logger.debug("Save it to List directly");
						}
						this.socketQueue.offer(localSecureUploadTask);
					} else {
						logger.debug("************************* add data to queue **************************");
						if (buffer == null) {
							logger.error("The size of data is zero while adding to queue!");
							continue;
						}
						// Parsing happens per item, so a MalformedURLException skips only that
						// item through the inner catch.
						URL localURL = new URL(addressHttp);
						String host = localURL.getHost();
						int port = localURL.getPort();
						// getPort returns -1 when the URL has no explicit port, and the scheme
						// default is used instead, 80 for http.
						if (port == -1) {
							port = localURL.getDefaultPort();
						}
						String path = localURL.getPath();
						// The path always ends in a slash before the query string is added, so
						// "/upload" becomes "/upload/".
						if (!path.endsWith("/")) {
							path += "/";
						}
						if (Agent.traceLogging) {
							logger.debug("Upload Socket host: " + host + ", port: " + port);
						}

						String firstLine = statMainId + "_" + time;

						int contentLength = buffer.length;
						if (Agent.traceLogging) {
							logger.debug("Post Full Url :" + localURL + "?key=" + key);
						}
						StringBuilder header = new StringBuilder();
						// The raw HTTP/1.1 header is built by hand with CRLF line ends, and the
						// empty line closes the header. Content-Length is the size of the
						// encrypted body.
						header.append("POST " + path + "?key=" + key + " HTTP/1.1\r\n");
						header.append("Content-Type: application/x-www-form-urlencoded;charset=UTF-8\r\n");
						header.append("brkey: " + firstLine + "\r\n");
						header.append("Content-Length: " + String.valueOf(contentLength) + "\r\n");
						header.append("Host: " + host + ":" + port + "\r\n");
						header.append("Connection: Keep-Alive\r\n");
						header.append("Accept-Encoding: gzip\r\n");
						header.append("\r\n");
						// getBytes() without an argument uses the platform default charset.
						byte[] firstLineBytes = header.toString().getBytes();
						if (Agent.traceLogging) {
							logger.debug("Header:" + header.toString());
						}
						HttpRequest localHttpRequest = new HttpRequest(addressHttp, key, firstLine, contentLength,
								firstLineBytes, buffer);
						if (this.httpQueue.size() > 10) {
							logger.info("Poll a piece of old data and save it to queue");
							this.httpQueue.poll();
						} else {
							logger.info("Save it to queue directly");
						}
						this.httpQueue.offer(localHttpRequest);
					}
				} catch (MalformedURLException localMalformedURLException) {
					logger.warn("Exception", localMalformedURLException);
				}
			}

			// 如果httpQueue内没有待发送的消息，则退出
			if ((isHttp) && (this.httpQueue.size() <= 0)) {
				logger.error("Error! No data can be sended! return null!");
				return null;
			}
			if ((!isHttp) && (this.socketQueue.size() <= 0)) {
				logger.error("Error! No data can be sended! return null!");
				return null;
			}
			// Only the queue that matches the transport flag is sent; the other queue keeps
			// whatever it holds.
			byte[] server_rt_buff = null;

			// 处理http请求数据发送
			if (isHttp) {
				this.httpBatcher = new HttpUploader();
				// A fresh uploader is created on every call and given the whole queue; its
				// returned bytes are parsed as the SDKResponse.
				server_rt_buff = this.httpBatcher.sendQueue(this.httpQueue);
			} else {
				// The secure sender is built from the address, which may be the fallback URL.
				this.socketSender = new HttpsUploader(addressHttp);
				server_rt_buff = this.socketSender.sendQueue(this.socketQueue);
			}

			// 处理接收后的消息返回，若消息为空或解析异常，则退出
			if (server_rt_buff == null) {
				return null;
			}
			try {
				PBSDKTransfer.SDKResponse localSDKResponse = PBSDKTransfer.SDKResponse
						.parseFrom(server_rt_buff);
				if (Agent.verboseLogging) {
					logger.debug("Response : \n" + localSDKResponse.toString());
				} else {
					logger.debug("Upload response ok");
				}
				return localSDKResponse;
			} catch (InvalidProtocolBufferException e) {
				logger.error("Server's uploadResponse appears InvalidProtocolBufferException! data had discard!");
				return null;
			}
		} catch (Exception e) {
			// Any other failure, including one from the queue senders, is logged and becomes null.
			logger.warn("BRSDK-Sender", e);
			return null;
		} finally {
			lock.unlock();
		}
	}

}
