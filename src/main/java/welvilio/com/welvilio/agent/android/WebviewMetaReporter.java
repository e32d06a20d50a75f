/*
 * Collects WebView page timings, JavaScript errors and method timing records on a dedicated looper
 * thread. Once started, run installs a MetaHandler on this thread. reportPage and reportJsError
 * post bundled messages to it, and the handler calls back into handlePageMeta and handleJsError
 * here, so processing happens off the caller's thread. addMetaMethod and updateMetaMethod, guarded
 * by a static lock, move records keyed by name and id from the pending map into the finished map,
 * which takeFinishedMethods hands off. Stack samples requested by addMetaMethod accumulate in the
 * static list until drainSamples empties it.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.com.welvilio.agent.android.harvest.MetaMethod;
import welvilio.com.welvilio.agent.android.webview.JsErrorBean;
import welvilio.com.welvilio.agent.android.webview.JsErrorMeta;
import welvilio.com.welvilio.agent.android.webview.LogViewBean;
import welvilio.com.welvilio.agent.android.webview.WebViewPageMeta;
import welvilio.com.welvilio.agent.android.webview.WebviewPageCache;
import welvilio.com.welvilio.agent.android.webview.WebviewReporter;
import welvilio.traffic.TrafficBaseline;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import com.welvilio.agent.android.AgentRuntime;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public final class WebviewMetaReporter extends Thread
{
  private static WebviewMetaReporter instance;
  static final Logger logger = LoggerFactory.getLogger();
  private static Lock lock = new ReentrantLock();
  /**
   * Filled by MetaHandler on the looper thread and emptied by drainSamples.
   */
  static ArrayList samples = new ArrayList();
  private static MetaMethod lastMetaMethod = null;
  private Handler handler = null;
  /**
   * Method records that have started but not ended, keyed by name, underscore and id.
   */
  private LinkedHashMap pendingMethods = new LinkedHashMap();
  /**
   * Ended records in insertion order, waiting for takeFinishedMethods.
   */
  private LinkedHashMap finishedMethods = new LinkedHashMap();

  private WebviewMetaReporter()
  {
  }

  // Values above 60000 are capped, negative values map to 999000, unparsable ones to -1
  private static int parseTiming(String value)
  {
    try
    {
      long parsed = Long.parseLong(value);
      // For example, "1234" gives 1234, "-5" gives 999000 and "75000" gives 60000.
      return parsed < 0L ? 999000 : parsed > 60000L ? 60000 : (int) parsed;
    }
    catch (Exception exception)
    {
      return -1;
    }
  }

  /**
   * Created lazily on the first call. The thread must still be started before reportPage and
   * reportJsError do anything.
   */
  public static WebviewMetaReporter getInstance()
  {
    if (instance == null)
      instance = new WebviewMetaReporter();
    return instance;
  }

  void handleJsError(JsErrorMeta meta)
  {
    try
    {
      String line = meta.getLineNumber();
      String stack = meta.getStack();
      long time = meta.getTime();
      // A line number of "-1" is recovered from the stack. The last colon-separated piece, minus a
      // trailing parenthesis, is kept only if it is all digits; a stack ending in "app.js:12:34)"
      // gives "34". In every other case the line becomes null.
      if ("-1".equals(line))
      {
        if (!stack.equals(""))
        {
          String[] parts = stack.split(":");
          if ((parts != null) && (parts.length > 0))
          {
            line = parts[(parts.length - 1)];
            if (line.endsWith(")"))
              line = line.substring(0, line.length() - 1);
            if (!Pattern.compile("[0-9]+").matcher(line).matches())
              line = null;
          }
          else
          {
            line = null;
          }
        }
        else
        {
          line = null;
        }
      }
      String exceptionName = parseExceptionName(stack);
      long now = System.currentTimeMillis();
      // Converts the error's wall-clock time to milliseconds since agent start on the uptime
      // clock. With uptime 50000, start uptime 10000 and an error 2000 ms old, this gives 38000.
      long startTime = SystemClock.uptimeMillis() - AgentRuntime.getInstance().getStartUptime() - (now - time);
      JsErrorBean error = new JsErrorBean(meta.getMessage(), meta.getHref(), meta.getErrorObj(), line, stack, exceptionName, meta.getPageUrl(), startTime, meta.getUserAgent(), meta.getWebviewName());
      try
      {
        // The shared crash builder is filled only when none exists, so an existing one keeps its
        // earlier content. Each missing field gets a placeholder text. The upload is triggered
        // either way, and any failure here is swallowed.
        if (TrafficBaseline.crashBuilder == null)
        {
          TrafficBaseline.crashBuilder = PBSDKData.WebviewCrash.newBuilder();
          TrafficBaseline.crashBuilder.setStartTimeUs(error.crashStartTimeUs);
          if (error.href == null)
            TrafficBaseline.crashBuilder.setRequestUrl("RequestUrl not defined");
          else
            TrafficBaseline.crashBuilder.setRequestUrl(error.href);
          if (error.pageUrl == null)
            TrafficBaseline.crashBuilder.setWebviewName("WebviewName not defined");
          else
            TrafficBaseline.crashBuilder.setWebviewName(error.pageUrl);
          if (error.errorObj == null)
            TrafficBaseline.crashBuilder.setErrordump("Errordump not defined");
          else
            TrafficBaseline.crashBuilder.setErrordump(error.errorObj);
          if (error.exceptionName == null)
            TrafficBaseline.crashBuilder.setExceptionName("ExceptionName not defined");
          else
            TrafficBaseline.crashBuilder.setExceptionName(error.exceptionName);
          if (error.message == null)
            TrafficBaseline.crashBuilder.setCausedBy("CausedBy not defined");
          else
            TrafficBaseline.crashBuilder.setCausedBy(error.message);
          if (error.errUserAgent == null)
            TrafficBaseline.crashBuilder.setUserAgent("UserAgent not defined");
          else
            TrafficBaseline.crashBuilder.setUserAgent(error.errUserAgent);
          TrafficBaseline.crashBuilder.setDevState(HarvestManager.getInstance().getDeviceState());
        }
      }
      catch (Exception exception)
      {
      }
      Welvilio.upload();
    }
    catch (Throwable throwable)
    {
    }
  }

  void handlePageMeta(WebViewPageMeta page)
  {
    long endTime = page.getEndTime();
    long startTime = page.getStartTime();
    int firstPaintTime = parseTiming(page.getFirstPaintTime());
    int dnsTime = parseTiming(page.getDnsTime());
    int connectTime = parseTiming(page.getConnectTime());
    int sslTime = parseTiming(page.getSslTime());
    int requestTime = parseTiming(page.getRequestTime());
    int responseTime = parseTiming(page.getResponseTime());
    int domParseTime = parseTiming(page.getDomParseTime());
    int domReadyTime = parseTiming(page.getDomReadyTime());
    int renderTime = parseTiming(page.getRenderTime());
    int loadTime = parseTiming(page.getLoadTime());
    // A page with no end time is closed at its leave time, or at the current time if it was never
    // left. The load time is then recomputed from navigation start through parseTiming.
    if (endTime == 0L)
    {
      if (page.getLeaveTime() == 0L)
        endTime = System.currentTimeMillis();
      else
        endTime = page.getLeaveTime();
      loadTime = parseTiming(String.valueOf((int) (endTime - page.getNavigationStart())));
    }
    long duration = endTime - startTime;
    long now = System.currentTimeMillis();
    // Uses the same uptime conversion as JavaScript errors. pageEnd adds the wall-clock duration,
    // so elapsed equals duration.
    long pageStart = SystemClock.uptimeMillis() - AgentRuntime.getInstance().getStartUptime() - (now - startTime);
    long pageEnd = pageStart + duration;
    long elapsed = pageEnd - pageStart;
    // Reports only when the page lasted longer than a positive first paint, for example 3000 ms
    // against 800. An unparsable first paint (-1), or one at least as long as the page, drops the
    // page and clears the shared page cache.
    if ((elapsed > 0L) && (firstPaintTime > 0) && (elapsed > firstPaintTime))
    {
      WebviewReporter.report(new LogViewBean(pageStart, pageEnd, page.getUrl(), firstPaintTime, dnsTime, connectTime, sslTime, requestTime, responseTime, domParseTime, domReadyTime, renderTime, loadTime, page.getUserAgent(), page.getTitle(), 0));
      return;
    }
    logger.trace("filter loadTime greater than firstPaintTime");
    WebviewPageCache.pages.clear();
  }

  // Exception name from the first line of a stack, the text before the first ':'
  static String parseExceptionName(String stack)
  {
    if (stack == null)
      return "undefined";
    // "TypeError: x is undefined" gives "TypeError". An empty stack has no first line, and a line
    // made only of colons splits into no parts; both give "undefined".
    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(stack.getBytes(Charset.forName("utf8"))), Charset.forName("utf8")));
    String firstLine;
    try
    {
      firstLine = reader.readLine();
    }
    catch (IOException ioException)
    {
      return "undefined";
    }
    if (firstLine == null)
      return "undefined";
    String[] parts = firstLine.split(":");
    if (parts.length == 0)
      return "undefined";
    return parts[0];
  }

  /**
   * Returns a copy and empties the shared list, so each sample is handed out once.
   */
  public static ArrayList drainSamples()
  {
    ArrayList list = new ArrayList();
    list.addAll(samples);
    samples.clear();
    return list;
  }

  public final void addMetaMethod(MetaMethod method)
  {
    try
    {
      lock.lock();
      long time = 0L;
      // Type 0 methods post a request to the looper thread for a stack sample at their start time.
      // Other types record the time through MetaMethod.recordTime.
      if (!this.pendingMethods.containsKey(method.getName()))
      {
        this.pendingMethods.put(method.getName() + "_" + method.getId(), method);
        if (method.getType() == 0)
        {
          Message message = new Message();
          message.what = 2;
          Bundle bundle = new Bundle();
          time = SystemClock.uptimeMillis();
          // Keep start times distinct from the previous method
          if ((lastMetaMethod != null) && (time == lastMetaMethod.getStartTime()))
            time += 1L;
          bundle.putLong("time", time);
          message.setData(bundle);
          this.handler.sendMessage(message);
        }
        else
        {
          time = SystemClock.uptimeMillis();
          MetaMethod.recordTime(time);
        }
      }
      // The start time and lastMetaMethod are set under the same lock as the maps, so the next
      // call compares against this method.
      method.setStartTime(time);
      lastMetaMethod = method;
    }
    catch (Throwable throwable)
    {
      logger.trace("addMetaMethod:" + throwable.toString());
      return;
    }
    finally
    {
      try
      {
        lock.unlock();
      }
      catch (Throwable throwable)
      {
      }
    }
  }

  public final void reportJsError(JsErrorMeta meta)
  {
    if (this.handler == null)
      return;
    Message message = new Message();
    message.what = 1;
    Bundle bundle = new Bundle();
    bundle.putParcelable("MetaJSError", meta);
    message.setData(bundle);
    this.handler.sendMessage(message);
  }

  public final void reportPage(WebViewPageMeta page)
  {
    if (this.handler == null)
      return;
    Message message = new Message();
    message.what = 0;
    Bundle bundle = new Bundle();
    bundle.putParcelable("MetaWebViewPage", page);
    message.setData(bundle);
    this.handler.sendMessage(message);
  }

  /**
   * Moves the matching pending record, with its end time, into the finished map. An unknown name
   * and id is ignored, but a non-zero type still records the time.
   */
  public final void updateMetaMethod(String name, String id, long time, int type)
  {
    try
    {
      lock.lock();
      MetaMethod method = (MetaMethod) this.pendingMethods.get(name + "_" + id);
      if (method != null)
      {
        method.setEndTime(time);
        this.finishedMethods.put(name + "_" + id, method);
        this.pendingMethods.remove(name + "_" + id);
      }
      if (type != 0)
        MetaMethod.recordTime(time);
    }
    catch (Throwable throwable)
    {
      logger.trace("updateMetaMethod:" + throwable.toString());
      return;
    }
    finally
    {
      try
      {
        lock.unlock();
      }
      catch (Throwable throwable)
      {
      }
    }
  }

  public final void shutdown()
  {
    // Clears both maps after the interrupt; the samples list is left as it is.
    interrupt();
    if (this.pendingMethods.size() > 0)
      this.pendingMethods.clear();
    if (this.finishedMethods.size() > 0)
      this.finishedMethods.clear();
  }

  /**
   * Gives the caller a shallow copy of the finished records and starts a fresh collection. If
   * cloning fails, the records are dropped and null is returned.
   */
  public final LinkedHashMap takeFinishedMethods()
  {
    LinkedHashMap map = null;
    try
    {
      map = (LinkedHashMap) this.finishedMethods.clone();
      this.finishedMethods.clear();
      return map;
    }
    catch (Throwable throwable)
    {
      this.finishedMethods.clear();
      return map;
    }
  }

  @Override
  public final void run()
  {
    // Prepares a looper only if this thread has none. The handler is created here so it binds to
    // this thread's looper, and loop then blocks while it processes messages.
    if (Looper.myLooper() == null)
      Looper.prepare();
    this.handler = new MetaHandler(this);
    Looper.loop();
  }
}
