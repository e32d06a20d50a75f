/*
 * Exposes native device features to JavaScript running in a WebView. Each bridge method reads its
 * arguments from a fastjson JSONObject and hands the work to an adapter from
 * TSLModuleAdapterManager or TSLLocationManager, then reports back through the supplied callback
 * adapter with success or error. The constructor registers this object on the default EventBus,
 * registers a local broadcast receiver for the "wx_global_action" action and starts assistant
 * location on the WebView; destroy undoes all three and must be called when the WebView is
 * finished, or those registries keep the instance reachable. Two kinds of JS callbacks outlive a
 * single call: the play-end callback stored by onVoicePlayEnd and fired from EventBus events, and
 * the named listeners stored by addEventListener and fired by the broadcast receiver.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXUtils;
import com.lanrelor.mrdc.teslacore.event.TSLPlayerVoiceCompleteEvent;
import com.lanrelor.mrdc.teslacore.location.TSLLocationCallback;
import com.lanrelor.mrdc.teslacore.location.TSLLocationManager;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterManager;
import com.lanrelor.mrdc.teslacore.net.DownloadCallbackInterface;
import com.lanrelor.mrdc.teslacore.net.DownloadModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.net.NetParams;
import com.lanrelor.mrdc.teslacore.net.RequestModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.ClipboardUtil;
import com.lanrelor.mrdc.teslacore.util.DeviceUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeCallBack;
import com.lanrelor.teslah5nativebrigelib.TSLH5NativeBrigeCallBackAdapter;
import com.lanrelor.teslah5nativebrigelib.TSLJSApi;
import com.lanrelor.teslah5nativebrigelib.TSLSimpleH5NativeBrigeCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TSLJSApiImpl implements TSLJSApi {
    WebView webView;
    Context context;
    /**
     * Maps an event name to the JS callback registered for it by addEventListener; registering the
     * same name again replaces the earlier callback. TSLEventReceiver reads it when a broadcast
     * arrives.
     */
    private HashMap<String, TSLH5NativeBrigeCallBack> eventListenersByNativeToJs = new HashMap<>();
    /**
     * Kept so destroy can unregister the same receiver instance the constructor registered.
     */
    private TSLEventReceiver eventReceiver;

    public TSLJSApiImpl(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
        // Registration lets onEvent receive TSLPlayerVoiceCompleteEvent; without the matching
        // unregister in destroy, the bus keeps holding this object.
        EventBus.getDefault().register(this);
        eventReceiver = new TSLEventReceiver();
        // Only broadcasts sent through LocalBroadcastManager with exactly this action reach the
        // receiver, which then routes them to listeners by their eventName extra.
        LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, new IntentFilter("wx_global_action"));
        this.startAssistantLocation(webView);
    }

    /**
     * Reverses each registration the constructor made, so it is meant to run once, after
     * construction.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        this.stopAssistantLocation(webView);
        if (eventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        }
    }

    /**
     * Builds the picker options from params, using defaults for absent keys: count 9, compress
     * 1.0, and empty lists for sizeType, sourceType and filePaths. The callback goes to the image
     * adapter, which reports the picked result itself; only a JSON parsing failure is reported
     * here.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void chooseImage(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        try {
            int count;
            List<String> sizeType;
            List<String> sourceType;
            List<String> paths;
            float compress=1.0f;
            // getNumberInt falls back to 9 when count is missing, so params {} gives count 9.
            count = WXUtils.getNumberInt(params.getInteger("count"),9);
            sizeType = new ArrayList<>();
            sourceType = new ArrayList<>();
            paths = new ArrayList<>();
            // Each list key is parsed only when present, so an absent key keeps its empty list
            // instead of becoming null.
            if (params.containsKey("sizeType")) {
                sizeType = JSONArray.parseArray(params.getString("sizeType"), String.class);
            }
            if (params.containsKey("sourceType")) {
                sourceType = JSON.parseArray(params.getString("sourceType"), String.class);
            }
            if (params.containsKey("filePaths")) {
                paths = JSON.parseArray(params.getString("filePaths"), String.class);
            }
            // getFloatValue reads compress as a float, e.g. 0.5 for half quality as the adapter
            // interprets it; without the key the value stays 1.0.
            if(params.containsKey("compress")){
                compress=params.getFloatValue("compress");
            }
            TSLModuleAdapterManager.getInstance().getTslImageAdapter().chooseImage(context,count, paths,  sizeType,sourceType, compress, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.error(e.getMessage());
        }

    }

    /**
     * Requires a non-empty urls array; current defaults to an empty string so the adapter never
     * receives null. Success is reported right after the hand-off to the adapter, not when the
     * preview closes.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void previewImage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        try {
            String current;
            List<String> list = JSON.parseArray(params.getString("urls"), String.class);
            if (list == null || list.size() == 0) {
                callBack.error("previewImage:fail urls is null ");
                return;
            }
            current = params.getString("current");
            if (current == null) {
                current = "";
            }
            TSLModuleAdapterManager.getInstance().getTslImageAdapter().previewImage(context,current, list, false);
            callBack.success("previewImage:ok");
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.error("previewImage:fail " + e.getMessage());
        }

    }

    /**
     * A DownloadModuleAdapterCallBack with null arguments is built only to use its getNetParams
     * parsing of the request options; a null result means params could not be turned into a
     * request. Progress updates are ignored, and the page receives either serverId, statusCode and
     * the headers as text, or errMsg, statusCode and the headers.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void uploadFile(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        NetParams netParams = new DownloadModuleAdapterCallBack(null,null,null).
                getNetParams(JSON.parseObject(params.toString()), RequestModuleAdapterCallBack.Type.upload);
        if(netParams==null){
            callBack.error("params error");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().upload(netParams, new DownloadCallbackInterface() {
            @Override
            public void onSuccess(String serverId, int statusCode, Headers header) {
                JSONObject res=new JSONObject();
                try {
                    res.put("serverId",serverId);
                    res.put("statusCode",statusCode);
                    res.put("headers",header.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.success(res);
            }

            @Override
            public void onFail(String code, int statusCode, Headers header) {
                JSONObject res=new JSONObject();
                try {
                    res.put("errMsg",code);
                    res.put("statusCode",statusCode);
                    res.put("headers",header.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.error(res);
            }

            @Override
            public void onProgress(int totalSize, int downSize, int percent) {

            }
        });
    }

    /**
     * Downloads into the cache root under a name taken from the URL, then replies with localId,
     * statusCode and headers on success, or errMsg, statusCode and headers on failure; progress is
     * ignored.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void downloadFile(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        NetParams netParams = new DownloadModuleAdapterCallBack(null,null,null).
                getNetParams(JSON.parseObject(params.toString()), RequestModuleAdapterCallBack.Type.download);

        if(netParams==null){
            callBack.error("params error");
            return;
        }
        String url=netParams.getUrl();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(TSLFileUtil.getCacheRootPath(),fileName);
        // Setting the path on netParams tells the net adapter where to write; onSuccess later
        // reports that local path as localId.
        netParams.setFilePath(file.getAbsolutePath());
        TSLModuleAdapterManager.getInstance().getTSLNetAdapter().download(netParams, new DownloadCallbackInterface() {
            @Override
            public void onSuccess(String localPath, int statusCode, Headers header) {
                JSONObject res=new JSONObject();
                try {
                    res.put("localId",localPath);
                    res.put("statusCode",statusCode);
                    res.put("headers",header.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.success(res);
            }

            @Override
            public void onFail(String code, int statusCode, Headers header) {
                JSONObject res=new JSONObject();
                try {
                    res.put("errMsg",code);
                    res.put("statusCode",statusCode);
                    res.put("headers",header.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.error(res);
            }

            @Override
            public void onProgress(int totalSize, int downSize, int percent) {

            }
        });

    }


    /**
     * The network type is whatever integer the net adapter returns for this context, sent to the
     * page under networkType.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void getNetworkType(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        int type;
        JSONObject res = new JSONObject();

        try {
            type = TSLModuleAdapterManager.getInstance().getTSLNetAdapter().networkType(context);
            res.put("networkType", type);
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.error(e.getMessage());
        }
        callBack.success(res);
    }

    @JavascriptInterface
    @Keep
    @Override
    public void startRecord(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // Recording is delegated entirely to the recorder adapter, which produces the reply
        // through the callback.
        TSLModuleAdapterManager.getInstance().getTslRecorderAdapterInterface().startRecord(context,callBack);
    }

    @JavascriptInterface
    @Keep
    @Override
    public void stopRecord(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        TSLModuleAdapterManager.getInstance().getTslRecorderAdapterInterface().stopRecord(context,callBack);
    }

    @JavascriptInterface
    @Keep
    @Override
    public void playVoice(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // The whole params object goes to the player adapter, which decides what to play and
        // replies itself.
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().playVoice(context,params,callBack);
    }

    @JavascriptInterface
    @Keep
    @Override
    public void pauseVoice(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // The callback is not used, so the page gets no reply to a pause.
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().pauseVoice();
    }

    @JavascriptInterface
    @Keep
    @Override
    public void stopVoice(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // As with pauseVoice, no reply is sent to the page.
        TSLModuleAdapterManager.getInstance().getTslPlayerAdapterInterface().stopVoice();
    }

    /**
     * JS callback stored by onVoicePlayEnd and fired from onEvent; a later non-empty playEnd
     * replaces it, while an empty or missing one leaves the previous callback in place.
     */
    TSLSimpleH5NativeBrigeCallBack onPlayEnd;

    @JavascriptInterface
    @Keep
    @Override
    public void onVoicePlayEnd(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // playEnd holds the name of the JS function to call when playback finishes.
        if (!TextUtils.isEmpty(params.getString("playEnd"))){
            onPlayEnd=new TSLSimpleH5NativeBrigeCallBack(context,webView,params.getString("playEnd"));
        }
    }

    /**
     * Runs for each TSLPlayerVoiceCompleteEvent posted on the default EventBus while this object
     * is registered, passing the finished file path to the page; nothing happens until
     * onVoicePlayEnd has stored a callback.
     */
    @Subscribe
    public void onEvent(TSLPlayerVoiceCompleteEvent event){
        if (onPlayEnd!=null){
            JSONObject j=new JSONObject();
            j.put("filePath",event.filePath);
            onPlayEnd.invoke(j);
        }
    }
    @JavascriptInterface
    @Keep
    @Override
    public void scanCode(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // Scanning is delegated to the QR adapter, which replies through the callback.
        TSLModuleAdapterManager.getInstance().getTslqrAdapterInterface().scanCode(context,callBack);
    }


    @Override
    @JavascriptInterface
    @Keep
    public void getStorage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // Params and callback go unchanged to the storage adapter, which produces the reply;
        // setStorage and removeStorage below work the same way.
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().getStorage(params,callBack);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void setStorage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().setStorage(params,callBack);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void removeStorage(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        TSLModuleAdapterManager.getInstance().getTSLStorageAdapter().removeStorage(params,callBack);
    }

    @Override
    @JavascriptInterface
    @Keep
    public void getDeviceInfo(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        // The device fields from DeviceUtil are copied into the reply and errMsg is set to
        // getDeviceInfo:ok; a null map produces an error reply instead.
        Map<String, String> deviceInfo = DeviceUtil.getDevice(context);
        if (deviceInfo == null) {
            callBack.error("getDeviceInfo:fail ");
        } else {
            // The raw Map cast is needed because a Map<String, String> is not assignable to the
            // Map<String, Object> this constructor takes.
            JSONObject result = new JSONObject((Map) deviceInfo);
            result.put("errMsg", "getDeviceInfo:ok");
            callBack.success(result);
        }
    }

    @Override
    @JavascriptInterface
    @Keep
    // 设置剪贴板数据
    public void setClipBoard(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        String text = params.getString("text");
        // A missing or empty text is rejected before the clipboard is touched.
        if (TextUtils.isEmpty(text)) {
            callBack.error("setClipBoard:fail text is null");
            return;
        }
        ClipboardUtil.setString(context, "", text);
        callBack.success("setClipBoard:ok");
    }


    @Override
    @JavascriptInterface
    @Keep
    // 获取剪贴板数据
    public void getClipBoard(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        Map<String, String> clipBoard = ClipboardUtil.getString(context);
        // Same raw-cast reason as in getDeviceInfo; the reply always reports getClipBoard:ok.
        JSONObject result = new JSONObject((Map) clipBoard);
        result.put("errMsg", "getClipBoard:ok");
        callBack.success(result);
    }

    @Override
    @JavascriptInterface
    @Keep
    // 打开文件
    public void openDocument(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        // The file adapter reads what to open from params and replies itself.
        TSLModuleAdapterManager.getInstance().getTslFileAdapter().openDocument(this.context,params,callBack);
    }

    /**
     * Both eventName and eventCallBack are required. The callback name is wrapped in a
     * TSLSimpleH5NativeBrigeCallBack bound to this WebView and stored under eventName, so
     * TSLEventReceiver can call it whenever a matching broadcast arrives.
     */
    @Override
    @JavascriptInterface
    @Keep
    // 添加事件监听
    public void addEventListener(JSONObject params, final TSLH5NativeBrigeCallBackAdapter callBack) {
        String eventName = params.getString("eventName");
        String eventCallBack = params.getString("eventCallBack");

        if(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventCallBack)){
            callBack.error("addEventListener:fail param is null");
            return;
        }

        TSLSimpleH5NativeBrigeCallBack listener = new TSLSimpleH5NativeBrigeCallBack(this.context,this.webView,eventCallBack);
        eventListenersByNativeToJs.put(eventName,listener);
        callBack.success("addEventListener:ok");
    }

    //支付宝支付
    @JavascriptInterface
    @Keep
    @Override
    public void aliPay(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // Only the orderInfo string is passed to the Alipay adapter; a null params object or an
        // empty orderInfo fails here.
        if (params == null || TextUtils.isEmpty(params.getString("orderInfo"))) {
            callBack.error("aliPay:fail param is null");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTslAlipayAdapterInterface().aliPay(context,params.getString("orderInfo"),callBack);
    }

    @JavascriptInterface
    @Keep
    @Override
    public void wxPay(JSONObject params, TSLH5NativeBrigeCallBackAdapter callBack) {
        // Unlike aliPay, the whole params object is forwarded, and only the null check happens
        // here.
        if(params==null){
            callBack.error("wxPay:fail param is null");
            return;
        }
        TSLModuleAdapterManager.getInstance().getTslWxpayAdapterInterface().wxPay(context, params, callBack);
    }
    @JavascriptInterface
    @Keep
    @Override
    public void getLocation(JSONObject params, final TSLH5NativeBrigeCallBackAdapter adapter) {
        // The location result arrives later through the callback. When ErrorCode equals ERROR_OK,
        // the reply carries the listed location fields; otherwise it carries ErrorCode, ErrorInfo
        // and the LocationDetail value under the key mapDetail.
        TSLLocationManager.getInstance().getLocation(context,new TSLLocationCallback() {
            @Override
            public void onLocationResultCallback(Map data) {
                try {
                    // result is built from data, so entries of data not named below also appear in
                    // the reply.
                    JSONObject result = new JSONObject(data);
                    // The cast unboxes ErrorCode, so data has to hold an Integer under that key.
                    if (((int) data.get("ErrorCode") == TSLLocationManager.ERROR_OK)) {
                        result.put("ErrorCode", TSLLocationManager.ERROR_OK);
                        result.put("LocationType", data.get("LocationType"));
                        result.put("Longitude", data.get("Longitude"));
                        result.put("Latitude", data.get("Latitude"));
                        result.put("Accuracy", data.get("Accuracy"));
                        result.put("Provider", data.get("Provider"));
                        result.put("Speed", data.get("Speed"));
                        result.put("Bearing", data.get("Bearing"));
                        result.put("Satellites", data.get("Satellites"));
                        result.put("Country", data.get("Country"));
                        result.put("Province", data.get("Province"));
                        result.put("City", data.get("City"));
                        result.put("CityCode", data.get("CityCode"));
                        result.put("District", data.get("District"));
                        result.put("AdCode", data.get("AdCode"));
                        result.put("Address", data.get("Address"));
                        result.put("PoiName", data.get("PoiName"));
                        result.put("LocationTime", data.get("LocationTime"));
                        adapter.success(result);
                    } else {
                        result.put("ErrorCode", data.get("ErrorCode"));
                        result.put("ErrorInfo", data.get("ErrorInfo"));
                        result.put("mapDetail", data.get("LocationDetail"));
                        adapter.error(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * latitude and longitude are read as strings and parsed to Float, and getIntValue gives scale
     * 0 when it is absent. Nothing is sent to the page when the map opens.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void openLocation(JSONObject params, TSLH5NativeBrigeCallBackAdapter adapter) {
        Map<String,Object> locationParams=new HashMap<>();
        try {
            locationParams.put("latitude",Float.parseFloat(params.getString("latitude")));
            locationParams.put("longitude",Float.parseFloat(params.getString("longitude")));
            locationParams.put("scale",params.getIntValue("scale"));
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.error(e.getMessage());
            return;
        }
        TSLLocationManager.getInstance().openLocation(context,locationParams);

    }
    @JavascriptInterface
    @Keep
    @Override
    public void chooseLocation(JSONObject params ,final TSLH5NativeBrigeCallBackAdapter adapter) {
            // Whatever map the location manager returns is sent as success; this method never
            // reports an error itself.
            TSLLocationManager.getInstance().chooseLocation(context, new TSLLocationCallback() {
                @Override
                public void onLocationResultCallback(Map data) {
                    adapter.success(data);
                }
            });

    }

    /**
     * Passes the application context and splits on errorCode (lowercase, unlike getLocation's
     * ErrorCode): DISTANCE_OK gives success and any other code gives error, with the same map in
     * both cases.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void distanceSearch(JSONObject params, final TSLH5NativeBrigeCallBackAdapter adapter) {
        TSLLocationManager.getInstance().distanceSearch(context.getApplicationContext(),params,new TSLLocationCallback() {
            @Override
            public void onLocationResultCallback(Map data) {
                int errorCode= (int) data.get("errorCode");
                if (errorCode == TSLLocationManager.DISTANCE_OK){
                    adapter.success(data);
                }
                else{
                    adapter.error(data);
                }
            }
        });
    }



    /**
     * Takes a file URI string and resolves its encoded path, then requires that path to lie under
     * one of three directories. The whole file is read on the calling thread and encoded to Base64
     * on a new thread. The reply puts the Base64 text under errMsg and the original file string
     * under tempFilePath.
     */
    @JavascriptInterface
    @Keep
    @Override
    public void fileToBase64(final JSONObject params, final TSLH5NativeBrigeCallBackAdapter adapter) {
        if (!params.containsKey("file")) {
            adapter.error("file should not be null");
            return;
        }
        Uri uri = Uri.parse(params.getString("file"));
        String accessPath = uri.getEncodedPath();
        File file=new File(accessPath);
        try {
            // only files the page chose (external storage), downloaded or recorded (cache) or saved (tsl-file)
            String canonicalPath = file.getCanonicalPath();
            boolean inside = false;
            for (File dir : new File[]{context.getCacheDir(), new File(TSLFileUtil.getFileRootPath()), Environment.getExternalStorageDirectory()}) {
                // Appending the separator stops a sibling such as cache-old from matching cache;
                // the directory itself also fails the test, and only entries beneath it pass.
                inside = inside || canonicalPath.startsWith(dir.getCanonicalPath() + File.separator);
            }
            if (!inside) {
                adapter.error("fileToBase64:fail file is outside the page's folders");
                return;
            }
            FileInputStream inputStream = new FileInputStream(file);
            // The buffer is sized from file.length(), cast to int, and the read below fills it in
            // one call.
            final byte[] buffer = new byte[(int)file.length()];
            inputStream.read(buffer);
            inputStream.close();
            // Encoding and the success call run on a separate thread, so the bridge call returns
            // before the reply is sent.
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    String base64=  Base64.encodeToString(buffer, Base64.NO_WRAP);
                    Map<String,Object> result= new HashMap<>();
                    result.put("tempFilePath",params.getString("file"));
                    result.put("errMsg",base64);
                    adapter.success(result);
                }
            });
            thread.start();

        } catch (IOException e) {
            adapter.error(e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * An inner, non-static class so it can read eventListenersByNativeToJs. For a wx_global_action
     * broadcast it looks up the listener by the eventName extra and calls it with {eventParams:
     * the eventParams string extra}; broadcasts with no name, or with no registered listener, are
     * dropped.
     */
    public class TSLEventReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(context==null || intent==null || intent.getAction()==null){
                return;
            }
            if(intent.getAction().equals("wx_global_action")){
                String eventName = intent.getStringExtra("eventName");
                if(TextUtils.isEmpty(eventName))
                    return;
                //查找回调
                TSLH5NativeBrigeCallBack callBack = eventListenersByNativeToJs.get(eventName);
                if(callBack==null)
                    return;
                //定义参数
                String eventParams = intent.getStringExtra("eventParams");
                JSONObject result = new JSONObject();
                try {
                    result.put("eventParams",eventParams);
                    // The listener is called through invokeAndKeepAlive, and the map is left
                    // unchanged, so the same listener fires again on later broadcasts until
                    // addEventListener replaces it.
                    callBack.invokeAndKeepAlive(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开辅助定位
     */
    public void startAssistantLocation(WebView webView){
        // Called from the constructor; the singleton location manager is given this WebView.
        TSLLocationManager.getInstance().startAssistantLocation(webView);
    }

    /**
     * 关闭辅助定位
     */
    public void stopAssistantLocation(WebView webView) {
        // The webView argument is not passed on, because the manager's stop takes no arguments.
        TSLLocationManager.getInstance().stopAssistantLocation();
    }


}
