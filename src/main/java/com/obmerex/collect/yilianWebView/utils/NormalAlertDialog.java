package com.obmerex.collect.yilianWebView.utils;

/**
 * 页面提示框（占位：当前页面只声明，不弹出）
 */
public class NormalAlertDialog {
}
