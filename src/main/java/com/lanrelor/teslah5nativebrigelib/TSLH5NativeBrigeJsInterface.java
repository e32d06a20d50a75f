/*
 * Is the object the page calls as window.tesla_h5nativebrige. call() splits "namespace.method",
 * looks up the object registered under that namespace in the manager, finds a matching public
 * method by reflection, and invokes it. Methods that take (JSONObject, adapter) answer later
 * through the page's success, fail and complete functions. Methods that take only a JSONObject
 * return a value synchronously as a string. hasNativeMethod repeats the same lookup without
 * invoking anything.
 */
package com.lanrelor.teslah5nativebrigelib;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

public class TSLH5NativeBrigeJsInterface {
    String TAG = "TSLH5NativeBrige";
    private WebView webView;
    private Context context;
    private TSLH5NativeBrigeManager tslh5NativeBrigeManager;

    public TSLH5NativeBrigeJsInterface(Context context, WebView webView, TSLH5NativeBrigeManager tslh5NativeBrigeManager) {
        this.context = context;
        this.webView = webView;
        this.tslh5NativeBrigeManager = tslh5NativeBrigeManager;
    }


    /**
     * Splits at the last dot. "storage.getStorage" gives ["storage", "getStorage"], and "a.b.c"
     * gives ["a.b", "c"]. A name with no dot gives ["", name], which resolves to the default
     * object registered under the empty key.
     */
    private String[] parseNamespace(String method) {
        int pos = method.lastIndexOf('.');
        String clsName = "";
        if (pos != -1) {
            clsName = method.substring(0, pos);
            method = method.substring(pos + 1);
        }
        return new String[]{clsName, method};
    }

    /**
     * 对客户端暴露一个统一的Java接口方法;
     * 不具体指定方法，统一一个接口，根据参数调用不同的实现
     *
     * @param method 要调用的方法名称，如getLocation
     * @param param  执行方法时的参数，JSON对象，如：{location:'beijing'}
     * @return 方法调用的返回值，失败时为"-1"
     */
    @JavascriptInterface
    @Keep
    public String call(String method, final String param) {

        // Rejected before any callbacks exist, so the page only sees the "-1" return.
        if (TextUtils.isEmpty(method)) {
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "method is null");
            return "-1";
        }
        JSONObject paramObj = null;
        String param1 = param;
        // Null or empty param becomes "{}" so parsing yields an empty object rather than failing.
        if (param1 == null || param1.equals("")) {
            param1 = "{}";
        }

        // Created before parsing so later failures can be reported. If parsing throws, paramObj
        // stays null and the adapter has no callbacks, so those error reports reach no page
        // function.
        TSLH5NativeBrigeCallBackAdapter adapter = new TSLH5NativeBrigeCallBackAdapter();
        try {
            paramObj = JSON.parseObject(param1);
            initCallBack(paramObj, webView, adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String clsName = parseNamespace(method)[0];
        String methodName = parseNamespace(method)[1];


        Method method_reflect = null;
        boolean tagJsApi = true;
        Object jsAdapterObj = tslh5NativeBrigeManager.getJavaScriptObject(clsName);

        if (jsAdapterObj == null) {
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "not found jsApi in nameSpace=" + clsName);
            adapter.error(method + ":" + "fail" + " not found jsApi");
            return "-1";
        }

        Class adapterCls = jsAdapterObj.getClass();
        try {
            // The callback-style signature is tried first. Falling back to the single-argument
            // form sets tagJsApi to false, which makes the method's return value the result of
            // call(). getMethod only finds public methods.
            method_reflect = adapterCls.getMethod(methodName, JSONObject.class, TSLH5NativeBrigeCallBackAdapter.class);
        } catch (NoSuchMethodException e) {
            tagJsApi = false;
            try {
                method_reflect = adapterCls.getMethod(methodName, JSONObject.class);
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
        }

        if (method_reflect == null) {
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "not found method: " + method);
            adapter.error(method + ":" + "fail" + " not found method");
            return "-1";
        }

        // On API 17 and later, only methods annotated @JavascriptInterface on the implementing
        // class may be called, in line with WebView's own rule. An annotation on an interface
        // method alone is not found here.
        if (Build.VERSION.SDK_INT >= 17) {
            // check whether the method is annotated as @JavascriptInterface
            JavascriptInterface annotation = method_reflect.getAnnotation(JavascriptInterface.class);
            if (annotation == null) {
                String msg="Method " + method + " is not invoked, since  it is not declared with JavascriptInterface annotation! ";
                TSLH5NativeBrigeManager.printDebugInfo(context, webView,msg );
                adapter.error(method + ":" + "fail" + " not found annotation:JavascriptInterface");
                return "-1";
            }
        }

        // Required when the method is public but its declaring class is not, such as an anonymous
        // class; otherwise invoke throws IllegalAccessException.
        method_reflect.setAccessible(true);
        // Callback-style calls keep this "0", since their result goes to the page through the
        // adapter.
        Object ret = "0";
        try {

            if(tagJsApi){//Js API
                method_reflect.invoke(jsAdapterObj, paramObj, adapter);
            }else{//普通调用
                ret = method_reflect.invoke(jsAdapterObj, paramObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = String.format(
                    "Call failed：The parameter of \"%s\" in Java is invalid.",
                    method);
            TSLH5NativeBrigeManager.printDebugInfo(context, webView, errMsg);
            adapter.error(method + ":" + "fail" + " method invoke fail " + e.getMessage());
            return "-1";
        }

        // A plain method that returns null or is void yields "0"; any other value is returned as
        // its toString().
        if (ret != null) {
            return ret.toString();
        } else {
            return "0";
        }
    }

    @JavascriptInterface
    @Keep
    public boolean hasNativeMethod(String method) {
        String clsName = parseNamespace(method)[0];
        method = parseNamespace(method)[1];

        Method method_reflect = null;
        Object jsAdapterObj = tslh5NativeBrigeManager.getJavaScriptObject(clsName);
        if (jsAdapterObj == null) {

            TSLH5NativeBrigeManager.printDebugInfo(context, webView, "not found jsApi in nameSpace=" + clsName);
            return false;
        }


        Class adapterCls = jsAdapterObj.getClass();
        try {
            method_reflect = adapterCls.getMethod(method, JSONObject.class, TSLH5NativeBrigeCallBackAdapter.class);
        } catch (NoSuchMethodException e) {
            try {
                method_reflect = adapterCls.getMethod(method, JSONObject.class);
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
        }

        if (method_reflect == null)
            return false;

        if (Build.VERSION.SDK_INT >= 17) {
            // check whether the method is annotated as @JavascriptInterface
            JavascriptInterface annotation = method_reflect.getAnnotation(JavascriptInterface.class);
            if (annotation != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each key's value is the name of a global page function. The keys are removed so the target
     * method receives only its own arguments.
     */
    private void initCallBack(JSONObject param, WebView webView, TSLH5NativeBrigeCallBackAdapter adapter) throws JSONException {
        if (param.containsKey("success")) {
            adapter.successCallBack = new TSLSimpleH5NativeBrigeCallBack(this.context, webView, param.getString("success"));
            param.remove("success");
        }
        if (param.containsKey("fail")) {
            adapter.errorCallBack = new TSLSimpleH5NativeBrigeCallBack(this.context, webView, param.getString("fail"));
            param.remove("fail");
        }
        if (param.containsKey("complete")) {
            adapter.completeCallBack = new TSLSimpleH5NativeBrigeCallBack(this.context, webView, param.getString("complete"));
            param.remove("complete");
        }
    }
}
