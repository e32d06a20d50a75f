package com.lanrelor.zjprivacy;

/**
 *
 * 将隐私协议的连接统一定义在这里
 *
 */

public class PrivacyConstant {


    /**
     * 隐私协议地址
     */
    public static final String PRIVACY_URL = "https://app.privacy.example/#/policyDetail";


    /**
     * 服务协议
     */
    public static final String USERAGREEMENT_URL = "https://app.privacy.example/#/useragreement";

}
