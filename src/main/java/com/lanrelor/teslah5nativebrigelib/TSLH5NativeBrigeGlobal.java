/*
 * Shared string constants: the name the bridge is registered under in the WebView, the callback
 * keys a page sends, and the errMsg key that wraps plain-message results.
 */
package com.lanrelor.teslah5nativebrigelib;

public class TSLH5NativeBrigeGlobal {
    public static final String USER_AGENT = "tesla_h5nativebrige";

    public static final String CALLBACK_SUCCESS = "success";
    public static final String CALLBACK_FAIL = "fail";
    public static final String CALLBACK_COMPLETE = "complete";
    public static final String ERRMSG = "errMsg";
}
