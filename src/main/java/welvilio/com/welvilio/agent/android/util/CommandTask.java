/*
 * Runs one command line as a child process and returns its standard output decoded as UTF-8, with
 * leading and trailing whitespace trimmed; the exit status is not checked.
 */
package welvilio.com.welvilio.agent.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Runs a shell command and returns its output, trimmed.
 */
public final class CommandTask implements Callable<String>
{
  private final String command;

  public CommandTask(String command)
  {
    this.command = command;
  }

  @Override
  public String call() throws Exception
  {
    Process process = Runtime.getRuntime().exec(command);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = process.getInputStream())
    {
      byte[] buffer = new byte[256];
      for (int read; (read = in.read(buffer)) != -1; )
        out.write(buffer, 0, read);
    }
    // Output is read to the end first, so the child does not block writing its standard output
    // while waitFor waits.
    process.waitFor();
    return out.toString("UTF-8").trim();
  }
}
