/*
 * Parses a pass-through push message string into a JSON object and reads its fields through
 * lenient getters that fall back to defaults instead of throwing. toObject fills the wrapped JSON
 * and wraps the route and setting sub-objects in Route and Setting views, which read from them on
 * every call. A string that is null or not valid JSON is logged, and every getter then returns its
 * default.
 */
package cn.lanrelor.zjcommon.util.push.entity;

import android.app.Notification;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传消息体
 * {"id":1, "title":"", "content":"", "img_url":"", "big_img_url":"", "big_content":"",
 *  "route":{"h5_route":"", "android_route":"", "ios_route":"", "params":"{参数名：参数值}"},
 *  "setting":{"channelId":"", "visible":0, "defaults":-1}, 其他字段由 getOtherObj 读取}
 */
public class PushMessageDto {
    /**
     * These empty defaults mean a dto made without toObject, or from bad input, never holds a null
     * json, route or setting.
     */
    private JSONObject json = new JSONObject();
    private Route route = new Route(new JSONObject());
    private Setting setting = new Setting(new JSONObject());

    public static PushMessageDto toObject(String json) {
        PushMessageDto dto = new PushMessageDto();
        try {
            dto.json = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.e("PushMessageDto", "not a push message: " + json);
        }
        // This also runs after a parse failure, on the empty object, so route and setting always
        // end up non-null.
        JSONObject route = dto.json.optJSONObject("route");
        JSONObject setting = dto.json.optJSONObject("setting");
        dto.route = new Route(route == null ? new JSONObject() : route);
        dto.setting = new Setting(setting == null ? new JSONObject() : setting);
        return dto;
    }

    public int getId() {
        // optInt gives 0 when id is missing or not a number.
        return json.optInt("id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getContent() {
        return json.optString("content");
    }

    public String getImg_url() {
        return json.optString("img_url");
    }

    public String getBig_img_url() {
        return json.optString("big_img_url");
    }

    public String getBig_content() {
        return json.optString("big_content");
    }

    /** 其他字段，没有时为 "" */
    public String getOtherObj(String key) {
        return json.optString(key);
    }

    public Route getRoute() {
        return route;
    }

    public Setting getSetting() {
        return setting;
    }

    public static class Route {
        private final JSONObject json;

        Route(JSONObject json) {
            this.json = json;
        }

        public String getAndroid_route() {
            return json.optString("android_route");
        }

        /** 参数对象的 JSON 文本 */
        public String getParams() {
            // The "{}" fallback lets a caller always parse the result as a JSON object, and a
            // non-string value comes back as its JSON text.
            return json.optString("params", "{}");
        }
    }

    public static class Setting {
        private final JSONObject json;

        Setting(JSONObject json) {
            this.json = json;
        }

        /** 没有时为默认渠道 */
        public String getChannelId() {
            return json.optString("channelId", "lanrelor_push");
        }

        /** 0 显示通知 */
        public int getVisible() {
            return json.optInt("visible", 0);
        }

        /** 铃声/震动 */
        public int getDefaults() {
            // The default is Notification.DEFAULT_ALL, so sound, vibration and lights are all on
            // unless the message sets defaults.
            return json.optInt("defaults", Notification.DEFAULT_ALL);
        }
    }
}
