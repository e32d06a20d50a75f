/*
 * Hands back each constructor value unchanged; background is not a constructor argument, so it
 * stays false until setBackground is called.
 */
package com.welvilio.net.format;

/**
 * Stand-in for the agent's native network hook library (its native core can't load on a JVM):
 * one DNS lookup the hook saw (times in s + us, error, host name, addresses).
 */
public class DnsEventData
{
  private long start_sec;
  private long start_usec;
  private long end_sec;
  private long end_usec;
  private int errCode;
  private int pid;
  private int tid;
  private int type;
  private String errMsg;
  private String hostname;
  private int[] ip;
  private boolean background;

  public DnsEventData(long start_sec, long start_usec, long end_sec, long end_usec, int errCode, int pid, int tid, int type, String errMsg, String hostname, int[] ip)
  {
    this.start_sec = start_sec;
    this.start_usec = start_usec;
    this.end_sec = end_sec;
    this.end_usec = end_usec;
    this.errCode = errCode;
    this.pid = pid;
    this.tid = tid;
    this.type = type;
    this.errMsg = errMsg;
    this.hostname = hostname;
    this.ip = ip;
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

  public String getErrMsg()
  {
    return errMsg;
  }

  public String getHostname()
  {
    return hostname;
  }

  public int[] getIp()
  {
    return ip;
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
