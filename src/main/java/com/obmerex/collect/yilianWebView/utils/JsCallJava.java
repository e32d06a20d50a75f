/*
 * Bridges page JavaScript to static Java methods. The constructor collects the public static
 * methods of a class whose first parameter is a WebView and generates a script that defines one JS
 * stub per method name. Each stub encodes its arguments and their types as JSON and sends them
 * through prompt(). The host is expected to pass that text to call(), which picks the overload
 * whose parameter types fit, invokes it and returns a JSON envelope. That envelope becomes
 * prompt's return value. JS function arguments stay in the page's queue and reach Java as
 * JsCallback objects holding their queue index.
 */
package com.obmerex.collect.yilianWebView.utils;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * JS 调 Java：把 injectedCls 中第一个参数为 WebView 的 public static 方法注入为 window.注入名.方法名。
 * 页面调用时经 prompt 传入 {"method","types","args"}，types 每个参数一个字母：
 * S 字符串，N 数字，B 布尔，O 对象，A 数组，F 函数（args 中为回调序号），P null。
 * call 返回 {"code":200,"result":...}，出错时 {"code":500,"result":"原因"}。
 */
public class JsCallJava {
    /**
     * Name of the global object on window; JsCallback uses it to reach the page's callback queue.
     */
    private final String mInjectedName;
    /**
     * Candidate methods, possibly several with the same name; call() tries them in this list's
     * order.
     */
    private final List<Method> mMethods = new ArrayList<>();
    private final String mPreloadInterfaceJS;

    public JsCallJava(String injectedName, Class injectedCls) {
        mInjectedName = injectedName;
        // A set, so overloads sharing a name produce only one JS stub, while insertion order keeps
        // the generated script stable.
        Set<String> names = new LinkedHashSet<>();
        // getDeclaredMethods sees only methods declared on injectedCls itself, not inherited ones.
        for (Method method : injectedCls.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())
                    && params.length > 0 && params[0] == WebView.class) {
                mMethods.add(method);
                names.add(method.getName());
            }
        }
        // The early return makes injection idempotent: loading the script twice keeps the first
        // object and its queue.
        StringBuilder js = new StringBuilder("javascript:(function(w){if(w.").append(injectedName).append(")return;")
                .append("var q=[],o={queue:q,callback:function(i,keep){var f=q[i];if(!keep)delete q[i];")
                .append("if(f)f.apply(null,Array.prototype.slice.call(arguments,2));}};")
                .append("function m(n){return function(){var a=Array.prototype.slice.call(arguments),t=[];")
                .append("for(var i=0;i<a.length;i++){var v=a[i],k=typeof v;")
                .append("if(k=='string')t.push('S');else if(k=='number')t.push('N');else if(k=='boolean')t.push('B');")
                .append("else if(k=='function'){q.push(v);a[i]=q.length-1;t.push('F');}")
                .append("else if(v===null||v===undefined){a[i]=null;t.push('P');}")
                .append("else if(Array.isArray(v))t.push('A');else t.push('O');}")
                .append("var r=JSON.parse(prompt(JSON.stringify({method:n,types:t,args:a})));")
                .append("if(r.code!=200)throw r.result;return r.result;};}");
        // For example a method named share yields o.share=m('share'); choosing among overloads
        // happens later in Java, from the types sent.
        for (String name : names) {
            js.append("o.").append(name).append("=m('").append(name).append("');");
        }
        mPreloadInterfaceJS = js.append("w.").append(injectedName).append("=o;})(window);").toString();
    }

    public String getPreloadInterfaceJS() {
        return mPreloadInterfaceJS;
    }

    public String call(WebView webView, String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String name = json.getString("method");
            JSONArray types = json.getJSONArray("types");
            JSONArray args = json.getJSONArray("args");
            // The first candidate that matches wins. An exception thrown while converting
            // arguments ends the search with code 500 instead of trying the next overload.
            for (Method method : mMethods) {
                Object[] values = match(method, name, types, args, webView);
                if (values != null) {
                    // The receiver is null because only static methods were collected; a void
                    // method gives null, encoded as "result":null.
                    return result(200, method.invoke(null, values));
                }
            }
            return result(500, "method " + name + " not found");
        } catch (Exception e) {
            // For an InvocationTargetException the cause is the invoked method's own exception,
            // which is more useful to the page than the wrapper.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            return result(500, "call failed: " + cause);
        }
    }

    private Object[] match(Method method, String name, JSONArray types, JSONArray args, WebView webView) throws Exception {
        Class<?>[] params = method.getParameterTypes();
        // Needs one more parameter than arguments sent, for the leading WebView; share("a", 1)
        // sends types ["S","N"] and so matches only a three-parameter share.
        if (!method.getName().equals(name) || params.length != types.length() + 1) {
            return null;
        }
        Object[] values = new Object[params.length];
        values[0] = webView;
        for (int i = 0; i < types.length(); i++) {
            Class<?> p = params[i + 1];
            switch (types.getString(i)) {
                case "S":
                    if (p != String.class) return null;
                    values[i + 1] = args.getString(i);
                    break;
                case "N":
                    // A JS number fits int, long or double (boxed or not); getInt and getLong drop
                    // any fraction, so 2.7 arrives as 2. A float parameter never matches.
                    if (p == int.class || p == Integer.class) values[i + 1] = args.getInt(i);
                    else if (p == long.class || p == Long.class) values[i + 1] = args.getLong(i);
                    else if (p == double.class || p == Double.class) values[i + 1] = args.getDouble(i);
                    else return null;
                    break;
                case "B":
                    if (p != boolean.class && p != Boolean.class) return null;
                    values[i + 1] = args.getBoolean(i);
                    break;
                case "O":
                    if (p != JSONObject.class) return null;
                    values[i + 1] = args.getJSONObject(i);
                    break;
                case "A":
                    if (p != JSONArray.class) return null;
                    values[i + 1] = args.getJSONArray(i);
                    break;
                case "F":
                    if (p != JsCallback.class) return null;
                    // The argument holds the queue index that the JS stub assigned to the
                    // function.
                    values[i + 1] = new JsCallback(webView, mInjectedName, args.getInt(i));
                    break;
                case "P":
                    // null can only go to a reference-type parameter, so a primitive one makes
                    // this overload unmatched.
                    if (p.isPrimitive()) return null;
                    values[i + 1] = null;
                    break;
                default:
                    return null;
            }
        }
        return values;
    }

    /**
     * Builds the envelope by hand. Numbers, booleans and JSON values are embedded raw, and
     * anything else is quoted as a string. For example 5 gives {"code":200,"result":5} and "ok"
     * gives {"code":200,"result":"ok"}.
     */
    private static String result(int code, Object value) {
        String result;
        if (value == null) {
            result = "null";
        } else if (value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            result = value.toString();
        } else {
            result = JSONObject.quote(value.toString());
        }
        return "{\"code\":" + code + ",\"result\":" + result + "}";
    }
}
