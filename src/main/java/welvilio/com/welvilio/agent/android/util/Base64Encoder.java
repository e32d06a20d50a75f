package welvilio.com.welvilio.agent.android.util;

import java.util.Base64;

/**
 * Base64 encoder for Base642: padding, a newline after every 76 characters and at the end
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
    byte[] part = new byte[len];
    System.arraycopy(input, offset, part, 0, len);
    byte[] encoded = Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(part);
    outputLength = encoded.length;
    System.arraycopy(encoded, 0, output, 0, encoded.length);
    if (len > 0)
      output[outputLength++] = '\n';
    return true;
  }
}
