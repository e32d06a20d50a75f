package cn.lanrelor.zjcommon.util.push.service;

import com.igexin.sdk.PushService;

/**
 * 创建默认 Service
 */
public class GeTuiService extends PushService {

}
