/*
 * Turns one finished page-load record into a WebviewResult protobuf builder and queues it in a
 * shared list for later collection. report copies the bean's times, name and URL. It shifts each
 * element builder held in WebviewElementCache by the page start and attaches it, then empties the
 * cache, adds device state, and appends the result to pendingResults.
 */
package welvilio.com.welvilio.agent.android.webview;

import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;

import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKData.WebviewElements;

import java.util.concurrent.CopyOnWriteArrayList;

public final class WebviewReporter {

    /**
     * The entries are unbuilt WebviewResult builders. Because this is a copy-on-write list, a
     * reader iterates a snapshot while report keeps adding.
     */
    public static CopyOnWriteArrayList pendingResults = new CopyOnWriteArrayList();

    public static CopyOnWriteArrayList getPendingResults(){
        return pendingResults;
    }

    public static void report(LogViewBean logViewBean){

        //初始化proto
        PBSDKData.WebviewResult.Builder webviewReportBuilder = PBSDKData.WebviewResult.newBuilder();

        //设置时间
        webviewReportBuilder.setStartTimeUs(logViewBean.startTimeUs);
        webviewReportBuilder.setEndTimeUs(logViewBean.endTimeUs);

        //设置对象
        webviewReportBuilder.setWebviewName(logViewBean.webviewName);

        //设置指标
        webviewReportBuilder.setFirstPaintTimeUs(logViewBean.firstPaintTimeUs);
        webviewReportBuilder.setUnloadTimeUs(logViewBean.unloadTimeUs);
        webviewReportBuilder.setRedirectTimeUs(logViewBean.redirectTimeUs);
        webviewReportBuilder.setCacheTimeUs(logViewBean.cacheTimeUs);
        webviewReportBuilder.setDnsTimeUs(logViewBean.dnsTimeUs);
        webviewReportBuilder.setConnectTimeUs(logViewBean.connectTimeUs);
        webviewReportBuilder.setRequestTimeUs(logViewBean.requestTimeUs);
        webviewReportBuilder.setResponseTimeUs(logViewBean.responseTimeUs);
        webviewReportBuilder.setDomLoadTimeUs(logViewBean.domLoadTimeUs);
        webviewReportBuilder.setBrowserRenderTimeUs(logViewBean.browserRenderTimeUs);

        //设置属性
        webviewReportBuilder.setRequestUrl(logViewBean.requestUrl);

        CopyOnWriteArrayList webviewElements;
        webviewElements = WebviewElementCache.getElements();
        if (webviewElements != null && webviewElements.size() > 0){
            // Element times are offsets from the page start, and the cached builders are changed
            // in place. If start exceeds end, the end is set to the shifted start, giving zero
            // length: start 300, end 100 and page start 5000 give 5300 and 5300. Otherwise both
            // are shifted, so 100 and 300 become 5100 and 5300.
            for (Object webviewElementsBuilder : webviewElements) {
                // 相对时间转化为绝对时间
                if (((WebviewElements.Builder)webviewElementsBuilder).getStartTimeUs() > ((WebviewElements.Builder)webviewElementsBuilder).getEndTimeUs()){
                    ((WebviewElements.Builder)webviewElementsBuilder)
                    .setStartTimeUs(((WebviewElements.Builder)webviewElementsBuilder).getStartTimeUs()
                        + logViewBean.startTimeUs);
                    ((WebviewElements.Builder)webviewElementsBuilder)
                    .setEndTimeUs(((WebviewElements.Builder)webviewElementsBuilder).getStartTimeUs());
                }else {
                    ((WebviewElements.Builder)webviewElementsBuilder)
                    .setStartTimeUs(((WebviewElements.Builder)webviewElementsBuilder).getStartTimeUs()
                        + logViewBean.startTimeUs);
                    ((WebviewElements.Builder)webviewElementsBuilder)
                    .setEndTimeUs(((WebviewElements.Builder)webviewElementsBuilder).getEndTimeUs()
                        + logViewBean.startTimeUs);
                }

                webviewReportBuilder.addWebviewElements((WebviewElements.Builder) webviewElementsBuilder);

            }
        }
        // The cache is emptied even when it held nothing, so these elements are not attached to a
        // later page's result.
        WebviewElementCache.elements.clear();
        webviewReportBuilder.setResponseDataSize(logViewBean.reasonableInt);
        webviewReportBuilder.setDeviceStateInfo(DeviceStateCollector.getInstance().getDeviceStateInfo());
        pendingResults.add(webviewReportBuilder);
    }
}
