/*
 * Parses one JSON command object into public fields for a method, a plugin, a callback and a
 * params object, all read once in the constructor.
 */
package com.lanrelor.pay.model;

import org.json.JSONObject;

public class PGMethodModel {
    /*
        {
            "method":"replaceRoot",
            "plugin":"com.example.net.NetUtils",
            "params":{},
            "callback":"http://www.baidu.com"
        }
     */
    public String method;
    public String plugin;
    public String callback;
    public JSONObject params;

    public PGMethodModel(JSONObject json){
        this.method = json.optString("method");
        this.plugin = json.optString("plugin");
        this.callback = json.optString("callback");
        // A missing or non-object "params" becomes an empty JSONObject, so params is never null.
        this.params = json.optJSONObject("params");
        if(this.params == null){
            this.params = new JSONObject();
        }
    }
}
