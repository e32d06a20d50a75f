package welvilio.netcollect;

/**
 * Reads HTTP header text.
 */
final class HttpHeaders
{
  /**
   * The trimmed value of the first header line with this name (any case), or null.
   */
  static String getHeaderValue(String name, String headers)
  {
    for (String line : headers.split("\r\n"))
    {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
        return line.substring(colon + 1).trim();
    }
    return null;
  }

  /**
   * The code of a status line such as "HTTP/1.1 200 OK"; NumberFormatException when none.
   */
  static int parseStatusCode(String header)
  {
    String[] parts = header.split("\r\n", 2)[0].split(" ");
    if (parts.length < 2)
      throw new NumberFormatException(header);
    return Integer.parseInt(parts[1].trim());
  }

  /**
   * The agent's own hosts, whose lookups are not recorded.
   */
  static boolean isExcludedHost(String host)
  {
    return host.equals(com.welvilio.agent.android.AgentRuntime.getConfigHost())
        || host.equals(com.welvilio.agent.android.AgentRuntime.getUploadHost());
  }
}
