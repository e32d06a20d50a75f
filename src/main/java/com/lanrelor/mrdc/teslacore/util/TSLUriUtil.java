/*
 * Reads query data, path roots and a leading package name from URIs.
 * getPathSegmentsBetWeenRootPathAndBase rebuilds the root from the URI's scheme, authority and the
 * path chosen by getPathByScheme. It then strips that root from the full string and splits what is
 * left. getPackageNameByUri takes the first remaining segment and caches it per full URI string in
 * a static map.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 对URI的业务处理
 * path 指 schem://a/b 中的 b
 *
 */
public class TSLUriUtil {
    /**
     * Keyed by the whole URI string, query included, so the same path with different queries gets
     * separate entries. Entries are never removed.
     */
    private static  HashMap<String,String> packageNameMap = new HashMap<>();

    /**
     * 获取uri中初始化参数
     *
     * @param uri
     * @param params
     * @return
     */
    public static JSONObject getJsonInitDataInUri(Uri uri, JSONObject params) {
        Set<String> parameterKeys = uri.getQueryParameterNames();
        JSONObject data = new JSONObject();
        // Query values are copied as strings first. Then each key in params overwrites a query key
        // of the same name, so ?a=1 with params {a:2} gives a=2.
        for (String key : parameterKeys) {
            String value = uri.getQueryParameter(key);
            data.put(key, value);
        }
        if (params != null) {
            Set<String> jsonParams = params.keySet();
            for (String key : jsonParams) {
                data.put(key,params.get(key));
            }
        }
        return data;
    }

    /**
     * 根据Uri的schemeType 获取对应的Uri path
     *
     * @param uri
     * @return
     */
    public static String getPathByScheme(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return "";
        }
        // http and https share the fixed root /dist/, and any other scheme uses the local code
        // root from TSLFileUtil. A URI with no scheme gets an empty root.
        if (scheme.equals("http") || scheme.equals("https")) {
            return "/dist/";
        }

        return TSLFileUtil.getTSLCodeRootPath();

    }

    /**
     * 获取uri除去root_path之后的内容
     * 例如：
     * 传入 uri=tesla://host/a/b&C=D
     * 即   uri:a/b/contenta.html
     * 返回  a,b,contenta.html
     *
     * 传入 uri=http://host/dist/a/b&C=D
     * 即   uri:a/b/contenta.html
     * 返回  a,b,contenta.html
     *
     * @param uri
     * @return
     */
    public static List<String> getPathSegmentsBetWeenRootPathAndBase(Uri uri) {
        Uri rootUri = new Uri.Builder()
                .scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(TSLUriUtil.getPathByScheme(uri))
                .build();
        // replace removes every occurrence of the root string. If the root does not occur, the
        // segments of the full path are returned.
        String res = uri.toString().replace(rootUri.toString(), "");
        Uri paramsUri = Uri.parse(res);
        return paramsUri.getPathSegments();
    }

    /**
     * 获取Uri中包名
     *
     * @param uri
     * @return
     */
    public static String getPackageNameByUri(Uri uri){
        //利用HashMap将已经得到过的包名记录下来，以提高速度
        String result= packageNameMap.get(uri.toString());
        // A missing or empty cache entry triggers a recompute. A URI with no remaining segments
        // returns an empty string and is not cached.
        if (TextUtils.isEmpty(result)){
            List<String> segments = getPathSegmentsBetWeenRootPathAndBase(uri);
            if (segments!=null&&segments.size()>0){
                result = segments.get(0);
                packageNameMap.put(uri.toString(),result);
            }else {
               result="";
            }
        }

        return result;
    }

}
