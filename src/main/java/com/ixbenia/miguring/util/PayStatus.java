/*
 * String result codes for payment, opening and DIY unsubscription outcomes, some of them paired
 * with whether the ring-tone monthly package succeeded. Because they are Strings, matching them
 * needs equals.
 */
package com.ixbenia.miguring.util;

public class PayStatus {
    // diy退订成功彩铃包月失败8000120
    public static final String DIY_UNSUB_SUCC_CRBTM_FAIL = "8000120";
    // diy退订失败彩铃包月失败8000121
    public static final String DIY_UNSUB_FAIL_CRBTM_FAIL = "8000121";
    // 支付成功8000116
    public static final String PAY_RESULT_SUCCESS = "8000116";
    // 支付失败8000117
    public static final String PAY_RESULT_FAILED = "8000117";
    // 开通失败8000118
    public static final String OPEN_RESULT_FAILED = "8000118";
    // diy退订成功彩铃包月成功8000119
    public static final String DIY_UNSUB_SUCC_CRBTM_SUCC = "8000119";
}
