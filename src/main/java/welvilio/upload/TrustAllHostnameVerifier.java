/*
 * verify returns true without looking at the host name or the SSL session it receives.
 */
package welvilio.upload;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name.
 */
final class TrustAllHostnameVerifier implements HostnameVerifier
{
  @Override
  public boolean verify(String hostname, SSLSession session)
  {
    return true;
  }
}
