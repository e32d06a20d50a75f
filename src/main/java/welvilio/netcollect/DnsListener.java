package welvilio.netcollect;

/**
 * The native hook's dns listener: events it receives go to the handler it was made for.
 */
final class DnsListener
{
  private final NetEventHandler handler;

  DnsListener(NetEventHandler handler)
  {
    this.handler = handler;
  }
}
