/*
 * Registers a user id against a push client id with a backend over HTTP. bindUid builds a signed
 * query string, then posts a JSON body on a new thread through requestByPost. It reports the
 * parsed code and msg, or any failure, to a ResponseCallBack. Callbacks run on that worker thread,
 * so UI work in them must be posted to the main thread.
 */
package cn.lanrelor.zjcommon.util.push.net;

import android.net.Uri;

import cn.lanrelor.zjcommon.util.push.entity.PushDto;
import cn.lanrelor.zjcommon.util.push.entity.UIDDto;
import cn.lanrelor.zjcommon.util.push.tools.AESConfig;
import cn.lanrelor.zjcommon.util.push.tools.PushConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetManager {

    /** 状态码回调 */
    public interface ResponseCallBack {
        /**
         * callBack receives the server's code and msg. onError receives network failures, non-200
         * and empty responses, and JSON parsing failures.
         */
        void callBack(UIDDto uid);
        void onError(Throwable throwable);
    }

    /**
     * 绑定用户
     * @param uid
     * @param cid
     * @param thirdPartyName
     */
    public static void bindUid(final String uid, final String cid, final String thirdPartyName, final ResponseCallBack callBack) {

        // getAES is evaluated before nonce and timestamp are appended, and it is what refreshes
        // them, so the query carries the same values that went into the sign. The Base64 sign is
        // URI-encoded because it may contain plus, slash and equals characters.
        final StringBuilder api = new StringBuilder(PushConfig.pushUrl.concat(PushConfig.apiBindUid)).append("?").append("app_id=").append(PushConfig.appid)
                .append("&sign=").append(Uri.encode(AESConfig.getAES()))
                .append("&nonce=").append(AESConfig.nonce)
                .append("&timestamp=").append(AESConfig.timestamp)
                .append("");

        final PushDto dto = new PushDto();
        dto.setUid(uid);
        dto.setCid(cid);
        dto.setThirdPartyName(thirdPartyName);

        // Uses a separate thread because Android forbids network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = requestByPost(api.toString(), dto.toJson());
                    // requestByPost returns an empty string for any non-200 status, which lands in
                    // the else branch below.
                    if (result !=null && !"".equals(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        UIDDto uIDDto = new UIDDto();
                        // getInt and getString throw JSONException when a key is missing, and the
                        // catch below turns that into onError.
                        uIDDto.setCode(jsonObject.getInt("code"));
                        uIDDto.setMsg(jsonObject.getString("msg"));
                        if (callBack != null) {
                            callBack.callBack(uIDDto);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onError(new Throwable("服务器无返回值，请检查接口以及请求参数是否正确"));
                        }
                    }
                } catch (Throwable e) {
                    if (callBack != null) {
                        callBack.onError(e);
                    }
                }
            }
        }).start();
    }

    /**
     * 发起post请求
     * @param url
     * @param msg
     * @return
     */
    public static String requestByPost(String url, String msg) throws Throwable {
        // Posts msg as a UTF-8 JSON body and returns the response lines, each followed by a
        // newline. Any status other than 200 yields an empty string instead of an exception.
        StringBuilder sb = new StringBuilder();
        URL serverUrl = new URL(url);
        HttpURLConnection con = (HttpURLConnection) serverUrl.openConnection();
        // Sets 8-second connect and read timeouts. A timeout throws out of this method into the
        // caller's catch.
        con.setConnectTimeout(8000);
        con.setReadTimeout(8000);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setInstanceFollowRedirects(true);
        con.setRequestProperty("Content-Type", "application/json");
        con.connect();
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
        out.write(msg);
        out.close();
        if (con.getResponseCode() == 200) {
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            in.close();
        }
        con.disconnect();
        System.out.println("requestByPost"+sb.toString());
        return sb.toString();
    }
}
