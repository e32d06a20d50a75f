/*
 * Parses one JavaScript error from JSON into eight text fields and a time, and carries it across a
 * Parcel; the getters read fixed positions of the text array.
 */
package welvilio.com.welvilio.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A JavaScript error as a page reports it through WelvilioJavaScriptBridge. time is the page's
 * wall-clock time of the error in ms; a missing lineNumber is "-1".
 */
public final class JsErrorMeta implements Parcelable
{
  // message, lineNumber, stack, userAgent, errorObj, pageUrl, href, webviewName
  private final String[] values;
  private final long time;

  public JsErrorMeta(JSONObject json)
  {
    // optString yields an empty string for any other missing key, and a missing time takes the
    // current wall-clock time on this device.
    this(new String[] { json.optString("message"), json.optString("lineNumber", "-1"), json.optString("stack"),
        json.optString("userAgent"), json.optString("errorObj"), json.optString("pageUrl"), json.optString("href"),
        json.optString("webviewName") }, json.optLong("time", System.currentTimeMillis()));
  }

  private JsErrorMeta(String[] values, long time)
  {
    this.values = values;
    this.time = time;
  }

  public String getMessage()
  {
    // Indexes 0 to 7 follow the order of the array built in the JSON constructor, so reordering
    // that array shifts every getter.
    return values[0];
  }

  public String getLineNumber()
  {
    return values[1];
  }

  public String getStack()
  {
    return values[2];
  }

  public String getUserAgent()
  {
    return values[3];
  }

  public String getErrorObj()
  {
    return values[4];
  }

  public String getPageUrl()
  {
    return values[5];
  }

  public String getHref()
  {
    return values[6];
  }

  public String getWebviewName()
  {
    return values[7];
  }

  public long getTime()
  {
    return time;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // createFromParcel reads back the array and then the long, so the write order here must stay
    // the same.
    dest.writeStringArray(values);
    dest.writeLong(time);
  }

  public static final Creator<JsErrorMeta> CREATOR = new Creator<JsErrorMeta>()
  {
    @Override
    public JsErrorMeta createFromParcel(Parcel in)
    {
      return new JsErrorMeta(in.createStringArray(), in.readLong());
    }

    @Override
    public JsErrorMeta[] newArray(int size)
    {
      return new JsErrorMeta[size];
    }
  };
}
