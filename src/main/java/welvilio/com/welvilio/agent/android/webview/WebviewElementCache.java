package welvilio.com.welvilio.agent.android.webview;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Element timings (WebviewElements builders, relative to the page start) waiting for the next
 * page report.
 */
public final class WebviewElementCache
{
  public static final CopyOnWriteArrayList elements = new CopyOnWriteArrayList();

  public static CopyOnWriteArrayList getElements()
  {
    return elements;
  }
}
