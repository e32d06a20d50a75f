/*
 * Static helpers for the agent: renumbering result codes, writing single values to private
 * SharedPreferences, gzip compression and decompression of streams and byte arrays, UTF-8
 * validation of protobuf ByteStrings, MD5 hex digests and hex parsing. An instance also acts as a
 * Logger. It forwards each call to a replaceable delegate while holding the instance monitor, so
 * setLogger cannot swap the delegate in the middle of a call.
 */
package welvilio.com.welvilio.agent.android;

import android.content.Context;
import android.content.SharedPreferences;

import welvilio.logging.DefaultLogger;
import welvilio.logging.Logger;

import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommonUtils
  implements Logger
{
  /**
   * Receives every forwarded logging call; it starts as a DefaultLogger and is replaced through
   * setLogger.
   */
  private Logger delegate = new DefaultLogger();

  public static int mapErrorCode(int code, int defaultCode)
  {
    // Codes 102, 103, 104, 110, 111 and 113 become 612 through 617 in that order. Codes 0, 700 to
    // 704 and 751 to 765 pass through unchanged. Any other code yields defaultCode, so 105 with a
    // default of 600 returns 600.
    switch (code)
    {
    default:
      return defaultCode;
    case 0:
      return 0;
    case 102:
      return 612;
    case 103:
      return 613;
    case 104:
      return 614;
    case 110:
      return 615;
    case 111:
      return 616;
    case 113:
      return 617;
    case 700:
      return 700;
    case 701:
      return 701;
    case 702:
      return 702;
    case 703:
      return 703;
    case 704:
      return 704;
    case 751:
      return 751;
    case 752:
      return 752;
    case 753:
      return 753;
    case 754:
      return 754;
    case 755:
      return 755;
    case 756:
      return 756;
    case 757:
      return 757;
    case 758:
      return 758;
    case 759:
      return 759;
    case 760:
      return 760;
    case 761:
      return 761;
    case 762:
      return 762;
    case 763:
      return 763;
    case 764:
      return 764;
    case 765:
      return 765;
    }
  }

  public static void putString(Context context, String prefsName, String key, String value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    // commit writes to storage before returning, and its success flag is not passed back to the
    // caller.
    editor.commit();
  }

  public static void putBoolean(Context context, String prefsName, String key, boolean value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * Copies the whole input through a gzip stream in 1024-byte chunks. Closing the gzip stream
   * writes the gzip trailer and also closes out, while in is left open for the caller.
   */
  public static void compress(InputStream in, OutputStream out)
    throws IOException
  {
    GZIPOutputStream gzipOut = new GZIPOutputStream(out);
    byte[] buffer = new byte[1024];
    while (true)
    {
      int read = in.read(buffer, 0, 1024);
      if (read == -1)
        break;
      gzipOut.write(buffer, 0, read);
    }
    gzipOut.flush();
    gzipOut.close();
  }

  // True when no interval is stored or the stored interval (in minutes) has passed since the last config response
  public static boolean isConfigIntervalElapsed(Context context)
  {
    int intervalMinutes = context.getSharedPreferences("ConIntervalSP", Context.MODE_PRIVATE).getInt("nextConInterval", -1);
    if (intervalMinutes != -1)
    {
      long responseTime = context.getSharedPreferences("configResponseTimeSP", Context.MODE_PRIVATE).getLong("configResponseTime", -1L);
      // A missing response time reads as -1, so the difference is roughly the whole current time
      // and the interval counts as passed. For example, an interval of 5 minutes needs 300000 ms
      // since the stored response.
      if (System.currentTimeMillis() - responseTime < intervalMinutes * 60 * 1000)
        return false;
    }
    return true;
  }

  // Checks that the bytes form well-formed UTF-8
  public static boolean isValidUtf8(ByteString bytes)
  {
    int size = bytes.size();
    int index = 0;
    while (index < size)
    {
      int next = index + 1;
      int first = 0xFF & bytes.byteAt(index);
      if (first < 128)
      {
        index = next;
        continue;
      }
      // Lead bytes 128 to 193 are either continuation bytes or would start overlong two-byte
      // forms, and leads above 244 would encode past U+10FFFF, so both are rejected.
      if ((first < 194) || (first > 244))
        return false;
      if (next >= size)
        return false;
      int position = next + 1;
      int second = 0xFF & bytes.byteAt(next);
      if ((second < 128) || (second > 191))
        return false;
      // Leads 224 to 239 start three-byte sequences and 240 to 244 start four-byte ones. Leads up
      // to 223 need only the one continuation byte already checked.
      if (first > 223)
      {
        if (position >= size)
          return false;
        int third = 0xFF & bytes.byteAt(position);
        position += 1;
        if ((third < 128) || (third > 191))
          return false;
        if (first <= 239)
        {
          // After lead 224, a second byte below 160 would be an overlong form. After lead 237, a
          // second byte above 159 would encode a UTF-16 surrogate, so 237 160 128 is rejected.
          if (((first == 224) && (second < 160)) || ((first == 237) && (second > 159)))
            return false;
        }
        else
        {
          if (position >= size)
            return false;
          int fourth = 0xFF & bytes.byteAt(position);
          position += 1;
          // Lead 240 with a second byte below 144 is overlong, and lead 244 with a second byte
          // above 143 exceeds U+10FFFF.
          if ((fourth < 128) || (fourth > 191) || ((first == 240) && (second < 144)) || ((first == 244) && (second > 143)))
            return false;
        }
      }
      index = position;
    }
    return true;
  }

  public static byte[] compress(byte[] data)
    throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    compress(in, out);
    byte[] result = out.toByteArray();
    out.flush();
    out.close();
    in.close();
    return result;
  }

  /**
   * Inflates gzip data in 1024-byte chunks into out. Reaching the end closes the gzip stream and
   * with it in, while out stays open. Input without a gzip header makes the constructor throw an
   * IOException.
   */
  public static void decompress(InputStream in, OutputStream out)
    throws IOException
  {
    GZIPInputStream gzipIn = new GZIPInputStream(in);
    byte[] buffer = new byte[1024];
    while (true)
    {
      int read = gzipIn.read(buffer, 0, 1024);
      if (read == -1)
      {
        gzipIn.close();
        return;
      }
      out.write(buffer, 0, read);
    }
  }

  public static byte[] decompress(byte[] data)
    throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    decompress(in, out);
    byte[] result = out.toByteArray();
    out.flush();
    out.close();
    in.close();
    return result;
  }

  /**
   * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters long. If the encoding or the
   * algorithm is unavailable, the input text itself comes back.
   */
  public static String md5(String text)
  {
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(text.getBytes("UTF-8"));
      byte[] hash = digest.digest();
      StringBuffer buffer = new StringBuffer();
      int i = 0;
      while (i < hash.length)
      {
        // Bytes below 16 give a single hex digit, so a leading 0 keeps each byte at two
        // characters; for example, 10 becomes 0a.
        if (Integer.toHexString(0xFF & hash[i]).length() == 1)
          buffer.append("0");
        buffer.append(Integer.toHexString(0xFF & hash[i]));
        i += 1;
      }
      return buffer.toString();
    }
    catch (IOException ioException)
    {
      return text;
    }
    catch (NoSuchAlgorithmException noSuchAlgorithmException)
    {
      return text;
    }
  }

  /**
   * Reads the string from its last character, weighting each digit by 16 to the power of its
   * distance from the end. Letters a to f, in either case, are first rewritten to the decimal
   * strings 10 to 15. For example, "1F" gives 15 * 1 + 1 * 16 = 31, and an empty string gives 0.
   * Any other non-digit character makes Long.parseLong throw NumberFormatException.
   */
  public static long parseHex(String hex)
  {
    String[] letters = { "a", "b", "c", "d", "e", "f" };
    int length = hex.length();
    long weight = 1;
    long result = 0L;
    for (int position = length - 1; position >= 0; position--)
    {
      String digit = hex.substring(position, position + 1);
      for (int k = 0; k < letters.length; k++)
      {
        if (digit.equalsIgnoreCase(letters[k]))
          digit = "1" + String.valueOf(k);
      }
      result += Long.parseLong(digit) * weight;
      weight <<= 4;
    }
    return result;
  }

  @Override
  public final void setLevel(int level)
  {
    synchronized (this)
    {
      this.delegate.setLevel(level);
      return;
    }
  }

  public final void setLogger(Logger logger)
  {
    synchronized (this)
    {
      this.delegate = logger;
    }
  }

  @Override
  public final void error(String message)
  {
    synchronized (this)
    {
      this.delegate.error(message);
      return;
    }
  }

  @Override
  public final void error(String message, Throwable throwable)
  {
    synchronized (this)
    {
      this.delegate.error(message, throwable);
      return;
    }
  }

  @Override
  public final void info(String message)
  {
    synchronized (this)
    {
      this.delegate.info(message);
      return;
    }
  }

  @Override
  public final void verbose(String message)
  {
    synchronized (this)
    {
      this.delegate.info(message);
      return;
    }
  }

  @Override
  public final void debug(String message)
  {
    synchronized (this)
    {
      this.delegate.info(message);
      return;
    }
  }

  @Override
  public final void warn(String message)
  {
    synchronized (this)
    {
      this.delegate.warn(message);
      return;
    }
  }

  @Override
  public final void trace(String message)
  {
    synchronized (this)
    {
      this.delegate.trace(message);
      return;
    }
  }
}
