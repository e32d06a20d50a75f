/*
 * Both check methods return without throwing for any chain and auth type, and no accepted issuers
 * are reported; the ConfigFetcher passed in is not stored.
 */
package welvilio.upload;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate (ConfigFetcher's TLS connections, and HttpsUploader's through UploadTrustManager).
 */
class ConfigTrustManager implements X509TrustManager
{
  ConfigTrustManager(ConfigFetcher owner)
  {
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
  {
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
  {
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    return new X509Certificate[0];
  }
}
