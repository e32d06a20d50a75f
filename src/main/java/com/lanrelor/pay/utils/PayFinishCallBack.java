/*
 * Reports a payment outcome: ALiPayUtils passes 0, 1 or -1 with the result memo.
 */
package com.lanrelor.pay.utils;

/**
 * 用callback告知支付结果
 */
public interface PayFinishCallBack {
    void loadFinish(int status,String msg);
}
