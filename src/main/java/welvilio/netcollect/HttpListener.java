package welvilio.netcollect;

/**
 * The native hook's http listener: events it receives go to the handler it was made for.
 */
final class HttpListener
{
  private final NetEventHandler handler;

  HttpListener(NetEventHandler handler)
  {
    this.handler = handler;
  }
}
