/*
 * Runs one signed charge request off the main thread for the chosen fee type and turns the reply
 * into a JSON object for a listener. The constructor stores the parameter map, signing key and fee
 * type. doInBackground builds the query string with getParam and calls the matching EAPayInter
 * method. onPostExecute closes the progress dialog, then either reports a failure to
 * UniPayCenterActivity or fills the JSON and hands it to the DataFinishListener, which has to be
 * set before the task finishes.
 */
package com.android.unipay.utils;

import android.content.Context;

import com.android.unipay.activity.UniPayCenterActivity;
import com.android.unipay.config.ErrorResult;
import com.android.unipay.entity.FeeType;
import com.android.unipay.manage.DialogerManage;
import com.android.unipay.manage.EAPayInter;
import com.android.unipay.ui.MyToast;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskUtils extends HttpAsyncTask<Void, Void, String[]> {
	private Context mContext;
	private Map<String, String> map;
	private String key;
	private FeeType type;
	public DataFinishListener dataFinishListener;

	public void setDataFinishListener(DataFinishListener dataFinishListener) {
		this.dataFinishListener = dataFinishListener;
	}

	public AsyncTaskUtils(Context context, Map<String, String> map, String key,
						  FeeType type) {
		this.map = map;
		this.mContext = context;
		this.key = key;
		this.type = type;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		String[] result = null;
		// Any fee type other than these three leaves result null, and onPostExecute reports that
		// as a network error.
		switch (type) {
			case WECHAT:
				result = EAPayInter.chargeWeiXin(getParam("WECHAT"));
				break;
			case UNIONPAY:
				result = EAPayInter.cardChargeYinLian(getParam("UNIONPAY2"));
				break;
			case CARD_PHONE:
				result = EAPayInter.cardCharge(getParam("CARD_PHONE"));
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		DialogerManage.dismiss(mContext);
		JSONObject json = new JSONObject();
		// Index 1 holds the status: a null array or status is a network error, "success" builds
		// the JSON, and anything else is a failure whose message, if any, is at index 0.
		if (result == null || result[1] == null) {
			UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_NETWORK_ERROR, "网络异常，请稍后重试");
		} else if (result[1].equals("success")) {
			UnipayLog.d("响应数据：" + Arrays.toString(result));
			// Field positions differ by channel: for WECHAT index 2 is aid, 3 is bn and 4 is tid;
			// UNIONPAY reads indexes 2 to 8; CARD_PHONE keeps only the status and the message.
			switch (type) {
				case WECHAT:
					try {
						json.put("aid", result[2]);
						json.put("tid", result[4]);
						json.put("bn", result[3]);
					} catch (JSONException e) {
						UnipayLog.d("解析处理失败！" + e);
						e.printStackTrace();
					}
					break;
				case UNIONPAY:
					try {
						json.put("Version", result[2]);
						json.put("MerchOrderId", result[4]);
						json.put("MerchantId", result[3]);
						json.put("Amount", result[5]);
						json.put("TradeTime", result[6]);
						json.put("OrderId", result[7]);
						json.put("Sign", result[8]);
					} catch (JSONException e) {
						UnipayLog.d("解析处理失败！" + e);
						e.printStackTrace();
					}
					break;
				case CARD_PHONE:
					try {
						json.put("status", result[1]);
						json.put("msg", result[0]);
					} catch (JSONException e) {
						UnipayLog.d(e.toString());

					}
					break;
				default:
					break;
			}
			dataFinishListener.setJson(json);
		} else {
			// A non-empty server message is both reported and shown as a toast; an empty or
			// missing one falls back to a generic request-failed error.
			if (result[0] != null && !result[0].equals("")) {
				UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_NETWORK_ERROR, result[0]);
				MyToast.getInstance().ToastShow(mContext, result[0]);
			} else {
				UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_REQ_EEOR, "充值请求失败");
			}
		}
	}

	private String getParam(String payChannel) {
		// The signature is computed once from the map and key and goes out as the sign field in
		// either parameter layout.
		String sign = SignUtil.sign(map, key);
		String param;
		// Only the phone-card channel sends card amount, number and password, and its string
		// starts with an ampersand; the other channels send returnUrl instead.
		if ("CARD_PHONE".equals(payChannel)) {
			param =
					"&cardAmt=" + map.get("cardAmt")
							+ "&cardNumber=" + map.get("cardNumber")
							+ "&cardPwd=" + map.get("cardPwd")
							+ "&appId=" + map.get("appId")
							+ "&tradeId=" + map.get("tradeId")
							+ "&qn=" + map.get("qn")
							+ "&money=" + map.get("money")
							+ "&notifyUrl=" + map.get("notifyUrl")
							+ "&sign=" + sign
							+ "&partnerId=" + map.get("partnerId")
							+ "&tradeMode=MODULE"
							+ "&payChannel=" + payChannel;
		} else {
			param = "money=" + map.get("money")
					+ "&appId=" + map.get("appId")
					+ "&tradeId=" + map.get("tradeId")
					+ "&qn=" + map.get("qn")
					+ "&sign=" + sign
					+ "&notifyUrl=" + map.get("notifyUrl")
					+ "&returnUrl=" + map.get("returnUrl")
					+ "&partnerId=" + map.get("partnerId")
					+ "&tradeMode=MODULE"
					+ "&payChannel=" + payChannel;
		}
		return param;
	}

	public interface DataFinishListener {
		public void setJson(Object object);
	}

}
