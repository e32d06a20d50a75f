/*
 * Mutable holder for one network request's settings; every field starts empty except timeout,
 * which defaults to 60.
 */
package com.lanrelor.mrdc.teslacore.net

import com.alibaba.fastjson.JSONObject

// 网络请求参数
class NetParams {
    var url = ""
    var method = ""
    var headers = JSONObject()
    var data = ""
    var dataType = ""
    var responseType = ""
    // timeout 请求时间
    var timeout: Long = 60
    // file路径
    var filePath = ""
    var name = ""
    /**
     * Typed as read-only Map, so callers replace it rather than add entries.
     */
    var formData: Map<String, Any> = HashMap()
}
