package com.lanrelor.zjprivacy.interfaces;

import org.json.JSONObject;

/**
 *
 * 隐私检测接口
 *
 */
public interface PrivacyCallBack {

    /**
     * 同意隐私协议
     */
    void onAgree(JSONObject json);

    /**
     * 不同意隐私协议
     */
    void onDisagree();

    /**
     * 隐私协议链接
     *
     */
    void onClickPrivacy(String privacyURL);

    /**
     * 服务协议链接
     */
    void onClickUserAgreement(String userAgreementURL);

    /**
     * 接口返回数据为空或请求失败
     */
    void onDataNull();

}
