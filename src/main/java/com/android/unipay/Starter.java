package com.android.unipay;

import android.os.Handler;

/** 支付结果的出口：what 0 成功；what 1 失败，数据中带 errorCode、errorMessage */
public class Starter {
	private static final Starter instance = new Starter();

	/** 由发起支付的一方设置，在主线程的 Looper 上 */
	public Handler mHandler;

	public static Starter getInstance() {
		return instance;
	}
}
