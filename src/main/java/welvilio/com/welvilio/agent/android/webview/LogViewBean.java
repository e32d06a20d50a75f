/*
 * Carries the timings of one page load, together with its URL, user agent, webview name and an
 * extra integer. The constructor scales every time argument by 1000. WebviewReporter.report reads
 * the public fields to fill a protobuf result. userAgent is private and appears only in toString.
 */
package welvilio.com.welvilio.agent.android.webview;

public final class LogViewBean {

   public long startTimeUs; //request开始时间
   public long endTimeUs;  //request结束时间 *
    public String requestUrl; // request URL*
    public int firstPaintTimeUs;    //首次绘制时间
    public int unloadTimeUs;        //上一网页卸载
    public int redirectTimeUs;      //重定向时间
    public int cacheTimeUs;         //缓存时间
    public int dnsTimeUs;           //DNS域名解析 *
    public int connectTimeUs;       //tcp连接
    public int requestTimeUs;       //请求 *
    public int responseTimeUs;      //响应  *
    public int domLoadTimeUs;       //DOM加载—DOM解析时间 *
    public int browserRenderTimeUs; //浏览器渲染时间

    private String userAgent;
    public String webviewName;
    public int reasonableInt;

    public LogViewBean(long startTimeUs, long endTimeUs, String requestUrl,
                       int firstPaintTimeUs, int unloadTimeUs,
                       int redirectTimeUs, int cacheTimeUs, int dnsTimeUs,int connectTimeUs,
                       int requestTimeUs,int responseTimeUs, int domLoadTimeUs,
                       int browserRenderTimeUs, String userAgent, String webviewName,
                       int reasonableInt) {
        // Start and end are long, so they are multiplied in long arithmetic; the phase durations
        // below are int and are multiplied as int.
        this.startTimeUs = startTimeUs*1000;
        this.endTimeUs=endTimeUs*1000;
        this.requestUrl = requestUrl;
        // Each phase is scaled the same way; for example, a dnsTimeUs argument of 12 is stored as
        // 12000.
        this.firstPaintTimeUs=firstPaintTimeUs*1000;
        this.unloadTimeUs=unloadTimeUs*1000;
        this.redirectTimeUs=redirectTimeUs*1000;
        this.cacheTimeUs=cacheTimeUs*1000;
        this.dnsTimeUs=dnsTimeUs*1000;
        this.connectTimeUs=connectTimeUs*1000;
        this.requestTimeUs =requestTimeUs*1000;
        this.responseTimeUs=responseTimeUs*1000;
        this.domLoadTimeUs=domLoadTimeUs*1000;
        this.browserRenderTimeUs=browserRenderTimeUs*1000;
        this.userAgent = userAgent;
        this.webviewName = webviewName;
        // WebviewReporter sends this field as the response data size.
        this.reasonableInt = reasonableInt;
    }

    @Override
    public final String toString(){
    	return "LogViewBean [startTimeUs=" + startTimeUs + ", endTimeUs=" + endTimeUs
                +", requestUrl=" + requestUrl
                +", firstPaintTimeUs=" +firstPaintTimeUs
                +", unloadTimeUs="+unloadTimeUs
                +", redirectTimeUs="+redirectTimeUs
                +", cacheTimeUs="+cacheTimeUs
                +", dnsTimeUs="+dnsTimeUs
                +", connectTimeUs="+connectTimeUs
                +", requestTimeUs="+ requestTimeUs
                +", responseTimeUs="+ responseTimeUs
                +", domLoadTimeUs="+ domLoadTimeUs
                +", browserRenderTimeUs="+ browserRenderTimeUs
                +", userAgent="+userAgent
                +", webviewName="+webviewName
                +", mResonableInt="+ reasonableInt
                +"]";
    }

}
