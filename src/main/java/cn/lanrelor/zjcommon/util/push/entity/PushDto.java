/*
 * Holds the three fields of the user-binding request, filled one by one through setters, and turns
 * them into a JSON object string with toJson.
 */
package cn.lanrelor.zjcommon.util.push.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定用户接口的请求体
 */
public class PushDto {
    private String uid;
    private String cid;
    private String thirdPartyName;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    /**
     * A field that is still null is left out of the output, because JSONObject.put removes the key
     * when given a null value.
     */
    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uid", uid);
        object.put("cid", cid);
        object.put("thirdPartyName", thirdPartyName);
        return object.toString();
    }
}
