package com.obmerex.collect.yilianWebView.event;

/**
 * 评价提交事件通知
 */

public class AppraiseSubmitSuccessEvent extends BaseEvent{

}
