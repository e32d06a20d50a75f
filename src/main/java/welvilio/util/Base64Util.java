package welvilio.util;

import android.util.Base64;

/**
 * Base64 text of bytes, and a byte sequence read by index.
 */
public final class Base64Util
{
  private final byte[] bytes;

  public Base64Util(byte[] bytes)
  {
    this.bytes = bytes;
  }

  public static String encode(byte[] data)
  {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

  public int size()
  {
    return bytes.length;
  }

  public byte getByte(int index)
  {
    return bytes[index];
  }
}
