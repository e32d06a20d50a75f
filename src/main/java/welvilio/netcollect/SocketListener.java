package welvilio.netcollect;

/**
 * The native hook's socket listener: events it receives go to the handler it was made for.
 */
final class SocketListener
{
  private final NetEventHandler handler;

  SocketListener(NetEventHandler handler)
  {
    this.handler = handler;
  }
}
