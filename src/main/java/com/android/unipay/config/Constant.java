/*
 * Holds shared string keys, fixed text and server addresses for the payment module. Most members
 * are final, and UnipayWebActivity reads LAYOUTTYPE, LAND and FLAG_TRADE_RESULT_SUC to choose its
 * orientation and read the payment result. The context field is the only mutable member.
 */
package com.android.unipay.config;

import android.content.Context;

public class Constant {
	public static final String QN = "qn";
	public static final String REDIRECT_URL = "returnUrl";
	public static final String UNIONPAY = "UNIONPAY2";
	public static final String PAYCHANNEL = "payChannel";
	// 商品描述
	public static final String TRADE_NAME = "tradeName";
	// 环境KEY值
	public static final String UNIPAY_PAYECO_ENVIRONMENT = "01";
	// 合作商ID
	public static final String PARTENER_ID = "partnerId";
	// 商品key值
	public static final String TRADE_ID = "tradeId";
	// 支付渠道key值,用 , 分割
	public static final String TRADEMODE = "tradeMode";
	// 回调地址
	public static final String NOTIFY_URL = "notifyUrl";

	public static final String APP_ID = "appId";
	public static final String KEY = "key";
	/**
	 * Integer result flags, where 0 stands for success and 1 for failure.
	 */
	public static final int UNIPAY_SUC = 0;
	public static final int UNIPAY_FAL = 1;
	// 判断屏幕方向
	public static final String SCREEN_ORITIATION = "SCREEN_ORITIATION";

	public static final int PORTRAIT = 1;
	public static final String AMOUNT = "amount";

	// 充值成功返回标识
	public static final String FLAG_TRADE_RESULT_SUC = "success";
	/**
	 * Not final: it stays null until something assigns a Context to it.
	 */
	public static Context context;

	public static final String CARDNUMBER = "cardNumber";

	/** 银卡电信面额key */
	public static final String CARDAMT = "cardAmt";

	/** 银卡联通 面额key */
	public static final String CARDMONEY = "cardMoney";

	/** 联通银卡卡号key */
	public static final String ACCTTYPE = "acctType";

	/** 银卡卡密 */
	public static final String CARDPWD = "cardPwd";

	/** 银卡金额 key */
	public static final String MONEY = "money";

	/** 支付方式所在模块 */
	public static final String MODULE = "MODULE";

	/** 手机充值方式 */
	public static final int CARD_MOBILE_TYPE = 3;
	/** 电信充值 */
	public static final int CARD_ELECTRIC_TYPE = 5;
	/** 联通充值 */
	public static final int CARD_UNICOME_TYPE = 4;

	/**
	 * WEB_SERVER_URL ends with "?", so a query string can be appended straight onto it.
	 */
	public static final String SERVER_URL = "http://service.pay.vendor.example/basePay/charge.e";

	/** web */
	public static final String WEB_SERVER_URL = "http://service.pay.vendor.example/basePay/chargePage.e?";

	public static final String PRODUCTNAME = "productName";

	public static final String INCLUDECHANNELS = "includeChannels";

	public static final String WECHAT = "WECHAT";

	public static final String CARD_PHONE = "CARD_PHONE";

	public static final String CARD_SZF_MOBILE = "CARD_SZF_MOBILE";

	public static final String CARD_SZF_ELECTRIC = "CARD_SZF_ELECTRIC";

	public static final String CARD_SZF_UNICOME = "CARD_SZF_UNICOME";

	/**
	 * Display fragments joined with numbers; for example "50" + PROMPT_TEXT gives "50元面值,可充值".
	 */
	public static final String UNIPAY_PRICE_TITLE = "1元=";

	public static final String UNIPAY_TITLE = "充值";

	public static final String PROMPT_TEXT = "元面值,可充值";
	/**
	 * 横竖屏类型
	 */
	public static final String LAYOUTTYPE = "layoutType";

	public static final String NETWORK_ERROR = "网络连接失败，请检查网络";

	/**
	 * 横屏
	 */
	public static final String LAND = "land";

	/** 判断是用自己的支付界面，还是用web的支付界面 */
	public static final String NEEDWEB = "needWeb";

	/**
	 * IMAGE_URL ends with "/", so a bare file name such as one of these can be appended directly.
	 */
	public static final String[] PNGNAME = { "wechat.png", "unipay.png",
			"card.png","webpay.png" };

	public static final String IMAGE_URL = "http://service.pay.vendor.example/images/yyb/";

	public static final String WECHAT_PAY_TYPE = "30";
}
