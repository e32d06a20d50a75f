package welvilio.netcollect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvilio.net.format.DnsEventData;
import com.welvilio.net.format.SocketEventData;

/**
 * Handles the collector's events on its own thread: 0 a DNS event, 1 a socket event; each
 * becomes a network record and a backup entry.
 */
final class DataHandler extends Handler
{
  private final NetResultCollector collector;

  DataHandler(NetResultCollector collector, Looper looper)
  {
    super(looper);
    this.collector = collector;
  }

  @Override
  public void handleMessage(Message message)
  {
    if (message.what == 0)
    {
      collector.onDnsEvent((DnsEventData) message.obj);
      collector.addDnsRecord((DnsEventData) message.obj);
    }
    else if (message.what == 1)
    {
      collector.onSocketEvent((SocketEventData) message.obj);
      collector.addSocketRecord((SocketEventData) message.obj);
    }
  }
}
