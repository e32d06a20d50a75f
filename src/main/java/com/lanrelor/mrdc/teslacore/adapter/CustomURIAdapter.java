/*
 * Rewrites the URIs that Weex components reference so that relative ones resolve against the
 * page's bundle URL. Both rewrite overloads run the same logic; one reads the bundle URL from the
 * instance and the other takes it directly. Absolute URIs pass through unchanged, and so does
 * every URI when there is no bundle URL. Otherwise buildRelativeURI picks a case by the URI's
 * prefix, and appendUri rebuilds the path from the bundle's segments minus a drop count, then adds
 * the relative path.
 */
package com.lanrelor.mrdc.teslacore.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.URIAdapter;
import com.lanrelor.mrdc.teslacore.util.TSLUriUtil;

import java.util.List;

/**
 * Weex自定义URI适配器
 */
public class CustomURIAdapter implements URIAdapter {

    public CustomURIAdapter() {
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
        //本地资源或者没有bundleurl...
        if (TextUtils.isEmpty(instance.getBundleUrl())) {
            return uri;
        }

        Uri host = Uri.parse(instance.getBundleUrl());
        Uri.Builder builder = uri.buildUpon();
        if (uri.isRelative()) {
            if(uri.getEncodedPath().length() == 0){
                if("image".equals(type)&&TextUtils.isEmpty(uri.toString())){
                    //image组件的src为“”时,这里做特殊处理
                    return uri;
                }
                // A relative URI with no path resolves to the bundle URL itself, and anything else
                // it carried is dropped.
                return host;
            }
            // The builder was made from uri, so its query and fragment carry over while
            // buildRelativeURI replaces the scheme, authority and path.
            builder = buildRelativeURI(builder,host,uri);
            uri = builder.build();
        }
        return uri;
    }

    @NonNull
    @Override
    public Uri rewrite(String bundleUrl, String type, Uri uri) {
        //本地资源或者没有bundleurl...
        if (TextUtils.isEmpty(bundleUrl)) {
            return uri;
        }

        Uri host = Uri.parse(bundleUrl);
        Uri.Builder builder = uri.buildUpon();
        if (uri.isRelative()) {
            if(uri.getEncodedPath().length() == 0){
                if("image".equals(type)&&TextUtils.isEmpty(uri.toString())){
                    //image组件的src为“”时,这里做特殊处理
                    return uri;
                }
                return host;
            }
            builder = buildRelativeURI(builder,host,uri);
            uri = builder.build();
        }
        return uri;
    }

    private Uri.Builder buildRelativeURI(Uri.Builder builder,Uri host,Uri uri){

        if(uri.getAuthority() != null){
            return builder.scheme(host.getScheme());
        }

        //以/开头：https://map:8081/android_assets/url -》 https://map:8081/circleBusinessCard/url
        if(uri.getPath().startsWith("/")){
            // The root path comes from TSLUriUtil.getPathByScheme(host), not from the bundle's own
            // path.
            return builder.scheme(host.getScheme())
                    .encodedAuthority(host.getEncodedAuthority())
                    .path(TSLUriUtil.getPathByScheme(host))
                    .appendEncodedPath(uri.getEncodedPath().substring(1));
        //../开头：https://map:8081/android_assets/a/b/c/abc -> etc : ../../../d/e/f
        //或 https://map:8081/android_assets/a/b/c/abc/ -> etc : ../../d/e/f
        }else if(uri.getPath().startsWith("../")){
            List<String> baseUrlSegments = TSLUriUtil.getPathSegmentsBetWeenRootPathAndBase(host);
            // Take host .../android_assets/a/b/c/abc and "../../d" with no clamping: the count is
            // 2, plus 1 for the file name abc, which makes 3. appendUri then keeps
            // android_assets/a and gives .../android_assets/a/d.
            int ignoreCount = getIgnoreCount(uri);
            if(!host.toString().endsWith("/")){
                ignoreCount ++;
            }
            // Clamping stops a run of "../" beyond the available segments from climbing above
            // them.
            if(ignoreCount>baseUrlSegments.size()){
                ignoreCount = baseUrlSegments.size();
            }
            // appendUri drops one segment fewer for a bundle URL that ends in "/", which this
            // count already leaves out.
            if(host.toString().endsWith("/")){
                ignoreCount ++;
            }
            return appendUri(builder,host,uri,ignoreCount);
        }else{
            //相对路径：https://map:8081/android_assets/a/b/c/abc -> etc : c/abc
            //或 https://map:8081/android_assets/a/b/c/abc -> etc : c
            return appendUri(builder,host,uri,1);
        }

    }

    private Uri.Builder appendUri(Uri.Builder builder, Uri host, Uri uri, int ignoreCount){
        //清空所有路径参数
        builder.encodedAuthority(host.getEncodedAuthority())
                .scheme(host.getScheme())
                .path(null);

        String hostPath = host.getPath();
        List<String> segments = host.getPathSegments();
        // A trailing slash means there is no file name to drop, so the count shrinks by one, and a
        // count of zero stays zero.
        int repeatCount = hostPath.endsWith("/")?ignoreCount>0?ignoreCount-1:ignoreCount:ignoreCount;

        // If repeatCount reaches the segment count, none of the bundle's segments are kept.
        for(int i=0;i<segments.size()-repeatCount;i++){
            builder.appendEncodedPath(segments.get(i));
        }

        // replace removes every "../" and "./" anywhere in the path, not just leading ones, so
        // "../../d/e" becomes "d/e".
        return builder.appendEncodedPath(uri.getEncodedPath().replace("../","").replace("./",""));
    }

    /**
     * 统计uri开头连续出现的"../"个数
     */
    private int getIgnoreCount(Uri uri) {
        int count = 0;
        // The whole URI string is scanned, so "../../x" counts 2 while "./../x" counts 0.
        String uriStr = uri.toString();
        while (uriStr.startsWith("../")) {
            count++;
            uriStr = uriStr.substring(3, uriStr.length());
        }

        return count;
    }
}
