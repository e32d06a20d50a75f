/*
 * Reads one page-load report from JSON into four numeric times and thirteen text values, keyed by
 * the two arrays of names, and carries them across a Parcel; each getter returns a fixed index
 * into its array.
 */
package welvilio.com.welvilio.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One page load as a page reports it through WelvilioJavaScriptBridge: wall-clock times in ms
 * and the page's timing values (ms, as text).
 */
public final class WebViewPageMeta implements Parcelable
{
  /**
   * A getter's index is its key's position in these arrays, so adding or reordering keys shifts
   * the getters.
   */
  private static final String[] TIME_KEYS = { "startTime", "endTime", "leaveTime", "navigationStart" };
  private static final String[] TEXT_KEYS = { "firstPaintTime", "dnsTime", "connectTime", "sslTime", "requestTime",
      "responseTime", "domParseTime", "domReadyTime", "renderTime", "loadTime", "url", "title", "userAgent" };
  private final long[] times;
  private final String[] texts;

  public WebViewPageMeta(JSONObject json)
  {
    times = new long[TIME_KEYS.length];
    texts = new String[TEXT_KEYS.length];
    // A missing time key reads as 0 and a missing text key as an empty string, so for the times an
    // absent value and a zero cannot be told apart.
    for (int i = 0; i < times.length; i++)
      times[i] = json.optLong(TIME_KEYS[i]);
    for (int i = 0; i < texts.length; i++)
      texts[i] = json.optString(TEXT_KEYS[i]);
  }

  private WebViewPageMeta(long[] times, String[] texts)
  {
    this.times = times;
    this.texts = texts;
  }

  public long getStartTime()
  {
    return times[0];
  }

  public long getEndTime()
  {
    return times[1];
  }

  public long getLeaveTime()
  {
    return times[2];
  }

  public long getNavigationStart()
  {
    return times[3];
  }

  public String getFirstPaintTime()
  {
    // The timing values stay as the text the page sent.
    return texts[0];
  }

  public String getDnsTime()
  {
    return texts[1];
  }

  public String getConnectTime()
  {
    return texts[2];
  }

  public String getSslTime()
  {
    return texts[3];
  }

  public String getRequestTime()
  {
    return texts[4];
  }

  public String getResponseTime()
  {
    return texts[5];
  }

  public String getDomParseTime()
  {
    return texts[6];
  }

  public String getDomReadyTime()
  {
    return texts[7];
  }

  public String getRenderTime()
  {
    return texts[8];
  }

  public String getLoadTime()
  {
    return texts[9];
  }

  public String getUrl()
  {
    return texts[10];
  }

  public String getTitle()
  {
    return texts[11];
  }

  public String getUserAgent()
  {
    return texts[12];
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // The long array goes before the string array, the order createFromParcel reads them back in;
    // the array lengths travel with the Parcel, so a copy keeps the arrays it was written with.
    dest.writeLongArray(times);
    dest.writeStringArray(texts);
  }

  public static final Creator<WebViewPageMeta> CREATOR = new Creator<WebViewPageMeta>()
  {
    @Override
    public WebViewPageMeta createFromParcel(Parcel in)
    {
      return new WebViewPageMeta(in.createLongArray(), in.createStringArray());
    }

    @Override
    public WebViewPageMeta[] newArray(int size)
    {
      return new WebViewPageMeta[size];
    }
  };
}
