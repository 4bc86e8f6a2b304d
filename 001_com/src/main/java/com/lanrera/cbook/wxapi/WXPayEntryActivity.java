/*
 * Empty subclass; all behavior is inherited from WxPayBaseActivity.
 */
package com.lanrera.cbook.wxapi;

import com.lanrera.android.pay.wx.WxPayBaseActivity;

public class WXPayEntryActivity extends WxPayBaseActivity {
}
