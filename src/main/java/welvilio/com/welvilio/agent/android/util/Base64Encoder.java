package welvilio.com.welvilio.agent.android.util;

import android.util.Base64;

/**
 * Base64 encoder for Base64: padding, a newline after every 76 characters and at the end
 * (flag 0); the caller sizes output.
 */
public final class Base64Encoder
{
  public byte[] output;
  public int outputLength;
  public final boolean doPadding = true;
  public final boolean doNewline = true;
  public final boolean doCr = false;

  public Base64Encoder(int flags, byte[] output)
  {
    this.output = output;
  }

  public boolean process(byte[] input, int offset, int len, boolean finish)
  {
    byte[] encoded = Base64.encode(input, offset, len, Base64.DEFAULT);
    outputLength = encoded.length;
    System.arraycopy(encoded, 0, output, 0, encoded.length);
    return true;
  }
}
