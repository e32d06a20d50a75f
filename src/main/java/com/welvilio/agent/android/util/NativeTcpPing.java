package com.welvilio.agent.android.util;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import welvilio.com.welvilio.agent.android.harvest.NetworkStatus;

/**
 * TCP ping of the config's ping hosts ("host:port", port 80 when none): every interval ms each
 * host is connected to with the timeout; the network counts as available while one answers.
 * Before a ping ran, the device's network state decides.
 */
public final class NativeTcpPing
{
  private static final NativeTcpPing instance = new NativeTcpPing();
  private Timer timer;
  private volatile Boolean reachable;

  public static NativeTcpPing getInstance()
  {
    return instance;
  }

  public boolean isNetAvailable()
  {
    Boolean last = reachable;
    return last != null ? last : NetworkStatus.getInstance().isAvailable();
  }

  public synchronized void startPing(final String[] hosts, final int timeoutMs, int intervalMs, int count, int maxRounds)
  {
    if (timer != null)
      timer.cancel();
    timer = new Timer("BRAgent-ping", true);
    timer.schedule(new TimerTask()
    {
      private int rounds;

      @Override
      public void run()
      {
        boolean any = false;
        for (String host : hosts)
          for (int i = 0; i < count && !any; i++)
            any = connect(host, timeoutMs);
        reachable = any;
        if (++rounds >= maxRounds)
          cancel();
      }
    }, 0, intervalMs);
  }

  private static boolean connect(String host, int timeoutMs)
  {
    int colon = host.lastIndexOf(':');
    try (Socket socket = new Socket())
    {
      socket.connect(colon > 0 ? new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)))
          : new InetSocketAddress(host, 80), timeoutMs);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
