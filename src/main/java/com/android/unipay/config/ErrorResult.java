/*
 * Failure codes passed as the first argument to UniPayCenterActivity.onFailedCallBack.
 * UnipayWebActivity uses UNIPAY_FEE_ERROR for each payment failure and UNIPAY_CANCEL for the close
 * button.
 */
package com.android.unipay.config;

/**
 * Codes are Strings, not ints, so callers must compare them with equals.
 */
public class ErrorResult {
	/**
	 * 未知错误或未见错误(9000)
	 */
	public static final String UNIPAY_FEE_ERROR = "9000";

	/**
	 * 支付失败（包括付款页面报错和计费串号失败）(9002)
	 */
	public static final String UNIPAY_FEE_DEAL = "9002";

	/**
	 * 网络连接失败(9001)
	 */
	public static final String UNIPAY_NETWORK_ERROR = "9001";

	/**
	 * 退出插件 (9003)；由接入方退出支付插件；
	 */
	public static final String UNIPAY_QUIT_PLUGIN = "9003";

	/**
	 * 支付插件内部异常 (9004)；
	 */

	public static final String UNIPAY_FEE_EXCEPT = "9004";

	/**
	 * 支付处理出错
	 * 
	 */
	public static final String UNIPAY_DEAL_EEOR = "9005";

	/**
	 * 取消支付
	 * 
	 */
	public static final String UNIPAY_CANCEL = "9006";

	/**
	 * 请求出错
	 * 
	 */
	public static final String UNIPAY_REQ_EEOR = "9007";

	/**
	 * 请求的参数出错
	 * 
	 */
	public static final String UNIPAY_PARAMS_EEOR = "9008";
}
