package welvilio.com.welvilio.agent.android.webview;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * URLs of the pages reported by the bridge since the last kept page report.
 */
public final class WebviewPageCache
{
  public static final CopyOnWriteArrayList<String> pages = new CopyOnWriteArrayList<String>();
}
