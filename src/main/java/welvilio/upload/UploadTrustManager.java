package welvilio.upload;

/**
 * Trusts every server certificate (HttpsUploader's TLS connections), as ConfigTrustManager does.
 */
final class UploadTrustManager extends ConfigTrustManager
{
  UploadTrustManager(HttpsUploader owner)
  {
    super(null);
  }
}
