package welvilio.com.welvilio.agent.android.util;

import android.util.Base64;

/**
 * Base64 decoder for Base64; line breaks are skipped. process returns false on bad input.
 */
public final class Base64Decoder
{
  public byte[] output;
  public int outputLength;

  public Base64Decoder(int flags, byte[] output)
  {
    this.output = output;
  }

  public boolean process(byte[] input, int offset, int len, boolean finish)
  {
    try
    {
      byte[] decoded = Base64.decode(input, offset, len, Base64.DEFAULT);
      System.arraycopy(decoded, 0, output, 0, decoded.length);
      outputLength = decoded.length;
      return true;
    }
    catch (IllegalArgumentException | IndexOutOfBoundsException e)
    {
      return false;
    }
  }
}
