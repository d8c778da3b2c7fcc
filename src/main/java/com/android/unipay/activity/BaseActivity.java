package com.android.unipay.activity;

import android.app.Activity;

/** 确认、支付中心、充值卡界面的基类 */
public class BaseActivity extends Activity {
}
