package com.android.unipay.entity;

public enum FeeType {
	/*
	 * WECHAT:微信 ; UNIONPAY: 银联手机支付 ; CARD_PHONE : 手机充值卡 ;
	 */
	WECHAT, UNIONPAY, CARD_PHONE
}
