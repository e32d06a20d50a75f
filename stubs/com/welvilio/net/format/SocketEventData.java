/*
 * Hands back each constructor value unchanged, and getContent returns the stored array itself;
 * background is not a constructor argument, so it stays false until setBackground is called.
 */
package com.welvilio.net.format;

/**
 * Stand-in for the agent's native network hook library (its native core can't load on a JVM):
 * one socket event the hook saw (times in s + us, socket, addresses, data).
 */
public class SocketEventData
{
  private long start_sec;
  private long start_usec;
  private long end_sec;
  private long end_usec;
  private int errCode;
  private int pid;
  private int tid;
  private int type;
  private int s;
  private int localIP;
  private int localPort;
  private int remoteIP;
  private int remotePort;
  private byte[] content;
  private boolean background;

  public SocketEventData(long start_sec, long start_usec, long end_sec, long end_usec, int errCode, int pid, int tid, int type, int s, int localIP, int localPort, int remoteIP, int remotePort, byte[] content)
  {
    this.start_sec = start_sec;
    this.start_usec = start_usec;
    this.end_sec = end_sec;
    this.end_usec = end_usec;
    this.errCode = errCode;
    this.pid = pid;
    this.tid = tid;
    this.type = type;
    this.s = s;
    this.localIP = localIP;
    this.localPort = localPort;
    this.remoteIP = remoteIP;
    this.remotePort = remotePort;
    this.content = content;
  }

  public long getStart_sec()
  {
    return start_sec;
  }

  public long getStart_usec()
  {
    return start_usec;
  }

  public long getEnd_sec()
  {
    return end_sec;
  }

  public long getEnd_usec()
  {
    return end_usec;
  }

  public int getErrCode()
  {
    return errCode;
  }

  public int getPid()
  {
    return pid;
  }

  public int getTid()
  {
    return tid;
  }

  public int getType()
  {
    return type;
  }

  public int getS()
  {
    return s;
  }

  public int getLocalIP()
  {
    return localIP;
  }

  public int getLocalPort()
  {
    return localPort;
  }

  public int getRemoteIP()
  {
    return remoteIP;
  }

  public int getRemotePort()
  {
    return remotePort;
  }

  public byte[] getContent()
  {
    return content;
  }

  public boolean isBackground()
  {
    return background;
  }

  public void setBackground(boolean background)
  {
    this.background = background;
  }
}
