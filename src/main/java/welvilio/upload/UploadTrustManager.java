package welvilio.upload;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate (HttpsUploader's TLS connections).
 */
final class UploadTrustManager implements X509TrustManager
{
  UploadTrustManager(HttpsUploader owner)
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
