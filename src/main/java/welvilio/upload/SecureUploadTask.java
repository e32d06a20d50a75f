package welvilio.upload;

/**
 * One upload for HttpsUploader: the key and brkey values and the body.
 */
public final class SecureUploadTask
{
  private final String key;
  private final String brKey;
  private final byte[] data;

  public SecureUploadTask(String key, String brKey, byte[] data)
  {
    this.key = key;
    this.brKey = brKey;
    this.data = data;
  }

  public String getKey()
  {
    return key;
  }

  public String getBrKey()
  {
    return brKey;
  }

  public byte[] getData()
  {
    return data;
  }
}
