/*
 * Turns low-level DNS and socket events into NetRecord entries that track each connection's
 * timing, errors, SSL state and HTTP request/response pairs. onDnsEvent and onSocketEvent are the
 * entry points. They convert event timestamps with toAbsoluteTimeUs and create records under
 * recordLock for DNS lookups and connects. For later events they find the matching record in
 * resultRecords, newest first, by local port or socket id. Send, receive, close and error events
 * go through finishRecord, which builds a NetResult and hands it to the record. handleDataTransfer
 * is a separate static step: it takes one such result with the record's pending builders, parses
 * the HTTP stream and pairs requests with responses by queue position.
 */
package welvilio.netcollect;

import android.os.SystemClock;

import welvilio.app.AppStateMonitor;
import welvilio.com.welvilio.agent.android.CommonUtils;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import welvilio.parser.ParseState;
import welvilio.parser.StreamParser;
import welvilio.record.NetRecord;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.net.format.DnsEventData;
import com.welvilio.net.format.SocketEventData;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The event handlers share resultRecords and recordLock across calls; lastUptimeUs is touched only
 * by recordUptime.
 */
public abstract class NetEventHandler {
    private static final String TAG = NetEventHandler.class.getName();
    private static Logger logger = LoggerFactory.getLogger();

    /**
     * Holds SystemClock uptime converted to microseconds, as set by recordUptime.
     */
    private long lastUptimeUs = 0;
    /**
     * Holds every NetRecord created by onDnsEvent and onSocketEvent, in arrival order; lookups
     * scan it from the end so the newest matching record wins. Collections.synchronizedList makes
     * each single add or get atomic.
     */
    public List resultRecords;
    /**
     * Held around record creation in onDnsEvent and onSocketEvent and around the socket-error
     * branch; the other branches read resultRecords without it.
     */
    public Lock recordLock;

    /**
     * Both shared fields are set before the DNS, socket and HTTP listener objects are built, so
     * each listener receives this handler with its state already in place. The listener instances
     * are not stored here.
     */
    public NetEventHandler() {
        resultRecords =  Collections.synchronizedList(new ArrayList());
        this.recordLock = new ReentrantLock();
        new DnsListener(this);
        new SocketListener(this);
        new HttpListener(this);
    }

    /**
     * Fills a response builder from a fully parsed response buffer and returns the HTTP status
     * code, or 0 when no status line is found. Status 100 returns early without setting an error
     * id or header, so the caller can keep waiting for the final response. With isclean true it
     * also compares Content-Length against the bytes seen beyond the parser buffer. Any exception
     * other than a status-code parse failure is logged, and the code found so far is returned.
     */
    private static int parseResponseHeader(NetRecord record, PBSDKData.NetResult.Builder builder, StreamParser parser, PBSDKData.NetResult result,boolean isclean) {
        // A null result, as on the flush path, leaves the end time and sub-error already on the
        // builder.
        if(result!=null){
        	builder.setEndTimeUs(result.getEndTimeUs());
        	builder.setSubErrorId(result.getErrorId());
        }
        builder.setResponseDataSize(parser.getDataSize());
        int code = 0;
        try {
            // Decodes the parser's whole buffer as UTF-8; the status line and headers are searched
            // in this text.
            String headerStr = new String(parser.buffer.bytes, "utf-8");
            String val;
            try {
                val = HttpHeaders.getHeaderValue("br-resp-key", headerStr);
                // The response key header becomes the response GUID only when a record is given.
                if(record!=null){
                	builder.setResponseGuid(val);
                }
                // Searching without the leading H still finds a status line preceded by stray
                // bytes; e.g. "\r\nHTTP/1.1 200 OK" gives index 3.
                int headerIndex = headerStr.indexOf("TTP/1.1 ");
                // Index 0 means the text starts with "TTP" and has no H before it, and -1 means
                // there is no HTTP/1.1 status line; both yield status 0.
                if (headerIndex <= 0) {
                    return 0;
                }
                //解析 HTTP/1.1 ***要从H开始，这就是为什么从下标减1，只要不等于1说明，解析到的》1，需要移动下标
                if (headerIndex > 1) {
                    // Continuing the example, substring(2) leaves "HTTP/1.1 200 OK".
                    headerStr = headerStr.substring(headerIndex - 1);
                }
                code = HttpHeaders.parseStatusCode(headerStr);
                // An interim 100 Continue returns before the error id and header are written, so
                // the builder is left free for the final response.
                if(code == 100){
                	return code;
                }
                builder.setErrorId(code);
                // Stored header text is capped at 8192 characters.
                if(headerStr.length() > 8192){
                    builder.setResponseHeader(headerStr.substring(0, 8192));
                }else{
                	builder.setResponseHeader(headerStr);
                }
            }catch(NumberFormatException e){
            	// A malformed status line is only logged; code stays 0 and the Content-Length
            	// check below still runs.
            	logger.error("exception occured while parsing stateCode, header : " + headerStr);
            }

          	// Without isclean the Content-Length check is skipped.
          	if(!isclean){
          		return code;
          	}else {
          		// Header names are matched against the lowercased text, and a missing or empty
          		// Content-Length counts as 0.
          		String contentLengthStr = HttpHeaders.getHeaderValue("content-length", headerStr.toLowerCase());
                if (contentLengthStr == null || contentLengthStr.equals("")) {
                    contentLengthStr = "0";
                }
                try {
                    int respDataLength = Integer.parseInt(contentLengthStr);
                    // Counts the bytes beyond the parser buffer; e.g. a response size of 5000 with
                    // a 300-byte buffer gives 4700. If Content-Length claims more than that and
                    // some such bytes arrived, error 643 is set, but only when a result was passed
                    // in.
                    int dataSize = builder.getResponseDataSize() - parser.buffer.bytes.length;
                    if (respDataLength > dataSize && dataSize > 0) {
                    	if(result!=null){
                    		builder.setErrorId(643);
                    	}
                    }
                } catch (NumberFormatException e) {
                }

          	}
        } catch (Exception e) {
            logger.exception(TAG, e);
        }
        return code;
    }
    /**
     * Returns an offset from the agent's start time in microseconds. The event's seconds and
     * microseconds are combined, and the start time in milliseconds is scaled by 1000 and
     * subtracted. Example: sec 100, usec 500 and a start of 99000 ms give 100000500 - 99000000 =
     * 1000500.
     */
    private static long toAbsoluteTimeUs(long sec, long usec) {
        return sec * 1000000L + usec - com.welvilio.agent.android.AgentCore.getInstance().getStartTimeMs() * 1000L;
    }

    /**
     * Finds the first open record with socket id s, scanning in list order, unlike the
     * newest-first helpers. When lp is positive the socket id alone decides; otherwise port must
     * be non-positive or equal to the record's original socket id.
     */
    private static NetRecord findRecord(int s, int lp, int port, List l) {
        for (Object aList : l) {
            NetRecord record = (NetRecord) aList;
            if (s == record.getSocketId() && !record.isClosed() && (lp > 0 || port <= 0 || port == record.getOriginalSocketId())) {
                return record;
            }
        }
        return null;
    }

    /**
     * Searches newest first for an open record. A positive local port is matched against the
     * record's local port, and s is then ignored. Only when lp is 0 or negative is s compared with
     * the original socket id. If both are non-positive, nothing matches.
     */
    private static NetRecord findLatestRecord(int lp, int s, List l) {
        if (l == null) {
            return null;
        }
        for (int i = l.size() - 1; i >= 0; i--) {
            NetRecord r = (NetRecord) l.get(i);
            if (!r.isClosed()) {
                if (lp > 0) {
                    if (lp == r.getLocalPort()) {
                        return r;
                    }
                } else if (s > 0) {
                    if (s == r.getOriginalSocketId()) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the newest open, non-SSL record on local port lp that already has a connect result;
     * the type 25 branch uses it to attach an SSL session to an existing TCP record.
     */
    private static NetRecord findCompletedRecord(int lp, List l) {
        for (int i = l.size() - 1; i >= 0; i--) {
            NetRecord r = (NetRecord) l.get(i);
            if (lp == r.getLocalPort() && !r.isClosed() && r.getConnectResult() != null && !r.isSsl()) {
                return r;
            }
        }
        return null;
    }

    /**
     * Builds one NetResult for a send (type 0), a receive (type 1) or another event from the
     * record's connect result, and returns what record.addResult returns. Types 0 and 1 copy size,
     * times and the address and connect fields. Every other type sets only error, background flag,
     * device state and activity.
     */
    private static PBSDKData.NetResult finishRecord(NetRecord record, int type, int errCode, byte[] data, int contentLength, long startUs, long endUs, boolean isBackground) {
        // Any send, receive, close or error result marks the record connected, so later
        // connect-end events no longer overwrite its connect time.
        record.connected = true;
        PBSDKData.NetResult.Builder finishResultBuilder = PBSDKData.NetResult.newBuilder();
        switch (type) {
            case 0:
                // For a send, contentLength is the request size, and the SSL time comes from the
                // connect result, which the handshake events fill in.
                finishResultBuilder.setRequestDataSize(contentLength);
                finishResultBuilder.setStartTimeUs(startUs);
                finishResultBuilder.setEndTimeUs(endUs);
                finishResultBuilder.setSsltimeUs(record.getConnectResult().getSsltimeUs());
              	//ip port src dst
                finishResultBuilder.setLocalIp(record.getConnectResult().getLocalIp());
                finishResultBuilder.setLocalport(record.getConnectResult().getLocalport());
                finishResultBuilder.setTargetIp(record.getConnectResult().getTargetIp());
                finishResultBuilder.setTargetPort(record.getConnectResult().getTargetPort());
                finishResultBuilder.setConnectTimeUs(record.getConnectResult().getConnectTimeUs());
                break;
            case 1:
                // For a receive, contentLength counts as response size, and SSL time is not
                // copied.
                finishResultBuilder.setResponseDataSize(contentLength);
                finishResultBuilder.setStartTimeUs(startUs);
                finishResultBuilder.setEndTimeUs(endUs);
              	//ip port src dst
                finishResultBuilder.setLocalIp(record.getConnectResult().getLocalIp());
                finishResultBuilder.setLocalport(record.getConnectResult().getLocalport());
                finishResultBuilder.setTargetIp(record.getConnectResult().getTargetIp());
                finishResultBuilder.setTargetPort(record.getConnectResult().getTargetPort());
                finishResultBuilder.setConnectTimeUs(record.getConnectResult().getConnectTimeUs());
                break;
            default:
                break;

        }
        // The error id comes from CommonUtils.mapErrorCode(errCode, 600).
        finishResultBuilder.setErrorId(CommonUtils.mapErrorCode(errCode, 600));
        //原始错误码放这
        finishResultBuilder.setSubErrorId(errCode);
        finishResultBuilder.setIsBackground(isBackground);
      
        // Device state is taken from the connect result and replaced by the collector's current
        // state when the connect result has none.
        finishResultBuilder.setDevState(record.getConnectResult().getDevStateBuilder());
        if(record.getConnectResult().getDevStateBuilder()==null){
        	finishResultBuilder.setDevState(welvilio.com.welvilio.agent.android.harvest.DevStateCollector.getInstance().getDevState());
        }


        //放进脚印
        finishResultBuilder.setActivityName(record.getConnectResult().getActivityName());
        finishResultBuilder.setActivityId(record.getConnectResult().getActivityId());
       
        // Activity falls back to the current ActivityInfo values when the connect result's name is
        // null, empty or "Launcher". The null test comes first, so equals is never called on null.
        if(record.getConnectResult().getActivityName()==null
        		||record.getConnectResult().getActivityName().equals("Launcher")
        		||record.getConnectResult().getActivityName().length()<=0){
        	  finishResultBuilder.setActivityName(ActivityInfo.getActivityName());
              finishResultBuilder.setActivityId(ActivityInfo.getActivityId());
        }


        PBSDKData.NetResult finishResult;
        // Both branches build the same result and differ only in dropping data, so raw bytes reach
        // addResult only when data is non-null and raw data is enabled.
        if (!(data == null || !record.isRawDataEnabled())) {
        	finishResult = finishResultBuilder.build();
        } else {
        	finishResult = finishResultBuilder.build();
            data = null;
        }
        return record.addResult(type, finishResult, data);
    }

    public static String formatIpAddress(long ipAddress) {
        long result = 0;

        long tmp = ipAddress & 0xff;
        result |= (tmp << 24) & 0xFF000000;

        tmp = ipAddress & 0x000000000000ff00L;
        result |= (tmp << 8) & 0x00FF0000;

        tmp = ipAddress & 0x0000000000ff0000L;
        result |= (tmp >> 8) & 0x0000FF00;

        tmp = ipAddress & 0x00000000ff000000L;
        result |= (tmp >> 24) & 0x000000FF;

        String ip = "" + (((result & 0xFF000000) >> 24) & 0x000000FF) + "." + (
                ((result & 0xFF0000) >> 16) & 0x000000FF) + "." + (
                ((result & 0xFF00) >> 8) & 0x000000FF) + "." + (result & 0x000000FF);
        if (com.welvilio.agent.android.AgentCore.debugEnabled) {
            logger.debug("ipHex : " + Long.toHexString(result) + " -- ipStr : " + ip);
        }
        return ip;
    }

    private static String parseRequestUrl(String header, String host, boolean isSsl) {
        try {
            int headerIndex = header.indexOf("\r\n");
            String line = header.substring(0, headerIndex);

            String[] strArr = null;
            if (line != null) {
                strArr = line.split(" ");
            }
            if (strArr == null) {
                return null;
            }

            String url = strArr[1];
            if (strArr[0].toLowerCase().equals("connect")) {
                return "";
            }
            // With a null or blank host, a relative target is returned as it is.
            if (!url.startsWith("http://") && !url.startsWith("https://") && host != null && host.trim().length() > 0) {
                String baseUrl = null;
                if (isSsl) {
                    baseUrl = "https://";
                } else {
                    baseUrl = "http://";
                }
                if (url.startsWith("/")) {
                    url = baseUrl + host + url;
                } else {
                    url = baseUrl + host + "/" + url;
                }
            }
            return url;
        } catch (Exception e) {
            logger.error("exception occured while parsing request address, header : " + header);
        }
        return null;
    }

    /**
     * Applies a connect-end event to the newest open record that matches the local port or socket
     * id. Only type 4 touches the error. Error code 110 leaves the connected flag unchanged. The
     * mapped error replaces the existing one only when that is 0, 110 or 615, so any other earlier
     * error is kept.
     */
    private void handleTcpConnectEnd(int lp, int s, int errCode, long endTime, List l, int type) {
        if (l == null || l.size() == 0) {
            logger.debug(s + "socketId,tcp-connect-end data, can not find result record. localport:" + lp);
            return;
        }
        NetRecord netRecord = findLatestRecord(lp, s, l);
        if (netRecord != null) {
            int useTime;
            PBSDKData.NetResult.Builder netResultBuilder = netRecord.getConnectResult();
            logger.debug("handleTcpConnectEnd ip : " + formatIpAddress(netResultBuilder.getTargetIp()) + " port : " + netResultBuilder.getTargetPort() + " type : " + type);
            // The connect time is written only while the record is not yet connected; e.g. a start
            // of 2000 and an end of 5500 give 3500, with the long difference cast to int.
            useTime = (int) (endTime - netResultBuilder.getStartTimeUs());
            if (!netRecord.connected) {
                netResultBuilder.setConnectTimeUs(useTime);
            }
            if (type == 4) {
                if (errCode != 110) {
                    netRecord.connected = true;
                }
                int formerErrorId = netResultBuilder.getErrorId();
                if (formerErrorId == 0 || formerErrorId == 110 || formerErrorId == 615) {
                        netResultBuilder.setErrorId(CommonUtils.mapErrorCode(errCode,652));
                        netResultBuilder.setSubErrorId(errCode);

                }
            }
        }
    }

    /**
     * Handles a close event on the newest open record for the port or socket id. Type 9 adds a
     * type 2 result through finishRecord and type 23 a type 3 result, both using the time since
     * the connect start as start and end time. Any other type is only logged.
     */
    private void handleConnectionClose(int lp, int s, long endTimeUs, int errCode, List l, int type, boolean isBackground) {
        if (l != null && l.size() != 0) {
            NetRecord record = findLatestRecord(lp, s, l);
            if (record != null) {
                int useTime = (int) (endTimeUs - record.getConnectResult().getStartTimeUs());
                StringBuilder stringBuilder;
                if (type == 9) {
                    finishRecord(record, 2, errCode, null, 0, useTime, useTime, isBackground);
                    stringBuilder = new StringBuilder("client close.....socketId：");
                    stringBuilder.append(s);
                    stringBuilder.append(",close time:");
                    stringBuilder.append(useTime);
                    logger.debug(stringBuilder.toString());
                } else if (type != 23) {
                    StringBuilder message = new StringBuilder("close connection.....socketId：");
                    message.append(s);
                    message.append(",");
                    message.append(useTime);
                    logger.debug(message.toString());
                } else {
                    finishRecord(record, 3, errCode, null, 0, useTime, useTime, isBackground);
                    stringBuilder = new StringBuilder("server close.....socketId：");
                    stringBuilder.append(s);
                    stringBuilder.append(",close time:");
                    stringBuilder.append(useTime);
                    logger.debug(stringBuilder.toString());
                }
                // The record is marked closed only when errCode is 0, so a close with an error
                // leaves it open and findable by later events.
                if (errCode == 0) {
                    record.setClosed(true);
                }
            } else {
                logger.debug("can not find close-operation from result record....." + "socketId：" + s);
            }
        } else {
            logger.debug(s + "socketId,connection-close data, can not find result record..localPort:" + lp);
        }
    }

    /**
     * 处理数据收发，根据数据长度，只解析部分实际数据
     *
     * @param record
     *            当前的交易记录
     * @param type
     *            当前需要处理的数据类型
     * @param result
     *            当前的数据
     * @param connResult
     *            当前连接数据
     * @param isKeepAlive
     *            数据解析模式
     * @param requestResult
     *            当前实际的请求数据
     * @param responseResult
     *            当前实际的响应数据
     * @param requestParser
     *            当前实际的请求数据的 parser
     * @param responseParser
     *            当前实际的响应数据的parser
     * @param host
     *            当前host
     * @param sslData
     *            https原始数据
     */
    public static void handleDataTransfer(NetRecord record, int type, PBSDKData.NetResult result, PBSDKData.NetResult.Builder connResult, int isKeepAlive, PBSDKData.NetResult.Builder requestResult, PBSDKData.NetResult.Builder responseResult, StreamParser requestParser, StreamParser responseParser, String host,byte[] sslData) {
        // A null record is only logged, and its socket id is read from connResult, so connResult
        // must not be null here.
        if (record == null) {
            logger.error( connResult.getSocketId()+ "connect, result record null, discard!");
        } else {
            int errCode = result.getSubErrorId();
            // Results with sub-error 11 are dropped before any state changes, and the pending
            // builders are not saved.
            if (errCode == 11){
                logger.debug("Hook try again data..");
                return;
            }
        	
            // Only send (0) and receive (1) carry a length. Types 2, 3 and 4 proceed even with
            // zero length, while a zero-length send or receive saves nothing.
            int length = 0;
            switch (type) {
                case 0:
                    length = result.getRequestDataSize();
                    break;
                case 1:
                    length = result.getResponseDataSize();
                    break;
                default:
                    break;
            }
            if (length != 0 || type == 2 || type == 3 || type == 4) {
                long startTimeUs = result.getStartTimeUs();
                long endTimeUs = result.getEndTimeUs();
                int sslTime = result.getSsltimeUs();
                switch (type) {
                    case 0:
                        // A failed send is ignored entirely, including the save of the pending
                        // builders.
                        if (errCode != 0) {
                            return;
                        }
                        // The first chunk of a request opens a builder whose start, end and
                        // request time come from that chunk; later chunks only extend it.
                        if (requestResult == null){
                            requestResult =  PBSDKData.NetResult.newBuilder();

                            requestResult.setStartTimeUs(startTimeUs);
                            requestResult.setEndTimeUs(endTimeUs);
                            requestResult.setSsltimeUs(sslTime);
                            requestResult.setRequestTimeUs((int) (endTimeUs - startTimeUs));

                        }
                        // Address, connect time, device state and activity are refreshed from
                        // every chunk, so the last chunk's values win.
                        requestResult.setLocalIp(result.getLocalIp());
                        requestResult.setLocalport(result.getLocalport());
                        requestResult.setTargetIp(result.getTargetIp());
                        requestResult.setTargetPort(result.getTargetPort());
                        requestResult.setConnectTimeUs(result.getConnectTimeUs());
                        requestResult.setDevState(result.getDevState());
                        requestResult.setActivityName(result.getActivityName());
                        requestResult.setActivityId(result.getActivityId());

                        // Accumulate mode grows the size by this chunk's length and measures
                        // request time from the first chunk's start to this chunk's end. Example:
                        // a start of 1000 and chunks ending at 1400 and 1900 give 1900 - 1000 =
                        // 900.
                        if (isKeepAlive == 0) {
                        	requestResult.setRequestDataSize(requestResult.getRequestDataSize() + length);
                            requestResult.setEndTimeUs(endTimeUs);
                            requestResult.setRequestTimeUs((int) (endTimeUs - requestResult.getStartTimeUs()));
                            requestResult.setErrorId(CommonUtils.mapErrorCode(result.getErrorId(), 600));
                            requestResult.setSubErrorId(result.getErrorId());
                            // A response still pending when new request data arrives is handed to
                            // attachResponse before this request is queued.
                            if (responseResult != null) {
                                attachResponse(record, responseResult);
                                responseResult = null;
                            }
                        } else {
                            // Parse mode feeds the SSL plaintext when given, otherwise the
                            // result's request header bytes. The return value is used as the next
                            // read position, and -1 ends the loop, so one chunk can hold several
                            // requests.
                            int hadReaderIdx = 0;
                            do {
                            	if(sslData!=null){
                                	hadReaderIdx = requestParser.parse(sslData, hadReaderIdx, true);
                                }else{
                                	hadReaderIdx = requestParser.parse(result.getRequestHeader().getBytes(), hadReaderIdx, true);
                                }
                                //解析完成意味着这次request请求完毕了
                                if (requestParser.state == ParseState.COMPLETE) {
                                    //填充请求结果
                                    fillRequestInfo(record, requestResult, host, connResult, requestParser, result);
                                    // A completed request sets request flag 1, NOT_HTTP sets it to
                                    // 0, and an incomplete-header state sets it to 1.
                                    record.setRequestFlag(1);
                                    record.addRequest(requestResult);
                                    //如果还有数据代表 又开始了新的请求
                                    if (hadReaderIdx < length && hadReaderIdx != -1) {
                                        requestResult =  PBSDKData.NetResult.newBuilder();
                                        requestResult.setStartTimeUs(endTimeUs);
                                        requestResult.setEndTimeUs(endTimeUs);
                                        requestResult.setSsltimeUs(sslTime);
                                        requestResult.setRequestDataSize(length - hadReaderIdx);
                                        requestResult.setIsBackground(result.getIsBackground());
                                    } else {
                                        requestResult = null;
                                    }
                                    // The parser is reset after each completed message so the next
                                    // one starts from a clean state.
                                    requestParser.reset();
                                } else if (requestParser.state == ParseState.NOT_HTTP) {
                                    record.setRequestFlag(0);
                                } else if (requestParser.state == ParseState.HEADER_INCOMPLETE_WAITH
                                        ||requestParser.state.ordinal()>=ParseState.HEADER_INCOMPLETE_0.ordinal()) {
                                    record.setRequestFlag(1);
                                }
                            }
                            while (hadReaderIdx != -1);
                        }
                        break;
                    case 1:
                        if (isKeepAlive == -1) {
                            record.setRequestFlag(0);
                        }
                        if (errCode != 0) {
                            return;
                        }
                        // The first chunk of a response opens a builder that starts at this
                        // chunk's end time. Outside parse mode any pending request is queued
                        // first, so setResponseTime can pair the response with it.
                        if (responseResult == null) {
                            if (requestResult != null && isKeepAlive != 1) {
                                record.addRequest(requestResult);
                                requestResult = null;
                            }
                            responseResult = PBSDKData.NetResult.newBuilder();
                            responseResult.setStartTimeUs( endTimeUs);
                            setResponseTime(record, responseResult);
                            responseResult.setIsBackground(result.getIsBackground());
                        }

                        responseResult.setLocalIp(result.getLocalIp());
                        responseResult.setLocalport(result.getLocalport());
                        responseResult.setTargetIp(result.getTargetIp());
                        responseResult.setTargetPort(result.getTargetPort());
                        responseResult.setConnectTimeUs(result.getConnectTimeUs());
                        
                        responseResult.setActivityName(result.getActivityName());
                        responseResult.setActivityId(result.getActivityId());
                        responseResult.setDevState(result.getDevState());
                        responseResult.setErrorId(CommonUtils.mapErrorCode(result.getErrorId(),600));
                        responseResult.setSubErrorId(result.getErrorId());
                        responseResult.setEndTimeUs(endTimeUs);
                        // The background flag set at creation is overwritten with false as soon as
                        // any chunk is foreground, and it is never set back to true.
                        if (!result.getIsBackground()) {
                            responseResult.setIsBackground(result.getIsBackground());
                        }

                        
                        // Accumulate mode adds the whole chunk length to the response size.
                        if (isKeepAlive != 1) {
                            responseResult.setResponseDataSize(responseResult.getResponseDataSize() + length);
                            if (requestResult != null) {
                                record.addRequest(requestResult);
                                requestResult = null;
                            }
                        }else {
                            // Parse mode adds the whole chunk when parse returns -1 and the
                            // returned index otherwise.
                            int hadReaderIdx = 0;
                            do {
                            	if(sslData!=null){
                                	hadReaderIdx = responseParser.parse(sslData, hadReaderIdx, false);
                                }else{
                                	hadReaderIdx = responseParser.parse(result.getResponseHeader().getBytes(), hadReaderIdx, false);
                                }
                                if(hadReaderIdx == -1){
                                	responseResult.setResponseDataSize(responseResult.getResponseDataSize() + length);
                                }else{
                                	responseResult.setResponseDataSize(responseResult.getResponseDataSize() + hadReaderIdx);
                                }
                                if (responseParser.state == ParseState.COMPLETE) {
                                    // An interim 100 response is dropped. When the queue's last
                                    // request carries "100-continue", it becomes the pending
                                    // request again and continueExpected is set. The break leaves
                                    // the parse loop, so any bytes after the 100 response in this
                                    // chunk are not parsed.
                                    if (parseResponseHeader(record, responseResult, responseParser, result,false) == 100) {
                                        //收到100响应：若请求队列最后一条带有100-continue，则保留该请求等待后续响应
                                        int size = record.getResponses().size();
                                        // As in attachResponse, temp ends as the last queued
                                        // request whenever the queue is non-empty.
                                        Iterator iterator = record.getRequests().iterator();
                                        PBSDKData.NetResult.Builder temp = null;
                                        int requestCount = 0;
                                        while (iterator.hasNext()) {
                                            if (requestCount >= size) {
                                                temp = (PBSDKData.NetResult.Builder) iterator.next();
                                            }
                                            requestCount++;
                                        }
                                        if (temp != null && temp.getRequestHeader().contains("100-continue")) {
                                            record.continueExpected = true;
                                            requestResult = temp;
                                        }
                                        responseResult = null;
                                        break;
                                    }
                                    // The final response after a 100 Continue clears the pending
                                    // request that was held for it.
                                    if(record.continueExpected){
                                    	record.continueExpected = false;
                                        requestResult = null;
                                    }
                                    attachResponse(record, responseResult);
                                    // Bytes left after a complete response start the next
                                    // response, sized by the remainder and timed from this chunk's
                                    // end.
                                    if (hadReaderIdx < length && hadReaderIdx != -1) {
                                        responseResult =  PBSDKData.NetResult.newBuilder();
                                        responseResult.setStartTimeUs(endTimeUs);
                                        responseResult.setResponseDataSize(length - hadReaderIdx);
                                        setResponseTime(record, responseResult);

                                    } else {
                                        responseResult = null;
                                    }
                                    responseParser.reset();
                                }
                            }
                            while ( hadReaderIdx != -1);
                        }
                        break;
                    case 2:
                        // A flush. In keep-alive mode the pending request is completed from the
                        // parser buffer and queued. The pending response is queued only when
                        // setResponseTime finds a request for it or the record does not require
                        // one. Otherwise both pending builders are queued as they are. Both are
                        // then cleared, so the save below stores nulls.
                        if (isKeepAlive == 1) {
                            if (requestResult != null){
                            	fillRequestInfo(record, requestResult, host, connResult, requestParser, null);
                            	record.addRequest(requestResult);
                            	requestParser.reset();
                            }
                            if (responseResult != null){
                                if(setResponseTime(record, responseResult)){
                                	// Passing null keeps the end time and sub-error already on the
                                	// response.
                                	parseResponseHeader(record, responseResult, responseParser, null,true);
                                	record.addResponse(responseResult);
                                }
                                responseParser.reset();
                               
                            }
                        } else {
                            if (requestResult != null) {
                                record.addRequest(requestResult);
                            }
                            if (responseResult != null) {
                                record.addResponse(responseResult);
                            }

                        }
                        requestResult = null;
                        responseResult = null;
                        break;
                    case 3:
                    case 4:
                        break;
                    default:
                        logger.warn("unknown data type transfering...");
                        break;
                }
                // Saving the builders, nulls included, is what carries a partial request or
                // response into the next call.
                record.setPendingResults(requestResult, responseResult);
            }
        }
    }

    /**
     * Queues a response against the last request in the record's queue. The loop calls next only
     * once index reaches the response count, so temp always ends as the queue's last element when
     * the queue is non-empty. E.g. with two requests and one response, the first pass skips next
     * and the next two passes read both requests. A last request marked background is removed and
     * the response discarded; with no requests at all, the response is queued anyway.
     */
    private static void attachResponse(NetRecord record, PBSDKData.NetResult.Builder responseResult){
        int size = record.getResponses().size();
        ConcurrentLinkedQueue requestList = record.getRequests();
        PBSDKData.NetResult.Builder temp = null;
        int index = 0;
        Iterator iterator = requestList.iterator();
        while (iterator.hasNext()) {
            if (index >= size) {
                temp = (PBSDKData.NetResult.Builder) iterator.next();
            }
            index++;
        }
        if (temp != null) {
            if (!temp.getIsBackground()) {
                record.addResponse(responseResult);
            }else {
                //请求是后台数据，移除该请求并丢弃本次响应
                requestList.remove(temp);
                logger.info(temp.getRequestUrl() + ",this element's request is background data,remove request data from list,and give up response data");
            }
        } else {
            logger.info("this error data ? this response data has no requestdata.");
            record.addResponse(responseResult);
        }
    }

    /**
     * Completes a request builder from the parsed request buffer: Host header, request key, URL
     * and header text, then size, end time and error from the optional result. When srcHost is
     * null, the record's host becomes the Host value without its port; e.g. "api.example.com:8080"
     * gives "api.example.com". A null record stops the try block before the key is stored.
     * Exceptions are logged, but the size and result fields are still applied.
     */
    private static void fillRequestInfo(NetRecord record, PBSDKData.NetResult.Builder requestResult, String srcHost, PBSDKData.NetResult.Builder connResult, StreamParser requestParser, PBSDKData.NetResult result) {
        try {
            String requestHeader = new String(requestParser.buffer.bytes, "utf-8");
            String host = HttpHeaders.getHeaderValue("Host", requestHeader);
            if (host != null && !host.equals("")) {
                String hostName;
                if (host.contains(":")) {
                    hostName = host.split(":")[0];
                } else {
                    hostName = null;
                }
                if (hostName == null) {
                    hostName = host;
                }
                if (srcHost == null && record != null) {
                    record.setHost(hostName);
                }
            }
            String key = HttpHeaders.getHeaderValue("br-req-key", requestHeader);
            if(record!=null){

            	requestResult.setRequestGuid(key);
            }
            if(record==null){
            	return;
            }
            String url = parseRequestUrl(requestHeader, host, record.isSsl());
            if (url != null) {
                requestResult.setRequestUrl(url);
            }
            if (requestHeader.length() > 8192) {
                requestResult.setRequestHeader(requestHeader.substring(0, 8192));
            } else {
                requestResult.setRequestHeader(requestHeader);
            }

        } catch (Exception e) {
            logger.exception(TAG, e);
        }
        requestResult.setRequestDataSize(requestParser.getDataSize());
        if (result != null) {
            requestResult.setEndTimeUs(result.getEndTimeUs());
            int errorCode = result.getErrorId();
            // A positive result error is mapped with 653 as the second argument. Otherwise 642 is
            // set, which setResponseTime resets to 0 when a response is paired with this request.
            if (errorCode > 0) {
            	requestResult.setErrorId(CommonUtils.mapErrorCode(errorCode,653));
            	requestResult.setSubErrorId(errorCode);
            } else {
            	requestResult.setErrorId(642);
            }
        }
    }

    /**
     * Fills a fresh connect builder and returns whether the record should be counted. Type 2 marks
     * a DNS lookup: the duration becomes both DNS and connect time, and needAdd is true. For
     * connType 3, connect time is set only on an error, and needAdd is true only for a positive
     * error other than 110. Other connect types return true, with connect time fixed at 1000 for
     * connType 24 and the measured duration for connType 2.
     */
    private static boolean fillConnectResult(int type, int socketId, long startTimeUs, long endTimeUs, long useTime, int srcIp, int srcPort, int tgdIp, int tgdPort, int errCode, PBSDKData.NetResult.Builder builder, int connType) {
        String DNSServer;
        String[] strArr;
        boolean needAdd = false;
        int i;
        if (type == 2) {
            needAdd = true;
            i = (int) (useTime);
            builder.setDnsTimeUs(i);
            if (errCode > 0) {
            	builder.setErrorId(CommonUtils.mapErrorCode(errCode,659));
            }
            builder.setConnectTimeUs(i);
        } else if (connType == 3) {
            needAdd = false;
            if (errCode > 0) {
                if (builder.getStartTimeUs() != 0) {
                    i = (int) (endTimeUs - builder.getStartTimeUs());
                } else {
                    i = (int) (useTime);
                }
                builder.setConnectTimeUs(i);
                if (errCode != 110) {//socket异常处理
                	needAdd = true;
                	builder.setErrorId(CommonUtils.mapErrorCode(errCode,652));
                }
            }
        } else {
            needAdd = true;
            if (connType == 24) {
                i = 1000;
                builder.setConnectTimeUs(i);
            } else if (connType == 2) {
                i = (int) (useTime);
                builder.setConnectTimeUs(i);
            }
        }
		//将当前脚印记录当前链接
		builder.setActivityName(ActivityInfo.getActivityName());
		builder.setActivityId(ActivityInfo.getActivityId());
    
    	builder.setDevState(welvilio.com.welvilio.agent.android.harvest.DevStateCollector.getInstance().getDevState());
        builder.setSocketId(socketId);
        // The start time is written only when unset, so a builder with an earlier start keeps it.
        if (builder.getStartTimeUs() == 0) {
            builder.setStartTimeUs(startTimeUs);
        }
        builder.setEndTimeUs(endTimeUs);

        //ip port src dst
        builder.setLocalIp(srcIp);
        builder.setLocalport(srcPort);
        builder.setTargetIp(tgdIp);
        builder.setTargetPort(tgdPort);
        builder.setSubErrorId(errCode);

        long dnsServer = 0;
        DNSServer = com.welvilio.agent.android.AgentCore.getDnsServer();
        if (DNSServer != null) {
            strArr = DNSServer.split("\\.");
            dnsServer = ((Integer.parseInt(strArr[0]) | (Integer.parseInt(strArr[1]) << 8)) | (Integer.parseInt(strArr[2]) << 16)) | (Integer.parseInt(strArr[3]) << 24);
        }
        builder.setDnsServerIp(dnsServer);
        StringBuilder stringBuilder;
        if (com.welvilio.agent.android.AgentCore.debugEnabled) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("New netResult -- NetResult { netId='");
            stringBuilder.append(builder.getSocketId());
            stringBuilder.append("' start=");
            stringBuilder.append(builder.getStartTimeUs());
            stringBuilder.append("' endTime='");
            stringBuilder.append(builder.getEndTimeUs());
            stringBuilder.append("' dns='");
            stringBuilder.append(builder.getDnsTimeUs());
            stringBuilder.append("' srcIp='");
            stringBuilder.append(builder.getLocalIp());
            stringBuilder.append("' srcPort='");
            stringBuilder.append(builder.getLocalport());
            stringBuilder.append("' tgtIp='");
            stringBuilder.append(builder.getTargetIp());
            stringBuilder.append("' tgtPort='");
            stringBuilder.append(builder.getTargetPort());
            stringBuilder.append("' errId='");
            stringBuilder.append(builder.getErrorId());
            stringBuilder.append("' sslTime='");
            stringBuilder.append(builder.getSsltimeUs());
            stringBuilder.append("' }");
            logger.debug(stringBuilder.toString());
        }
        return needAdd;
    }

    /**
     * Returns the newest open, non-SSL record whose original socket id equals the value passed;
     * onSocketEvent passes the local port here for type 26 events.
     */
    private static NetRecord findActiveRecord(int lp, List l) {
        for (int i = l.size() - 1; i >= 0; i--) {
            NetRecord r = (NetRecord) l.get(i);
            if (!r.isClosed() && !r.isSsl() && lp == r.getOriginalSocketId()) {
                return r;
            }
        }
        return null;
    }

    /**
     * Pairs a response with a request by position: the request at the index equal to the current
     * response count is the oldest one still unanswered. Its 642 placeholder error is cleared, and
     * the response time becomes response start minus request end when positive; e.g. 1500 - 1000 =
     * 500. Without such a request the time is 0, and false is returned only if the record requires
     * a request.
     */
    private static boolean setResponseTime(NetRecord record, PBSDKData.NetResult.Builder responseResult) {
        int size = record.getResponses().size();
        ConcurrentLinkedQueue requestList = record.getRequests();
        if (requestList.size() > size) {
            PBSDKData.NetResult.Builder temp = (PBSDKData.NetResult.Builder)requestList.toArray(new PBSDKData.NetResult.Builder[requestList.size()])[size];
            if (temp.getErrorId() == 642) {
                temp.setErrorId(0);
            }
            long time = responseResult.getStartTimeUs() - temp.getEndTimeUs();
            if (time > 0) {
                responseResult.setResponseTimeUs((int) time);
            }
        } else {
            responseResult.setResponseTimeUs(0);
            if (record.isRequestRequired()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records a DNS lookup as a new NetRecord, skipping blank and excluded host names. A
     * background lookup is kept only while AppStateMonitor's background time is at most
     * 1800000000; later ones are logged and dropped. Any exception is logged and swallowed.
     */
    public final void onDnsEvent(DnsEventData data) {
        try {
            String hostName = data.getHostname();
            if (hostName != null && hostName.length() > 0 && !HttpHeaders.isExcludedHost(hostName)) {
                long startTimeUs = toAbsoluteTimeUs(data.getStart_sec(), data.getStart_usec());
                long endTimeUs = toAbsoluteTimeUs(data.getEnd_sec(), data.getEnd_usec());
                long useTime = endTimeUs - startTimeUs;
                boolean isBackground = data.isBackground();
                int errCode = data.getErrCode();
                PBSDKData.NetResult.Builder builder = PBSDKData.NetResult.newBuilder();
                if (errCode > 0) {
                    logger.debug("error dns record, errorId : " + data.getErrCode() + ", hostName:" + data.getHostname());
                }
                // Type 2 selects the DNS path in fillConnectResult, so the lookup time becomes
                // both DNS and connect time; addresses and socket id are 0.
                fillConnectResult(2, 0, startTimeUs, endTimeUs, useTime, 0, 0, 0, 0, errCode, builder, 1);
                builder.setIsBackground(data.isBackground());
                // The add happens under recordLock, like connect-record creation in onSocketEvent.
                this.recordLock.lock();

                try {
                    if (!isBackground || AppStateMonitor.getInstance().getBackgroundTime() <= 1800000000) {
                        this.resultRecords.add(new NetRecord(builder, data.getIp(), hostName));
                    } else {
                        logger.info(data.getHostname() + ",DnsData is  background data, give up..");
                    }
                } finally {
                    this.recordLock.unlock();
                }
            }
        } catch (Exception e) {
            logger.exception(TAG, e);
        }
    }

    /**
     * Dispatches one socket event by its type number to create, update or finish a NetRecord, and
     * drops events with error code 101 at once. Types 2, 3 and 24 create connect records, and 4
     * and 32 end connects. The send and receive groups and SSL types 30 and 31 add data results.
     * Types 9 and 23 close, 22 records a socket error, 25 and 26 mark records as SSL, and 27 to 29
     * time SSL handshakes. Exceptions are logged and never rethrown.
     */
    public final void onSocketEvent(SocketEventData data) {
        try {
            long startTimeUs = toAbsoluteTimeUs(data.getStart_sec(), data.getStart_usec());
            long endTimeUs = toAbsoluteTimeUs(data.getEnd_sec(), data.getEnd_usec());
            long useTime = endTimeUs - startTimeUs;
            int socketId = data.getS();
            int pid = data.getPid();
            int type = data.getType();
            int srcIp = data.getLocalIP();
            int srcPort = data.getLocalPort();
            int tgdIp = data.getRemoteIP();
            int tgdPort = data.getRemotePort();
            int errCode = data.getErrCode();
            byte[] content = data.getContent();
            boolean isBackground = data.isBackground();
            int length = content != null ? content.length : 0;
            if (errCode > 0 && errCode == 101) {
                return;
            }
            StringBuilder stringBuilder;
            switch (type) {
                case 0:
                case 1:
                    break;
                case 2:
                case 3:
                case 24:
                    // A type 3 event with an error updates the newest open record for the same
                    // socket id, and local port when one is given, instead of creating one. If
                    // that record is not yet connected, its error is set from the mapped code. If
                    // none matches, a new record is created below. A successful type 3 without a
                    // local port creates nothing.
                    if (type == 3) {
                        if (errCode > 0) {
                            NetRecord findFlag = null;
                            List l = this.resultRecords;
                            for (int i = l.size() - 1; i >= 0; i--) {
                                NetRecord temp = (NetRecord) l.get(i);
                                PBSDKData.NetResult.Builder tempBuilder = temp.getConnectResult();
                                if (tempBuilder.getSocketId() == socketId && (srcPort == 0 || tempBuilder.getLocalport() == srcPort) && !temp.isClosed()) {
                                    findFlag = temp;
                                    break;
                                }
                            }
                            if (findFlag != null) {
                                if (!findFlag.connected) {
                                    findFlag.getConnectResult().setErrorId(CommonUtils.mapErrorCode(errCode, 652));
                                    findFlag.getConnectResult().setSubErrorId(errCode);
                                }
                                return;
                            }
                        } else if (srcPort == 0) {
                            break;
                        }
                    }
                    // Only events with a non-zero target IP create a record; others end processing
                    // here. needAdd from fillConnectResult goes into the new NetRecord, and the
                    // same background rule as for DNS applies.
                    if (tgdIp != 0) {
                        PBSDKData.NetResult.Builder connResult = PBSDKData.NetResult.newBuilder();
                        boolean needAdd = fillConnectResult(0, data.getS(), startTimeUs, endTimeUs, useTime, srcIp, srcPort, tgdIp, tgdPort, errCode, connResult, type);
                        connResult.setIsBackground(isBackground);
                        this.recordLock.lock();
                        try {
                            if (!isBackground || AppStateMonitor.getInstance().getBackgroundTime() <= 1800000000) {
                                this.resultRecords.add(new NetRecord(connResult, socketId, needAdd));
                            } else {
                                logger.info(socketId + "socketId, SocketData is  background data, give up..localProt:" + srcPort);
                            }
                        } finally {
                            this.recordLock.unlock();
                        }
                        break;
                    }
                    return;
                case 4:
                case 32:
                    // Type 32 passes through with its own type, so handleTcpConnectEnd only
                    // updates the connect time for it.
                    handleTcpConnectEnd(srcPort, socketId, errCode, endTimeUs, this.resultRecords, type);
                    break;
                case 5:
                case 6:
                case 12:
                case 14:
                case 18:
                case 20:
                    // The first non-empty send marks a record connected and sets connect time to
                    // send start minus connect start; e.g. a connect start of 1000 and a send
                    // start of 4000 give 3000. Only non-SSL records get a request result here,
                    // since SSL records are fed by type 30. Empty sends are ignored.
                    if (this.resultRecords == null || this.resultRecords.size() == 0) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(socketId);
                        stringBuilder.append("socketId,tcp-send data, can not find result record..localPort:");
                        stringBuilder.append(srcPort);
                        logger.debug(stringBuilder.toString());
                        return;
                    } else if (length != 0) {
                        NetRecord sendRecord = findLatestRecord(srcPort, socketId, this.resultRecords);
                       
                        if (sendRecord != null) {
                            if (!sendRecord.connected) {
                                sendRecord.connected = true;
                                sendRecord.getConnectResult().setConnectTimeUs((int) (startTimeUs - sendRecord.getConnectResult().getStartTimeUs()));
                            }
                            if (!sendRecord.isSsl()) {
                                finishRecord(sendRecord, 0, errCode, content, length, startTimeUs, endTimeUs, isBackground);
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                case 7:
                case 8:
                case 13:
                case 15:
                case 19:
                case 21:
                    // A receive with error 111 is first treated as a type 4 connect end, so the
                    // connect error may be set before the data is handled.
                    if (errCode == 111) {
                        handleTcpConnectEnd(srcPort, socketId, errCode, endTimeUs, this.resultRecords, 4);
                    }
                    if (this.resultRecords == null || this.resultRecords.size() == 0) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(socketId);
                        stringBuilder.append("socketId,receive data, can not find result record..localPort:");
                        stringBuilder.append(srcPort);
                        logger.debug(stringBuilder.toString());
                        return;
                    } else if (length != 0) {
                        NetRecord receiveRecord = findLatestRecord(srcPort, socketId, this.resultRecords);
                        if (receiveRecord != null) {
                            if (!receiveRecord.connected) {
                                receiveRecord.connected = true;
                                receiveRecord.getConnectResult().setConnectTimeUs((int) (startTimeUs - receiveRecord.getConnectResult().getStartTimeUs()));
                            }
                            if (!receiveRecord.isSsl()) {
                                finishRecord(receiveRecord, 1, errCode, content, length, startTimeUs, endTimeUs, isBackground);
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                case 9:
                    handleConnectionClose(srcPort, socketId, endTimeUs, errCode, this.resultRecords, 9, isBackground);
                    break;
                case 22:
                    // Socket errors are handled under recordLock. A record without a connect time
                    // gets the elapsed time as connect time and the error only as sub-error;
                    // otherwise a type 4 result is added through finishRecord.
                    this.recordLock.lock();
                    try {
                        if (this.resultRecords == null || this.resultRecords.size() == 0) {
                            logger.debug(socketId + "socketid,socket-error data, can not find result record. localport:" + srcPort);
                        } else {
                            NetRecord socketErrorRecord = findLatestRecord(srcPort, socketId, this.resultRecords);
                            if (socketErrorRecord != null) {
                                PBSDKData.NetResult.Builder builder = socketErrorRecord.getConnectResult();
                                long useTimes = endTimeUs - builder.getStartTimeUs();
                                if (builder.getConnectTimeUs() == 0) {
                                    builder.setConnectTimeUs((int) useTimes);
                                    builder.setSubErrorId(errCode);
                                } else {
                                    finishRecord(socketErrorRecord, 4, errCode, null, 0, useTimes, useTimes, isBackground);
                                }
                            }
                        }
                    } finally {
                        this.recordLock.unlock();
                    }
                    break;
                case 23:
                    handleConnectionClose(srcPort, socketId, endTimeUs, errCode, this.resultRecords, 23, isBackground);
                    break;
                case 25:
                case 26:
                    // Type 25 looks for an open non-SSL record on the local port that already has
                    // a connect result, and type 26 uses findActiveRecord. The match is marked SSL
                    // and rebound to this event's socket id, so later SSL events find it through
                    // findRecord.
                    NetRecord targetRecord = null;
                    List recordQueue = this.resultRecords;
                    if (type == 25) {
                        targetRecord = findCompletedRecord(srcPort, recordQueue);
                    } else if (type == 26) {
                        targetRecord = findActiveRecord(srcPort, recordQueue);
                    }
                    if (targetRecord != null) {
                        targetRecord.setSsl(true);
                        targetRecord.setSocketId(socketId);
                    } else {
                        StringBuilder message = new StringBuilder();
                        message.append(socketId);
                        message.append("-");
                        message.append(pid);
                        message.append("找不到相应的TCP连接记录..");
                        logger.info(message.toString());
                       
                    }
                    break;
                case 27:
                case 28:
                case 29:
                    // Type 27 stores its own duration, and 28 records the first start. Type 29
                    // measures from that first start, or its own start if none, to its end; e.g.
                    // 28 at start 1000, then 29 ending at 4000, gives 3000. Any error sets 653
                    // with the raw code as sub-error.
                    NetRecord sslRecord = findRecord(socketId, srcPort, tgdPort, this.resultRecords);
                    if (sslRecord != null) {
                        PBSDKData.NetResult.Builder builder = sslRecord.getConnectResult();
                        if (type == 27) {
                            builder.setSsltimeUs((int) (endTimeUs - startTimeUs));
                        } else if (type == 28) {
                            if (sslRecord.sslStartUs == 0) {
                                sslRecord.sslStartUs = startTimeUs;
                            }
                        } else if (type == 29) {
                            if (sslRecord.sslStartUs == 0) {
                                sslRecord.sslStartUs = startTimeUs;
                            }
                            builder.setSsltimeUs((int) (endTimeUs - sslRecord.sslStartUs));
                        } else {
                            logger.error( "handlerHandlerShark err");
                        }
                        if (errCode > 0) {
                        	builder.setErrorId(653);
                        	builder.setSubErrorId(errCode);
                        }

                    }
                    break;
                case 30:
                    if (this.resultRecords != null && this.resultRecords.size() != 0) {
                        if (length != 0) {
                            // SSL sends add a request result to the first open record found for
                            // this socket id, without the SSL-flag check applied to receives.
                            NetRecord sslSendRecord = findRecord(socketId, srcPort, tgdPort, this.resultRecords);
                            if (sslSendRecord != null) {
                                finishRecord(sslSendRecord, 0, errCode, content, length, startTimeUs, endTimeUs, isBackground);
                                return;
                            }
                        }
                        return;
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(socketId);
                        stringBuilder.append("sslsocket 发送的数据,找不到相应的ResultRecord..");
                        logger.info(stringBuilder.toString());
                        return;
                    }
                case 31:
                    if (this.resultRecords != null && this.resultRecords.size() != 0) {
                        if (length != 0) {
                            NetRecord sslSndRecord = findRecord(socketId, srcPort, tgdPort, this.resultRecords);
                            // SSL receives add a response result only when the found record is
                            // marked SSL.
                            if (sslSndRecord != null && sslSndRecord.isSsl()) {
                                finishRecord(sslSndRecord, 1, errCode, content, length, startTimeUs, endTimeUs, isBackground);
                                return;
                            }
                        }
                        return;
                    } else {
                        StringBuilder message = new StringBuilder();
                        message.append(socketId);
                        message.append(" sslsocket 接收到的数据,找不到相应的ResultRecord..");
                        logger.info(message.toString());
                        return;
                    }
                default:
                    StringBuilder message = new StringBuilder();
                    message.append("unknown type data : ");
                    message.append(" socketId:");
                    message.append(socketId);
                    message.append(",localPort:");
                    message.append(srcPort);
                    message.append("--");
                    message.append("type:");
                    message.append(type);
                    logger.warn(message.toString());
                    break;
            }
        } catch (Exception e) {
            logger.exception(TAG, e);
        }
    }
    public final void recordUptime() {
        // Converts uptime from milliseconds to microseconds; e.g. 1500 ms becomes 1500000.
        long uptimeUs = SystemClock.uptimeMillis() * 1000L;
        lastUptimeUs = uptimeUs;
        if (lastUptimeUs == 0 || uptimeUs < lastUptimeUs) {
            lastUptimeUs = uptimeUs;
        }
    }
}
