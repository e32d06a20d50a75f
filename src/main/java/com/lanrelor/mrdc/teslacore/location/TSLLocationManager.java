/*
 * Serves location requests from one shared instance, using the platform LocationManager and
 * Geocoder. getLocation first checks permission. It then returns the newest last-known fix from
 * any enabled provider, or else waits for one update from the network or GPS provider. Every fix
 * goes through deliver, which adds a reverse-geocoded address on a worker thread and posts the map
 * to the main thread. Location and error maps use capitalised keys such as ErrorCode, while
 * distanceSearch answers with errorCode, errorInfo and distance. On the permission,
 * disabled-provider and no-Geocoder paths, the callback can run before getLocation returns.
 */
package com.lanrelor.mrdc.teslacore.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 定位管理：系统定位服务（LocationManager）
 */
public class TSLLocationManager {
    /** 错误码：成功 / 缺少定位权限 / 定位失败 */
    public static final int ERROR_OK = 0;
    /**
     * Values stored under ErrorCode, or under errorCode for distanceSearch.
     */
    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_FAILURE = 4;
    /** 距离测量成功的错误码 */
    public static final int DISTANCE_OK = 1000;

    /**
     * Created lazily by getInstance; the class keeps no other state.
     */
    private static TSLLocationManager instance;

    /**
     * Marked synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TSLLocationManager getInstance() {
        if (instance == null) {
            instance = new TSLLocationManager();
        }
        return instance;
    }

    /**
     * 获取当前位置：最近的已知位置，没有时等待一次定位
     */
    public void getLocation(final Context context, final TSLLocationCallback callback) {
        // Either fine or coarse permission is enough; the error is reported only when both are
        // missing.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onLocationResultCallback(error(ERROR_NO_PERMISSION, "缺少定位权限"));
            return;
        }
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are checked, and the fix with the largest getTime wins. A network
        // fix at time 1000 loses to a GPS fix at 1500; on a tie, the provider listed first stays.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best != null) {
            deliver(context, best, callback);
            return;
        }
        // With no cached fix, the network provider is preferred over GPS; if neither is enabled,
        // the call ends with ERROR_FAILURE.
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            callback.onLocationResultCallback(error(ERROR_FAILURE, "定位服务未开启"));
            return;
        }
        // Zero minimum time and distance ask for the next fix as soon as possible, and updates
        // arrive on the main looper.
        lm.requestLocationUpdates(provider, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The listener unregisters itself on its first fix, so later fixes are not passed
                // on.
                lm.removeUpdates(this);
                deliver(context, location, callback);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * 在地图应用中查看位置
     */
    public void openLocation(Context context, Map<String, Object> params) {
        // Each value is concatenated as text, so latitude 31.2, longitude 121.5 and scale 15 give
        // geo:31.2,121.5?z=15. A missing key appears as null in the URI.
        Uri uri = Uri.parse("geo:" + params.get("latitude") + "," + params.get("longitude") + "?z=" + params.get("scale"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 选择位置：没有地图选点界面，以当前位置作为选择结果
     */
    public void chooseLocation(Context context, TSLLocationCallback callback) {
        // The result has the same shape as getLocation, including its permission and provider
        // errors.
        getLocation(context, callback);
    }

    /**
     * 直线距离测量：origin、destination 各含 latitude、longitude
     */
    public void distanceSearch(Context context, JSONObject params, TSLLocationCallback callback) {
        Map<String, Object> result = new HashMap<>();
        JSONObject origin = params.getJSONObject("origin");
        JSONObject destination = params.getJSONObject("destination");
        // If either point is missing, the call ends with ERROR_FAILURE under the lowercase keys
        // this method uses.
        if (origin == null || destination == null) {
            result.put("errorCode", ERROR_FAILURE);
            result.put("errorInfo", "distanceSearch:fail missing parameter origin/destination");
            callback.onLocationResultCallback(result);
            return;
        }
        float[] distance = new float[1];
        // distanceBetween writes the straight-line distance in meters into distance[0]. A missing
        // latitude or longitude reads as 0 through getDoubleValue.
        Location.distanceBetween(origin.getDoubleValue("latitude"), origin.getDoubleValue("longitude"),
                destination.getDoubleValue("latitude"), destination.getDoubleValue("longitude"), distance);
        result.put("errorCode", DISTANCE_OK);
        result.put("distance", distance[0]);
        callback.onLocationResultCallback(result);
    }

    /**
     * H5辅助定位：网页使用 WebView 自带的 geolocation
     */
    public void startAssistantLocation(WebView webView) {
        // Only turns on the WebView's geolocation setting; the page's own geolocation calls do the
        // locating.
        webView.getSettings().setGeolocationEnabled(true);
    }

    /**
     * WebView 自带的定位随网页结束，无需停止
     */
    public void stopAssistantLocation() {
    }

    /**
     * Error maps carry the message twice, under ErrorInfo and LocationDetail.
     */
    private static Map<String, Object> error(int code, String info) {
        Map<String, Object> data = new HashMap<>();
        data.put("ErrorCode", code);
        data.put("ErrorInfo", info);
        data.put("LocationDetail", info);
        return data;
    }

    /**
     * 定位结果加上逆地理编码的地址：设备有 Geocoder 时在子线程查询，结果回到主线程
     */
    private static void deliver(final Context context, final Location location, final TSLLocationCallback callback) {
        // Without a Geocoder, the coordinates are delivered at once on the calling thread.
        if (!Geocoder.isPresent()) {
            callback.onLocationResultCallback(toMap(location));
            return;
        }
        // getFromLocation blocks while it looks up the address, so it runs off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> data = toMap(location);
                try {
                    // At most one address is requested; any field of it may be null and is stored
                    // as such.
                    List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        data.put("Country", address.getCountryName());
                        data.put("Province", address.getAdminArea());
                        data.put("City", address.getLocality());
                        data.put("District", address.getSubLocality());
                        data.put("Address", address.getAddressLine(0));
                        data.put("PoiName", address.getFeatureName());
                    }
                } catch (IOException e) {
                    // 无法逆地理编码时只返回坐标
                }
                // Posting to the main looper makes both the geocoded result and the
                // coordinates-only result after an IOException arrive on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationResultCallback(data);
                    }
                });
            }
        }).start();
    }

    private static Map<String, Object> toMap(Location location) {
        Map<String, Object> data = new HashMap<>();
        data.put("ErrorCode", ERROR_OK);
        // 1 when the fix came from the gps provider, 5 for any other provider.
        data.put("LocationType", LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 5);
        data.put("Longitude", location.getLongitude());
        data.put("Latitude", location.getLatitude());
        data.put("Accuracy", location.getAccuracy());
        data.put("Provider", location.getProvider());
        data.put("Speed", location.getSpeed());
        data.put("Bearing", location.getBearing());
        // Bundle.getInt returns 0 when the satellites extra is absent.
        data.put("Satellites", location.getExtras() == null ? 0 : location.getExtras().getInt("satellites"));
        // HH gives a 24-hour clock, and the time is rendered in the device's default time zone.
        data.put("LocationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(location.getTime()));
        return data;
    }
}
