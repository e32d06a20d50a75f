/*
 * Wraps Android's Base64 encoder; NO_WRAP keeps the output on one line, with no line breaks.
 */
package welvilio.util;

import android.util.Base64;

/**
 * Base64 text of bytes.
 */
public final class Base64Util
{
  public static String encode(byte[] data)
  {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }
}
