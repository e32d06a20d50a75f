package welvilio.record;

import com.welvilio.sdk.proto.PBSDKData;

import welvilio.netcollect.NetEventHandler;
import welvilio.parser.StreamParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One DNS lookup (type -1) or one socket connection (type 0) seen by the native hook, with the
 * HTTP requests and responses parsed from the connection's data.
 */
public final class NetRecord
{
  public boolean connected;
  public boolean continueExpected;
  public boolean uploaded;
  public boolean finished;
  public long sslStartUs;

  private final PBSDKData.NetResult.Builder connectResult;
  private final int type;
  private final int originalSocketId;
  private final boolean needAdd;
  private int socketId;
  private int[] dnsIps;
  private String host;
  private boolean closed;
  private boolean ssl;
  private boolean merged;
  // -1 not known yet, 0 not HTTP, 1 HTTP
  private int requestFlag = -1;
  private final ConcurrentLinkedQueue<PBSDKData.NetResult.Builder> requests = new ConcurrentLinkedQueue<PBSDKData.NetResult.Builder>();
  private final ConcurrentLinkedQueue<PBSDKData.NetResult.Builder> responses = new ConcurrentLinkedQueue<PBSDKData.NetResult.Builder>();
  private PBSDKData.NetResult.Builder pendingRequest;
  private PBSDKData.NetResult.Builder pendingResponse;
  private final StreamParser requestParser = new StreamParser();
  private final StreamParser responseParser = new StreamParser();

  /**
   * A connection; needAdd false means it is not uploaded as a connection of its own.
   */
  public NetRecord(PBSDKData.NetResult.Builder connectResult, int socketId, boolean needAdd)
  {
    this.connectResult = connectResult;
    this.type = 0;
    this.socketId = socketId;
    this.originalSocketId = socketId;
    this.needAdd = needAdd;
  }

  /**
   * A DNS lookup of host that gave dnsIps.
   */
  public NetRecord(PBSDKData.NetResult.Builder dnsResult, int[] dnsIps, String host)
  {
    this.connectResult = dnsResult;
    this.type = -1;
    this.dnsIps = dnsIps;
    this.host = host;
    this.needAdd = true;
    this.finished = true;
    this.originalSocketId = 0;
  }

  /**
   * A record without target address, or to the device itself (127.x.x.x, first octet in the low
   * byte), is not uploaded.
   */
  public static boolean isFilteredTarget(PBSDKData.NetResult.Builder result)
  {
    return result.getTargetIp() == 0 || (result.getTargetIp() & 0xff) == 127;
  }

  /**
   * Hands one send (0), receive (1), close (2 client, 3 server) or error (4) to the HTTP parsing;
   * closes and errors finish the record, an error also marks the connection.
   */
  public PBSDKData.NetResult addResult(int resultType, PBSDKData.NetResult result, byte[] data)
  {
    NetEventHandler.handleDataTransfer(this, resultType, result, connectResult, requestFlag, pendingRequest,
        pendingResponse, requestParser, responseParser, host, data);
    if (resultType >= 2)
    {
      if (result.getErrorId() != 0 && connectResult.getErrorId() == 0)
      {
        connectResult.setErrorId(result.getErrorId());
        connectResult.setSubErrorId(result.getSubErrorId());
      }
      finished = true;
    }
    return result;
  }

  /**
   * Takes the requests answered so far, each joined with its response; once the record is
   * finished, also the requests left unanswered.
   */
  public ArrayList<PBSDKData.NetResult.Builder> getHttpResults()
  {
    ArrayList<PBSDKData.NetResult.Builder> results = new ArrayList<PBSDKData.NetResult.Builder>();
    while (!requests.isEmpty() && (!responses.isEmpty() || finished))
    {
      PBSDKData.NetResult.Builder request = requests.poll();
      PBSDKData.NetResult.Builder response = responses.poll();
      request.setSocketId(socketId);
      if (response != null)
      {
        request.setResponseTimeUs(response.getResponseTimeUs());
        request.setResponseDataSize(response.getResponseDataSize());
        request.setResponseHeader(response.getResponseHeader());
        request.setResponseGuid(response.getResponseGuid());
        request.setDownloadTimeUs((int) (response.getEndTimeUs() - response.getStartTimeUs()));
        request.setEndTimeUs(response.getEndTimeUs());
        if (response.getErrorId() != 0)
          request.setErrorId(response.getErrorId());
      }
      results.add(request);
    }
    return results;
  }

  public boolean isComplete()
  {
    return finished && needAdd;
  }

  public PBSDKData.NetResult.Builder getConnectResult()
  {
    return connectResult;
  }

  public PBSDKData.NetResult.Builder getNetResult()
  {
    return connectResult;
  }

  public int getType()
  {
    return type;
  }

  public int getSocketId()
  {
    return socketId;
  }

  public void setSocketId(int socketId)
  {
    this.socketId = socketId;
  }

  public int getOriginalSocketId()
  {
    return originalSocketId;
  }

  public int getLocalPort()
  {
    return connectResult.getLocalport();
  }

  public boolean isClosed()
  {
    return closed;
  }

  public void setClosed(boolean closed)
  {
    this.closed = closed;
  }

  public boolean isSsl()
  {
    return ssl;
  }

  public void setSsl(boolean ssl)
  {
    this.ssl = ssl;
  }

  public boolean isMerged()
  {
    return merged;
  }

  public void setMerged(boolean merged)
  {
    this.merged = merged;
  }

  public void setRequestFlag(int requestFlag)
  {
    this.requestFlag = requestFlag;
  }

  /**
   * On an HTTP connection every response needs its request.
   */
  public boolean isRequestRequired()
  {
    return requestFlag == 1;
  }

  /**
   * The data is parsed unless the connection is known not to carry HTTP.
   */
  public boolean isRawDataEnabled()
  {
    return requestFlag != 0;
  }

  public void addRequest(PBSDKData.NetResult.Builder request)
  {
    requests.add(request);
  }

  public void addResponse(PBSDKData.NetResult.Builder response)
  {
    responses.add(response);
  }

  public ConcurrentLinkedQueue getRequests()
  {
    return requests;
  }

  public Collection getResponses()
  {
    return responses;
  }

  public void setPendingResults(PBSDKData.NetResult.Builder request, PBSDKData.NetResult.Builder response)
  {
    this.pendingRequest = request;
    this.pendingResponse = response;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public String getHostname()
  {
    return host;
  }

  public int[] getDnsIps()
  {
    return dnsIps;
  }
}
