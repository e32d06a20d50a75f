package welvilio.com.welvilio.agent.android.util;

/**
 * A send that failed for another reason than I/O.
 */
public class SendException extends Exception
{
  public SendException(String message)
  {
    super(message);
  }
}
