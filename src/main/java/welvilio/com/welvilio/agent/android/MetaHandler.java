/*
 * Runs on the reporter thread's looper and routes messages by their what code. Codes 0 and 1
 * unpack page metadata and JavaScript errors from the bundle and hand them back to the reporter.
 * Code 2 captures a stack sample at the bundled time into the reporter's shared sample list.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import welvilio.com.welvilio.agent.android.harvest.StackSampler;
import welvilio.com.welvilio.agent.android.webview.JsErrorMeta;
import welvilio.com.welvilio.agent.android.webview.WebViewPageMeta;

import java.util.ArrayList;

final class MetaHandler extends Handler
{
  private WebviewMetaReporter reporter;

  MetaHandler(WebviewMetaReporter reporter)
  {
    this.reporter = reporter;
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 0:
    {
      WebViewPageMeta page = (WebViewPageMeta) message.getData().getParcelable("MetaWebViewPage");
      this.reporter.handlePageMeta(page);
      break;
    }
    case 1:
    {
      JsErrorMeta error = (JsErrorMeta) message.getData().getParcelable("MetaJSError");
      this.reporter.handleJsError(error);
      break;
    }
    case 2:
    {
      Bundle data = message.getData();
      ArrayList samples = WebviewMetaReporter.samples;
      // The time is the uptime value that addMetaMethod placed in the bundle.
      samples.add(StackSampler.capture(((Long) data.get("time")).longValue()));
      return;
    }
    default:
      break;
    }
  }
}
