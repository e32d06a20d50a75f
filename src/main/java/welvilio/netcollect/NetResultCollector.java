/*
 * Collects native DNS and socket events, keeps a protobuf backup of them that can be appended to a
 * file, and turns the inherited list of network records into the NetResult builders to upload.
 * Incoming events are queued and posted as what-0 (DNS) or what-1 (socket) messages to a
 * DataHandler on its own HandlerThread, so startHandler must run before events are added.
 * addDnsRecord and addSocketRecord append to a static backup builder, which saveToFile writes out
 * and then resets. buildUploadList works under recordLock: it sorts records by start time, drops
 * filtered or already uploaded ones, joins DNS lookups to the connections that follow them and
 * rewrites request URLs.
 */
package welvilio.netcollect;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.net.format.DnsEventData;
import com.welvilio.net.format.SocketEventData;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKNetBackup;

import welvilio.app.AppStateMonitor;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateProvider;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import welvilio.record.NetRecord;
import welvilio.util.Base64Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 功能：原生网络请求事件收集类 <br/>
 */
public final class NetResultCollector extends NetEventHandler
{
	private static Logger log = LoggerFactory.getLogger();
	/** 实例对象 **/
	private static NetResultCollector instance = null;
	
	// 保存[DNS事件、SOCKET事件]的备份
	private static PBSDKNetBackup.NetResultBackup.Builder netResultBuilder =
			PBSDKNetBackup.NetResultBackup.newBuilder();
	
	/**
	 * Orders records by NetResult start time, earliest first; buildUploadList sorts with it before
	 * joining DNS records to connections.
	 */
	private Comparator timeComparator = new StartTimeComparator(this);

	/**
	 * Static, yet reassigned by every constructor call; isAppBackground waits on its init thread
	 * and buildUploadList reads the upload URL from its config.
	 */
	private static com.welvilio.agent.android.AgentContext agentState;
	
	/**
	 * Hand-off queue for DNS events: addDnsEvent offers an event and then drains the whole queue
	 * into handler messages, so an event offered by one caller may be posted by another caller's
	 * drain loop.
	 */
	private ConcurrentLinkedQueue dnsQueue;
	
	private ConcurrentLinkedQueue socketQueue;

	/**
	 * Created only in startHandler; until then the add methods fail inside their try blocks and
	 * return false, and the remove methods do nothing.
	 */
	private DataHandler dataHandler;
	
	/**
	 * Owns the Looper that dataHandler runs on; stopHandler quits it.
	 */
	private HandlerThread handlerThread;
	/**
	 * 功能：创建单例对象 
	 */
	private NetResultCollector() {
		super();
		agentState = AgentContextProvider.get();
		dnsQueue = new ConcurrentLinkedQueue();
		socketQueue = new ConcurrentLinkedQueue();
	}
	
	/**
	 * 功能：获取单例对象
	 */
	public static NetResultCollector getInstance() {
		// Lazily created; after stopHandler clears instance, the next call builds a fresh
		// collector with new queues and no handler, so startHandler has to run again.
		if (instance == null) {
			instance = new NetResultCollector();
		}
		return instance;
	}
	
	/**
	 * 功能：拼接域名数据到TCP数据<br/>
	 */
	private static NetRecord findMatchingRecord(final Map dnsHashMap, final NetRecord netRecord) {
		// Returns null when an input is missing or no DNS record has been collected yet; callers
		// then leave the DNS time at 0.
		if (dnsHashMap == null || netRecord == null || dnsHashMap.isEmpty()) {
			return null;
		}
		int targetIp = (int) netRecord.getNetResult().getTargetIp();
		String reqUrl = netRecord.getHostname();
		// Two matching modes: with a hostname, the DNS record is found by exact hostname key;
		// without one, by whether the connection's target IP, as an int, appears in a record's
		// resolved IP array.
		if (reqUrl != null && reqUrl.length() > 0) {
			for (Iterator iterator = dnsHashMap.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String hostname = (String) entry.getKey();
				if (hostname != null) {
					// equals is case-sensitive, so hostnames differing only in letter case do not
					// match.
					if (hostname.equals(reqUrl)) {
						return (NetRecord) entry.getValue();
					}
				}
			}
		} else {
			for (Iterator iterator = dnsHashMap.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				int[] dnsIps = ((NetRecord) entry.getValue()).getDnsIps();
				if (dnsIps == null || dnsIps.length <= 0) {
					return null;
				}
				int len = dnsIps.length;
				for (int i = 0; i < len; i++) {
					if (dnsIps[i] == targetIp) {
						return (NetRecord) entry.getValue();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 功能：本地存储原生事件 <br/>
	 * 
	 * @param path 存储路径
	 */
	public static void saveToFile(String path) {
		// An empty path writes nothing and keeps the backup in memory.
		if (path.length() <= 0) {
			return;
		}
		log.debug("save original net result");
		File file = new File(path);
		OutputStream output = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opens in append mode, so each call adds one more serialized NetResultBackup after
			// whatever the file already holds.
			output = new FileOutputStream(file, true);
			PBSDKNetBackup.NetResultBackup netResultBackup = netResultBuilder
					.build();
			output.write(netResultBackup.toByteArray());
			// 若本地存储成功，内存销毁原生数据
			output.flush();
			output.close();
			// The backup is reset only after a successful write; if creating, writing or closing
			// throws IOException, the records stay in memory for the next attempt.
			netResultBuilder.clear();
			netResultBuilder = null;
			netResultBuilder = PBSDKNetBackup.NetResultBackup.newBuilder();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断当前应用是否处于后台运行
	 */
	private static boolean isAppBackground(){
		try {
			// Blocks the calling thread until agent initialization has finished, so the
			// foreground/background state is read only after it is set up; any failure,
			// interruption included, counts as background.
			agentState.getInitThread().join();
			return AppStateMonitor.getInstance().isInBackground();
		} catch (Exception e) {
			log.error("BRSDK-DH",e);
			return true;
		}
	}
	
	/**
	 * Placeholder result carrying only the current device state, sent when there is nothing else
	 * to upload.
	 */
	private static PBSDKData.NetResult.Builder newDefaultResult() {
		PBSDKData.NetResult.Builder netResultBuilder = PBSDKData.NetResult.newBuilder();
		netResultBuilder.setDevState(DeviceStateProvider.getInstance().getDevState());
		return netResultBuilder;
	}

	
	
	/**
	 * 添加DNS数据事件
	 */
	public final boolean addDnsEvent(DnsEventData dnsEventData) {
		try {
			// Returns false without queueing when the agent is disabled or the event is null.
			if (!com.welvilio.agent.android.AgentRuntime.getInstance().isEnabled() || dnsEventData == null) {
				return false;
			}
			// The background flag is stamped when the event arrives, not when the handler thread
			// processes it.
			dnsEventData.setBackground(isAppBackground());
			boolean sent = false;
			dnsQueue.offer(dnsEventData);
			// The returned flag comes from the last sendMessage call in this loop.
			while (dnsQueue.size() > 0) {
				dnsEventData = (DnsEventData) dnsQueue.poll();
				// Message what 0 marks DNS events; removeDnsMessages clears pending messages with
				// this code.
				sent = dataHandler.sendMessage(Message.obtain(dataHandler,
						0, dnsEventData));
			}
			return sent;
		} catch (Exception e) {
			log.error("BRSDK-DH",e);
		}
		return false;
	} 
	
	
	/**
	 * 添加Socket数据事件
	 */
	public final boolean addSocketEvent(SocketEventData socketEventData) {
		try {
			if (!com.welvilio.agent.android.AgentRuntime.getInstance().isEnabled() || socketEventData == null) {
				return false;
			}
			socketEventData.setBackground(isAppBackground());
			boolean sent = false;
			socketQueue.offer(socketEventData);
			while (socketQueue.size() > 0) {
				socketEventData = (SocketEventData) socketQueue.poll();
				// Message what 1 marks socket events, matching removeSocketMessages.
				sent = dataHandler.sendMessage(Message.obtain(dataHandler,
						1, socketEventData));
			}
			return sent;
		} catch (Exception e) {
			log.error("BRSDK-DH",e);
		}
		return false;
	}
	
	/**
	 * 开启阻塞队列处理
	 */
	public final void startHandler() {
		// Each call starts a new thread and replaces dataHandler; messages are then handled on
		// that thread's Looper in posting order.
		handlerThread = new HandlerThread("dataHandler");
		handlerThread.start();
		dataHandler = new DataHandler(this, handlerThread.getLooper());
	}
	
	/**
	 * 处理DNS数据事件
	 * @param dnsEvent
	 */
	protected final void addDnsRecord(DnsEventData dnsEvent) {
		PBSDKNetBackup.NetRecord.Builder netRecord = PBSDKNetBackup.NetRecord
				.newBuilder();
		PBSDKNetBackup.PB_DnsEventData.Builder dnsrecord;
		// Type 0 tags the backup entry as DNS; addSocketRecord uses 1.
		netRecord.setType(0);
		//  构造DnsEventData消息体的 
		dnsrecord = PBSDKNetBackup.PB_DnsEventData.newBuilder();
		dnsrecord.setStartSec(dnsEvent.getStart_sec());
		dnsrecord.setStartUsec(dnsEvent.getStart_usec());
		dnsrecord.setEndSec(dnsEvent.getEnd_sec());
		dnsrecord.setEndUsec(dnsEvent.getEnd_usec());
		dnsrecord.setErrCode(dnsEvent.getErrCode());
		// 存内存 错误消息
		String errMsg = dnsEvent.getErrMsg();
		// Protobuf string setters reject null, so a missing error message is stored as empty.
		dnsrecord.setErrMsg(errMsg == null ? "" : errMsg);
		// 存内存 主机名
		dnsrecord.setHostname(dnsEvent.getHostname());
		// 存内存 ip数组
		int[] ip = dnsEvent.getIp();
		// A null or empty IP array leaves the repeated ip field empty.
		if (ip != null && ip.length > 0) {
			int len = ip.length;
			for (int i = 0; i < len; i++) {
				dnsrecord.addIp(ip[i]);
			}
		}
		// 存内存 类型 进程id 线程id
		dnsrecord.setPid(dnsEvent.getPid());
		dnsrecord.setTid(dnsEvent.getTid());
		dnsrecord.setType(dnsEvent.getType());
		// 存dns模块事件
		netRecord.setDnsMsg(dnsrecord);

		//DnsEventData作为消息体 最终归类为NetRecord的消息体容器的一部分
		netResultBuilder.addRecords(netRecord);
	}

	/**
	 * 处理Socket事件
	 * @param socketEvent
	 */
	protected final void addSocketRecord(SocketEventData socketEvent) {
		PBSDKNetBackup.NetRecord.Builder netRecord = PBSDKNetBackup.NetRecord
				.newBuilder();
		netRecord.setType(1);

		PBSDKNetBackup.PB_SocketEventData.Builder socketRecord = PBSDKNetBackup.PB_SocketEventData
				.newBuilder();
		socketRecord.setStartSec(socketEvent.getStart_sec());
		socketRecord.setStartUsec(socketEvent.getStart_usec());
		socketRecord.setEndSec(socketEvent.getEnd_sec());
		socketRecord.setEndUsec(socketEvent.getEnd_usec());
		socketRecord.setErrCode(socketEvent.getErrCode());
		socketRecord.setPid(socketEvent.getPid());
		socketRecord.setTid(socketEvent.getTid());
		socketRecord.setType(socketEvent.getType());
		// 已编码
		byte[] content = socketEvent.getContent();
		// Raw payload bytes are Base64-encoded before storing; a null payload is replaced by an
		// empty array first.
		socketRecord.setContent(Base64Util.encode(content == null ? new byte[0]
				: content));
		socketRecord.setLocalIP(socketEvent.getLocalIP());
		socketRecord.setLocalPort(socketEvent.getLocalPort());
		socketRecord.setRemoteIp(socketEvent.getRemoteIP());
		socketRecord.setRemotePort(socketEvent.getRemotePort());
		socketRecord.setS(socketEvent.getS());

		netRecord.setSocketMsg(socketRecord);
		// Appends to the static backup shared with addDnsRecord, so entries of both types keep
		// call order until saveToFile writes and resets it.
		netResultBuilder.addRecords(netRecord);
	}
	
	/**
	 * 停止处理线程并释放单例
	 */
	public final void stopHandler() {
		// Quits the looper only if startHandler ran; HandlerThread.quit drops messages still
		// pending. instance is cleared so the next getInstance builds a new collector.
		if(dataHandler != null) {
			handlerThread.quit();
		}
		if (instance != null) {
			instance = null;
			log.debug("Null singleHandler ...");
		}
	}

	/**
	 * 清除DNS事件
	 */
	public final void removeDnsMessages() {
		// Drops DNS messages still waiting on the handler thread; does nothing before
		// startHandler.
		if (dataHandler != null) {
			dataHandler.removeMessages(0);
		}
	}
	
	
	/**
	 * 清除Socket事件
	 */
	public final void removeSocketMessages() {
		if (dataHandler != null) {
			dataHandler.removeMessages(1);
		}
	}
	
	public final ArrayList buildUploadList()
	{
		// exceptionRecords collects records to remove from resultRecords once the loop ends;
		// uploadRecords collects the NetResult builders returned.
		ArrayList exceptionRecords = new ArrayList();
		ArrayList uploadRecords = new ArrayList();
		ArrayList responseHeaderRes = new ArrayList();
		// resultRecords is the inherited record list; the lock is held for sorting, filtering and
		// removal and is released in finally, even on the early return below.
		recordLock.lock();
		try {
			// With no records at all, the result is a single default entry carrying device state.
			if (resultRecords.size() <= 0) {
				log.debug("no net result, default data");
				PBSDKData.NetResult.Builder netResult = newDefaultResult();
				uploadRecords.add(netResult);
				return uploadRecords;
			}

			// 按开始时间由小到大排序
			Collections.sort(resultRecords, timeComparator);

			// Filled as the sorted loop runs, so a connection can join only successful DNS records
			// that started before it, and a later lookup for the same hostname replaces the
			// earlier one. Example: lookups for one host at 100 and 300 us leave the 300 us record
			// for records after it.
			Map dnsHashMap = new HashMap();
			Iterator iterator;
			// 数据过滤
			Set reqUrlFilter = com.welvilio.agent.android.AgentRuntime.getRequestUrlFilter();
			Set hostnameFilter = com.welvilio.agent.android.AgentRuntime.getHostnameFilter();
			Set targetFilter = com.welvilio.agent.android.AgentRuntime.getTargetFilter();
			List urlFilter = new ArrayList();

			// 获取网络过滤配置
            String[] tcpingUrl;
            // Reads tcpingUrl through one of two preference readers chosen by API level; any
            // request URL equal to one of its entries is dropped below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
               tcpingUrl = com.welvilio.agent.android.AgentPreferences.getStringArray("tcpingUrl");
            } else {
                tcpingUrl = com.welvilio.agent.android.AgentPreferences.getStringArrayCompat("tcpingUrl");
            }
			if (tcpingUrl != null && tcpingUrl.length > 0) {
				urlFilter.addAll(Arrays.asList(tcpingUrl));
			}
			String reqUrl = null;
			String reqHost = null;
			String range = null;

			// Records reaching the bottom of the loop are scheduled for removal: those already
			// uploaded and those matching a filter. Records left via continue stay in
			// resultRecords for the next call.
			iterator = resultRecords.iterator();
			while (iterator.hasNext()) {
				// 获取每一个原生事件
				NetRecord netRecord = (NetRecord) iterator.next();

				// 赛选已上传过的原生数据
				if (netRecord.uploaded) {
					// Flagged uploaded by an earlier call, so an uploaded record lives in
					// resultRecords until the call after its upload.
					log.debug(netRecord.getType() + "\u6570\u636e\u5df2\u4e0a\u4f20\u8fc7..");
				}else{
					PBSDKData.NetResult.Builder netResult = netRecord.getNetResult();
					// 过滤目标IP
					if (NetRecord.isFilteredTarget(netResult)) {
						log.debug("Remove record, targetIp : "
								+ formatIpAddress(netResult.getTargetIp()));
					}else {
						reqUrl = netResult.getRequestUrl();
						// A record without a request URL is neither uploaded nor removed; it stays
						// for later calls.
						if(reqUrl==null){
							continue;
						}
						// 过滤url
						if (urlFilter.contains(reqUrl)
								|| com.welvilio.agent.android.AgentRuntime.getTargetFilter().contains(
										reqUrl)
								|| agentState.getConfig().getUploadUrl().equals(reqUrl)) {
							// 过滤数据加入删除队列
							log.debug("Remove record, reqUrl : "
									+ reqUrl);
						} else {
							// 过滤hostname
							reqHost = netRecord.getHostname();
							// Only a non-empty hostname is checked, against the config and upload
							// hosts and the three filter sets.
							if (reqHost != null && reqHost.length() > 0
									&& (com.welvilio.agent.android.AgentRuntime.getConfigHost().equals(reqHost)
											|| com.welvilio.agent.android.AgentRuntime.getUploadHost().equals(reqHost)
											|| reqUrlFilter.contains(reqHost)
											|| hostnameFilter.contains(reqHost)
											|| targetFilter.contains(reqHost))) {
									log.debug("Remove record, hostname : "
											+ reqHost);
							} else {
								// The formatted target IP, a colon and the target port, matched
								// against port-level filter entries.
								range = formatIpAddress((int) netResult
										.getTargetIp()) +
										":" +
										netResult.getTargetPort();

								// 过滤端口
								if (!reqUrlFilter.contains(range)
										&& !hostnameFilter.contains(range)
										&& !targetFilter.contains(range)) {
									ArrayList responseHeaderResponse = netRecord
											.getHttpResults();
									int dnsTime = netResult.getDnsTimeUs();
									int typeOri = netRecord.getType();

									// 类型为-1表示DNS记录
									if (typeOri == -1) {
										// A failed DNS lookup is uploaded on its own as a new
										// result holding only activity, timing, error ids and the
										// hostname as request URL; it never enters dnsHashMap.
										if (netResult.getErrorId() > 0) {
											PBSDKData.NetResult.Builder record2 = null;
											String hostname = netRecord.getHostname();
											if (netResult != null
													&& hostname != null) {
												record2 = PBSDKData.NetResult
														.newBuilder();
												record2.setActivityId(netResult
														.getActivityId());
												record2.setActivityName(netResult
														.getActivityName());
												record2.setStartTimeUs(netResult
														.getStartTimeUs());
												record2.setEndTimeUs(netResult
														.getEndTimeUs());
												record2.setErrorId(netResult
														.getErrorId());
												record2.setRequestUrl(hostname);
												record2.setSubErrorId(netResult
														.getSubErrorId());
											}
											if (record2 != null) {
												uploadRecords.add(record2);
											}
											if (com.welvilio.agent.android.AgentRuntime.verboseLog) {
												log.debug("NetResult {dns error, netId='" +
														record2.getSocketId() +
														"' activityName='" +
														record2.getActivityName() +
														"' activityId='" +
														record2.getActivityId() +
														"' start='" +
														record2.getStartTimeUs() +
														"' endTime='" +
														record2.getEndTimeUs() +
														"' dns='" +
														record2.getDnsTimeUs() +
														"' tcp='"
														+ record2.getConnectTimeUs() +
														"' srcIp='" +
														formatIpAddress(record2
																.getLocalIp()) +
														"' srcPort='" +
														record2.getLocalport() +
														"' tgtIp='" +
														formatIpAddress((int) record2
																.getTargetIp()) +
														"' tgtPort='" +
														record2.getTargetPort() +
														"' errId='" +
														record2.getErrorId() +
														"' sslTime='" +
														record2.getSsltimeUs() +
														"' reqUrl='" +
														record2.getRequestUrl() +
														"' reqTime='" +
														record2.getRequestTimeUs() +
														"' reqDataSize='" +
														record2.getRequestDataSize() +
														"' reqHeader='" +
														record2.getRequestHeader() +
														"' respTime='" +
														record2.getResponseTimeUs() +
														"' respDataSize='" +
														record2.getResponseDataSize() +
														"' respHeader='" +
														record2.getResponseHeader() +
														"' downloadTime='" +
														record2.getDownloadTimeUs() +
														"' devState='" +
														record2.getDevState().toString() +
														"' reqGUID='" +
														record2.getRequestGuid() +
														"' respGUID='" +
														record2.getResponseGuid() +
														"' }");
											}
											// Flagged and kept, so the next call removes it.
											netRecord.uploaded = true;
											continue;
										}

										// A successful lookup with a DNS time, a non-blank
										// hostname and at least one IP serves only as join data:
										// it is stored by hostname and never uploaded itself.
										// Lookups failing any of these checks fall through to the
										// connection handling below.
										if (dnsTime > 0
												&& netRecord.getHostname() != null
												&& netRecord.getHostname().trim()
														.length() > 0
												&& netRecord.getDnsIps() != null
												&& netRecord.getDnsIps().length > 0) {
											dnsHashMap.put(netRecord.getHostname(), netRecord);
											continue;
										}
									}

									// Connections still in progress without an error are left for
									// a later call.
									if (!netRecord.finished && netResult.getErrorId() == 0) {
										continue;
									}

									// Records with HTTP results upload those results in place of
									// the connection result, each given the matched DNS time and
									// DNS server IP, or 0 when nothing matches.
									if (responseHeaderResponse != null
											&& responseHeaderResponse.size() > 0) {
										netRecord.setMerged(true);
										int dnsTimeUs = 0;
										String hostname = null;
										long dnsServerIp = 0L;
										NetRecord matchingDns = findMatchingRecord(
												dnsHashMap, netRecord);
										if (matchingDns != null) {
											dnsTimeUs = matchingDns.getNetResult()
													.getDnsTimeUs();
											hostname = matchingDns.getHostname();
											dnsServerIp = matchingDns.getNetResult()
													.getDnsServerIp();
										}

										Iterator hostHttpRes = responseHeaderResponse.iterator();
										while (hostHttpRes.hasNext()) {
											PBSDKData.NetResult.Builder netResult2 = (PBSDKData.NetResult.Builder) hostHttpRes.next();
											netResult2.setDnsTimeUs(dnsTimeUs);
											netResult2.setDnsServerIp(dnsServerIp);
											String reUrl = netResult2.getRequestUrl().trim();
											if (reUrl != null && reUrl.length() != 0) {
												if (!reUrl.startsWith("http://")
														&& !reUrl.startsWith("https://")) {
													String host = hostname;
													if (host == null
															|| host.trim()
																	.length() == 0) {
														host = formatIpAddress(netResult2
																.getTargetIp());
													}
													String requestUrl = "http://";
													if (netResult2
															.getTargetPort() == 443) {
														requestUrl = "https://";
													}
													if (reUrl.startsWith("/")) {
														requestUrl = requestUrl
																+ host + reUrl;
													} else {
														requestUrl = requestUrl
																+ host + "/"
																+ reUrl;
													}
													netResult2
															.setRequestUrl(requestUrl);
												}
											} else {
												// An empty URL becomes host:port; the formatted IP
												// assigned to hostname here is reused for the
												// remaining results of this record.
												if (hostname == null
														|| hostname.trim()
																.length() == 0) {
													hostname = formatIpAddress((int) netResult2
															.getTargetIp());
												}
												netResult2.setRequestUrl(hostname
														+ ":"
														+ netResult2
																.getTargetPort());
											}

											// 更新非法activityName
											if (netResult2.getActivityName()
													.trim().equals("Launcher")) {
												log.debug("update current activity info");
												// Results attributed to 'Launcher' are reassigned to
												// the current activity name and id at upload time.
												netResult2.setActivityName(ActivityInfo
														.getActivityName());
												netResult2.setActivityId(ActivityInfo
														.getActivityId());
											}

											// Headers are kept only for results with an error id
											// of 400 or more; for all others both header strings
											// are blanked.
											if (netResult2.getErrorId() < 400) {
												netResult2.setRequestHeader("");
												netResult2.setResponseHeader("");
											}
											if (com.welvilio.agent.android.AgentRuntime.verboseLog) {
												log.debug("NetResult { netId='"
														+ netResult2.getSocketId()
														+
														"' activityName='" +
														netResult2.getActivityName() +
														"' activityId='" +
														netResult2.getActivityId() + "' start='" +
														netResult2.getStartTimeUs() + "' endTime='" +
														netResult2.getEndTimeUs() + "' dns='" +
														netResult2.getDnsTimeUs() +
														"' tcp='"
														+ netResult2.getConnectTimeUs()
														+ "' srcIp='" +
														formatIpAddress((int) netResult2.getLocalIp()) +
														"' srcPort='" + netResult2.getLocalport() +
														"' tgtIp='"+ formatIpAddress((int) netResult2.getTargetIp()) +
														"' tgtPort='" + netResult2.getTargetPort() +
														"' errId='" + netResult2.getErrorId() +
														"' sslTime='" + netResult2.getSsltimeUs() +
														"' reqUrl='" + netResult2.getRequestUrl() +
														"' reqTime='" + netResult2.getRequestTimeUs() +
														"' reqDataSize='" + netResult2.getRequestDataSize() +
														"' reqHeader='" + netResult2.getRequestHeader() +
														"' respTime='" + netResult2.getResponseTimeUs() +
														"' respDataSize='" + netResult2.getResponseDataSize() +
														"' respHeader='" + netResult2.getResponseHeader() +
														"' downloadTime='" + netResult2.getDownloadTimeUs() +
														"' devState='"+ netResult2.getDevState().toString() +
														"' dnsServerIp='"+ formatIpAddress((int) netResult.getDnsServerIp()) +
														"' reqGUID='" +
														netResult2.getRequestGuid() + 
														"' respGUID='" +
														netResult2.getResponseGuid() +
														"' }");
											}
										}
										// All HTTP results go out together; the flag below makes
										// the next call remove the record.
										uploadRecords
												.addAll(responseHeaderResponse);
										netRecord.uploaded = true;
										continue;
									}

									// A finished connection with an error and no HTTP results is
									// uploaded as a copy of its own result, with the DNS time from
									// the match and the request URL set to host:port.
									if (netResult.getErrorId() != 0
											&& netRecord.finished) {
										// Without an activity name nothing is uploaded, but the
										// record is still flagged uploaded below, so the next call
										// drops it.
										if (!netResult.getActivityName().trim()
												.isEmpty()) {
											PBSDKData.NetResult.Builder record3 = null;
											if (netRecord != null) {
												int dnsTimeUs = 0;
												String hostname = null;
												NetRecord matchingDns = findMatchingRecord(
														dnsHashMap, netRecord);
												if (matchingDns != null) {
													dnsTimeUs = matchingDns.getNetResult()
															.getDnsTimeUs();
													hostname = matchingDns.getHostname();
												}
												// newBuilder from a built message gives an
												// independent builder, so the changes below leave
												// the record's own result untouched.
												record3 = PBSDKData.NetResult
														.newBuilder(netRecord
																.getNetResult().build());
												record3.setDnsTimeUs(dnsTimeUs);
												if (hostname == null
														|| hostname.trim()
																.length() == 0) {
													hostname = formatIpAddress(record3
															.getTargetIp());
												}
												if (hostname != null) {
													record3.setRequestUrl(hostname
															+ ":"
															+ record3
																	.getTargetPort());
												}
											}
											if (record3 != null) {
												uploadRecords.add(record3);
											}
											if (com.welvilio.agent.android.AgentRuntime.verboseLog) {
												log.debug("NetResult {socket error, netId='" +
														record3.getSocketId() +
														"' activityName='" +
														record3.getActivityName() +
														"' activityId='" +
														record3.getActivityId() +
														"' start='" +
														record3.getStartTimeUs() +
														"' endTime='" +
														record3.getEndTimeUs() +
														"' dns='" +
														record3.getDnsTimeUs() +
														"' tcp='"
														+ record3.getConnectTimeUs() +
														"' srcIp='" +
														formatIpAddress((int) record3.getLocalIp()) +
														"' srcPort='" +
														record3.getLocalport() +
														"' tgtIp='" +
														formatIpAddress((int) record3.getTargetIp()) +
														"' tgtPort='" +
														record3.getTargetPort() +
														"' errId='" +
														record3.getErrorId() +
														"' sslTime='" +
														record3.getSsltimeUs() +
														"' reqUrl='" +
														record3.getRequestUrl() +
														"' reqTime='" +
														record3.getRequestTimeUs() +
														"' reqDataSize='" +
														record3.getRequestDataSize() +
														"' reqHeader='" +
														record3.getRequestHeader() +
														"' respTime='" +
														record3.getResponseTimeUs() +
														"' respDataSize='" +
														record3.getResponseDataSize() +
														"' respHeader='" +
														record3.getResponseHeader() +
														"' downloadTime='" +
														record3.getDownloadTimeUs() +
														"' devState='" +
														record3.getDevState().toString() +
														"' dnsServerIp='" +
														formatIpAddress((int) netResult.getDnsServerIp()) +
														"' reqGUID='" +
														record3.getRequestGuid() +
														"' respGUID='" +
														record3.getResponseGuid() +
														"' }");
											}
										} else {
											log.warn("Error TCP data -- ActivityName null!");
										}

										netRecord.uploaded = true;
										continue;
									}

									// Records not yet complete wait for a later call.
									if (!netRecord.isComplete()) {
										continue;
									}

									PBSDKData.NetResult.Builder netResult2 = netRecord
											.getNetResult();
									// Merged records are skipped here; their HTTP results went out above.
									if (!netRecord.isMerged()) {
										if (netResult2 != null) {
											uploadRecords.add(netResult2);
											if (com.welvilio.agent.android.AgentRuntime.verboseLog) {
												log.debug("NetResult { netId='" +
														netResult2.getSocketId()
														+
														"' activityName='" +
														netResult2.getActivityName() +
														"' activityId='" +
														netResult2.getActivityId() +
														"' start='" +
														netResult2.getStartTimeUs() +
														"' endTime='" +
														netResult2.getEndTimeUs() +
														"' dns='" +
														netResult2.getDnsTimeUs() +
														"' tcp='" +
														netResult2.getConnectTimeUs() +
														"' srcIp='" +
														formatIpAddress((int) netResult2.getLocalIp()) +
														"' srcPort='" +
														netResult2.getLocalport() +
														"' tgtIp='" +
														formatIpAddress((int) netResult2.getTargetIp()) +
														"' tgtPort='" +
														netResult2.getTargetPort() +
														"' errId='" +
														netResult2.getErrorId() +
														"' sslTime='"
														+ netResult2.getSsltimeUs() +
														"' reqUrl='" +
														netResult2.getRequestUrl() +
														"' reqTime='" +
														netResult2.getRequestTimeUs() +
														"' reqDataSize='" +
														netResult2.getRequestDataSize() +
														"' reqHeader='" +
														netResult2.getRequestHeader() +
														"' respTime='" +
														netResult2.getResponseTimeUs() +
														"' respDataSize='" +
														netResult2.getResponseDataSize() +
														"' respHeader='" +
														netResult2.getResponseHeader() +
														"' downloadTime='" +
														netResult2.getDownloadTimeUs() +
														"' devState='" +
														netResult2.getDevState().toString() +
														"' dnsServerIp='" +
														formatIpAddress((int) netResult2.getDnsServerIp()) +
														"' }");
											}
										} else {
											continue;
										}
									} else {
										continue;
									}
									// Reached only after a plain connection result was added to
									// the upload list.
									netRecord.uploaded = true;
									continue;

								} else {
									// 取目标IP和端口
											log.debug("Remove record, targetIp and targetPort : "
													+ range);
								}
							}
						}
					}
				}
				// 将过滤原生数据加入删除队列
				exceptionRecords.add(netRecord);
			}

			// 删除失效组件数据
			resultRecords.removeAll(exceptionRecords);
		} finally {
			recordLock.unlock();
		}

		// Filtering can leave nothing to send; a default device-state entry keeps the returned
		// list non-empty, as in the empty-input case.
		if (uploadRecords.size() == 0) {
			uploadRecords.add(newDefaultResult());
		}
		// 返回有效原生事件数据
		return uploadRecords;
	}

}
