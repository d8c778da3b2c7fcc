/*
 * Sends charge requests to one fixed endpoint through GetHttpPost.sendGet, passing the
 * caller-built query string, and unpacks the JSON reply into positional String arrays.
 * chargeWeiXin and cardChargeYinLian read top-level "msg" and "status" plus fields of a nested
 * "data" object. cardCharge reads "status" and then either "invoice" or "msg". Parse failures are
 * only logged and the partly filled array is still returned, so callers must check slots for null.
 */
package com.android.unipay.manage;

import com.android.unipay.http.GetHttpPost;
import com.android.unipay.utils.UnipayLog;

import org.json.JSONObject;

public class EAPayInter {
	private static final String TAG = "EAPayInter";
	/**
	 * All three methods request this URL; only the query string differs.
	 */
	public final static String domain = "http://service.pay.example/basePay/charge.e";
	/**
	 * 微信下单，解析服务器返回的数据
	 */
	public static String[] chargeWeiXin(String param) {
		String result = GetHttpPost.sendGet(domain, param, null);
		// Only slots 0 to 4 are filled (msg, status, aid, bn, tid); slots 5 to 12 stay null. If
		// sendGet failed and returned "", the JSONObject constructor throws and every slot stays
		// null.
		String[] result_arr = new String[13];
		try {        
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            result_arr[0] = jsonObject.getString("msg");
            result_arr[1] = jsonObject.getString("status");
            // getString throws on a missing key, so slots after the first missing field stay null
            // while earlier slots keep their values.
            result_arr[2] = data.getString("aid");
            result_arr[3] = data.getString("bn");
            result_arr[4] = data.getString("tid");
            UnipayLog.d(TAG, result_arr[0] + "/n" + result_arr[1] + "/n"+ result_arr[2] + "/n"+ result_arr[3] + "/n"+ result_arr[4]);
            UnipayLog.d(TAG, "微信解析完毕。");
		} catch (Exception e) {
			e.printStackTrace();
			UnipayLog.d(TAG, e.toString());
		}
		return result_arr;
	}
	
	public static String[] cardChargeYinLian(String param) {
		String result = GetHttpPost.sendGet(domain, param, null);
		// Slots 0 to 8 are filled in order: msg, status, Version, MerchantId, MerchOrderId,
		// Amount, TradeTime, OrderId, Sign. Slots 9 to 12 are never set.
		String[] result_arr = new String[13];
		try {        
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            result_arr[0] = jsonObject.getString("msg");
            result_arr[1] = jsonObject.getString("status");
            result_arr[2] = data.getString("Version");
            result_arr[3] = data.getString("MerchantId");
            result_arr[4] = data.getString("MerchOrderId");
            result_arr[5] = data.getString("Amount");
            result_arr[6] = data.getString("TradeTime");
            result_arr[7] = data.getString("OrderId");
            result_arr[8] = data.getString("Sign");
            UnipayLog.d(TAG, 
            		result_arr[0] + 
            		"/n" + result_arr[1] + 
            		"/n"+ result_arr[2] + 
            		"/n"+ result_arr[3] + 
            		"/n"+ result_arr[4] + 
            		"/n"+ result_arr[5] + 
            		"/n"+ result_arr[6] + 
            		"/n"+ result_arr[7] + 
            		"/n"+ result_arr[8]);
            UnipayLog.d(TAG, "银联解析完毕。");
		} catch (Exception e) {
			e.printStackTrace();
			UnipayLog.d(TAG, e.toString());
		}
		
		return result_arr;
	}
	
	public static String[] cardCharge(String params) {
		// Slot 1 holds the status. Slot 0 holds the invoice on "success" and the msg otherwise, so
		// {"status":"fail","msg":"x"} yields ["x","fail"].
		String[] result_arr = new String[2];
		UnipayLog.d("EAPayInter", "卡类请求参数是：" + params);
		String result_ = GetHttpPost.sendGet(domain, params, null);
		UnipayLog.d("EAPayInter", "请求的数据是：" + result_);
        try {        
            JSONObject jsonObject = new JSONObject(result_);
            String status = jsonObject.getString("status");
            // Status is stored before the branch, so it survives even if the invoice or msg key is
            // missing.
            result_arr[1] = status;
            if (status.equals("success")) {
            	String invoice = jsonObject.getString("invoice");
            	result_arr[0] = invoice;
			}else {
				String msg = jsonObject.getString("msg");
				result_arr[0] = msg;
			}
            
		} catch (Exception e) {
			// If the reply is not JSON or has no status, both slots stay null.
			UnipayLog.d("EAPayInter", e.toString());
		}
		return result_arr;
	}
}
