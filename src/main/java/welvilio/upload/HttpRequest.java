package welvilio.upload;

/**
 * One upload for HttpUploader: the server address, the key and brkey values, the body and its
 * raw HTTP header.
 */
public final class HttpRequest
{
  private final String serverUrl;
  private final String key;
  private final String brKey;
  private final int length;
  private final byte[] headerBytes;
  private final byte[] data;

  public HttpRequest(String serverUrl, String key, String brKey, int length, byte[] headerBytes, byte[] data)
  {
    this.serverUrl = serverUrl;
    this.key = key;
    this.brKey = brKey;
    this.length = length;
    this.headerBytes = headerBytes;
    this.data = data;
  }

  public String getServerUrl()
  {
    return serverUrl;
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
