/*
 * Works byte by byte as a state machine. The first bytes are matched against request methods or
 * "HTTP/", then the header is buffered until a blank line, and headerDone picks the body mode from
 * Content-Length, chunked Transfer-Encoding or the status code. State, counters and the header
 * buffer persist across parse calls, so a message may span many chunks, until reset clears them.
 */
package welvilio.parser;

import java.io.ByteArrayOutputStream;

/**
 * Incremental HTTP/1.1 parser of one direction of a connection. parse reads a chunk from an
 * offset and returns the offset just past the message when it completes there, or -1 when the
 * chunk is used up. buffer.bytes holds the message's header once it is read; getDataSize counts
 * the header and body bytes of the message.
 */
public final class StreamParser
{
  /**
   * Each prefix keeps its trailing space, so "GETX" is not taken as a method; responses are
   * matched against "HTTP/" instead.
   */
  private static final String[] STARTS = { "GET ", "POST ", "PUT ", "DELETE ", "HEAD ", "OPTIONS ", "PATCH ",
      "CONNECT ", "TRACE " };

  public static final class Buffer
  {
    public byte[] bytes = new byte[0];
  }

  public final Buffer buffer = new Buffer();
  public ParseState state = ParseState.START;
  private final ByteArrayOutputStream header = new ByteArrayOutputStream();
  private final StringBuilder line = new StringBuilder();
  private int dataSize;
  private long remaining;
  // chunked body: 0 size line, 1 chunk data, 2 the line end after the data, 3 trailer
  private int chunkStep;

  public int parse(byte[] data, int from, boolean isRequest)
  {
    for (int i = from; i < data.length; i++)
    {
      byte b = data[i];
      switch (state)
      {
      case START:
      case HEADER_INCOMPLETE_WAITH:
        header.write(b);
        dataSize++;
        // Re-tests the whole prefix read so far: "PO" is still a prefix of "POST " and stays
        // WAITH, while "POST " moves to HEADER_INCOMPLETE_0.
        state = startState(header.toString(), isRequest);
        if (state == ParseState.NOT_HTTP)
        {
          // The rest of the chunk is counted as this message's data; later chunks reach the
          // default branch, which counts them too.
          dataSize += data.length - i - 1;
          return -1;
        }
        break;
      case HEADER_INCOMPLETE_0:
        header.write(b);
        dataSize++;
        // The endsWith scan runs only on a newline, so once per header line rather than on every
        // byte.
        if (b == '\n' && header.toString().endsWith("\r\n\r\n"))
        {
          headerDone(isRequest);
          // For a body state the loop carries on with the next byte of the same chunk.
          if (state == ParseState.COMPLETE)
            return i + 1;
        }
        break;
      case BODY_LENGTH:
      {
        // Body bytes are skipped, not copied: with 10 still owed and 4 left in the chunk, n is 4,
        // remaining becomes 6, and the call returns -1.
        int n = (int) Math.min(remaining, data.length - i);
        dataSize += n;
        remaining -= n;
        // Minus one because the for loop's i++ supplies the last step.
        i += n - 1;
        if (remaining == 0)
        {
          state = ParseState.COMPLETE;
          return i + 1;
        }
        break;
      }
      case BODY_CHUNKED:
        if (chunkStep == 1)
        {
          int n = (int) Math.min(remaining, data.length - i);
          dataSize += n;
          remaining -= n;
          i += n - 1;
          if (remaining == 0)
            chunkStep = 2;
          break;
        }
        dataSize++;
        if (b != '\n')
        {
          line.append((char) b);
          break;
        }
        String text = line.toString().trim();
        line.setLength(0);
        if (chunkStep == 0)
        {
          int semicolon = text.indexOf(';');
          // The size line is hex with optional extensions after ';', so "1a;x=y" gives 26; a size
          // of 0 moves to the trailer step.
          remaining = Long.parseLong(semicolon >= 0 ? text.substring(0, semicolon).trim() : text, 16);
          chunkStep = remaining == 0 ? 3 : 1;
        }
        else if (chunkStep == 2)
        {
          chunkStep = 0;
        }
        else if (text.length() == 0)
        {
          // Only reached in step 3: trailer lines are skipped until an empty one ends the message.
          state = ParseState.COMPLETE;
          return i + 1;
        }
        break;
      default:
        // NOT_HTTP, BODY_TO_CLOSE: the rest of the chunk belongs to this message
        dataSize += data.length - i;
        return -1;
      }
    }
    return -1;
  }

  private static ParseState startState(String start, boolean isRequest)
  {
    String[] starts = isRequest ? STARTS : new String[] { "HTTP/" };
    for (String s : starts)
    {
      if (start.startsWith(s))
        return ParseState.HEADER_INCOMPLETE_0;
      if (s.startsWith(start))
        return ParseState.HEADER_INCOMPLETE_WAITH;
    }
    return ParseState.NOT_HTTP;
  }

  private void headerDone(boolean isRequest)
  {
    buffer.bytes = header.toByteArray();
    // Lowercasing matches header names in any case; "content-length:" is 15 characters, hence
    // substring(15).
    String text = header.toString().toLowerCase();
    String length = null;
    boolean chunked = false;
    for (String h : text.split("\r\n"))
    {
      if (h.startsWith("content-length:"))
        length = h.substring(15).trim();
      else if (h.startsWith("transfer-encoding:") && h.contains("chunked"))
        chunked = true;
    }
    if (!isRequest)
    {
      String[] status = text.split("\r\n", 2)[0].split(" ");
      // A missing or non-numeric code becomes 0, which matches none of the bodiless cases below.
      int code = status.length > 1 && status[1].matches("[0-9]+") ? Integer.parseInt(status[1]) : 0;
      // 1xx, 204 and 304 responses carry no body, so they complete at the header whatever their
      // length or chunked headers say.
      if (code / 100 == 1 || code == 204 || code == 304)
      {
        state = ParseState.COMPLETE;
        return;
      }
    }
    if (chunked)
    {
      state = ParseState.BODY_CHUNKED;
      chunkStep = 0;
    }
    else if (length != null && Long.parseLong(length) > 0)
    {
      state = ParseState.BODY_LENGTH;
      remaining = Long.parseLong(length);
    }
    else
    {
      // With no positive length, a request or a Content-Length 0 response ends here, while a
      // response with neither length nor chunking reads until the connection ends.
      state = isRequest || length != null ? ParseState.COMPLETE : ParseState.BODY_TO_CLOSE;
    }
  }

  public void reset()
  {
    state = ParseState.START;
    header.reset();
    line.setLength(0);
    buffer.bytes = new byte[0];
    dataSize = 0;
    remaining = 0;
    chunkStep = 0;
  }

  public int getDataSize()
  {
    return dataSize;
  }
}
