/*
 * Entry points that launch the payment UI from a host Activity. startPortraitDialog shows a
 * progress dialog and downloads any missing images from Constant.PNGNAME in the background. It
 * then validates the caller's map and starts UnipayConfirmActivity with selected fields.
 * start_H5WebView instead builds a signed query and opens UnipayWebActivity on the remote charge
 * page. Both keep the activity and map in static fields and Constant.context, so each call
 * replaces the previous call's state. Both prefer the manifest's ES_CHANNEL channel over the map's
 * "qn".
 */
package com.android.unipay.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.unipay.activity.UniPayCenterActivity;
import com.android.unipay.activity.UnipayConfirmActivity;
import com.android.unipay.activity.UnipayWebActivity;
import com.android.unipay.config.Constant;
import com.android.unipay.config.ErrorResult;
import com.android.unipay.manage.DialogerManage;
import com.android.unipay.utils.Downloader;
import com.android.unipay.utils.HttpAsyncTask;
import com.android.unipay.utils.SignUtil;
import com.android.unipay.utils.UnipayLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StartESPayCenter {

    /**
     * Only static members, so instances are never created.
     */
    private StartESPayCenter() {
    }

    /**
     * Starts UniPayCenterActivity directly with the caller's bundle, with no validation or image
     * download. No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
     */
    public static void startPortraitActivity(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, UniPayCenterActivity.class);
        context.startActivity(intent);
    }

    public static void startPortraitDialog(final Activity context, final Map<String, String> bundle) {
    	// The static fields are assigned before the null checks, so even a rejected call
    	// overwrites the previous activity and map.
    	Constant.context = context;
    	mActivity = context;
    	map = bundle;
    	if (null == mActivity) {
			UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_PARAMS_EEOR, "context is null");
			return;
		}
    	if (null == map) {
			UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_PARAMS_EEOR, "map is null");
			return;
		}
    	qn = getChannelName(mActivity);
    	// The style is looked up by name in the host package's resources; getIdentifier returns 0
    	// when no such style exists.
    	int style_notitle = mActivity.getResources().getIdentifier("Translucent_NoTitle", "style", mActivity.getPackageName());
        DialogerManage.show(mActivity, style_notitle);
        new HttpAsyncTask<Void, Void, Boolean>() {
        	
        	String[] pngName = Constant.PNGNAME;
        	
            @Override
            protected Boolean doInBackground(Void... params) {
                File file;
                for (int i = 0; i < pngName.length; i++) {
                    // A file that already exists is skipped whatever its length, even 0, so only
                    // absent images are fetched.
                    file = new File(Downloader.createDir(mActivity), pngName[i]);
                    if (file.exists()) {
                        UnipayLog.d("epay_log", "file exist!file lenght = " + file.length());
                        continue;
                    }
                    Downloader.loadImage(mActivity, "http://service.pay.example/images/yyb/" + pngName[i], pngName[i]);
                }
                //支付图片下载不考虑下载成功还是失败继续进行后续流程
            	return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The dialog is dismissed before validation, so it closes even when checkParams
                // rejects the map.
                DialogerManage.dismiss(mActivity);
                // checkParams reports its own failure through onFailedCallBack, so nothing more
                // happens here when it returns false.
                if (checkParams(map)) {
                	Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("key", map.get("key"));
                    mBundle.putString("partnerId", map.get("partnerId"));
                    mBundle.putString("appId", map.get("appId"));
                    mBundle.putString("tradeId", map.get("tradeId"));
                    mBundle.putString("tradeName", map.get("tradeName"));
                    mBundle.putString("money", map.get("money"));
                    mBundle.putString("notifyUrl", map.get("notifyUrl"));
                    mBundle.putString("returnUrl", map.get("returnUrl"));
                    
                    //Manifest中配置的qn优先，没有时使用传过来的qn
                	if(null!=qn && qn.trim().length()>0){
                		mBundle.putString("qn", qn);
                	}else{
                		// Reached when the manifest channel is null or only whitespace, such as "
                		// ". The map's qn may itself be null.
                		mBundle.putString("qn",map.get("qn"));
                	}
                    
                    mBundle.putString("productName", map.get("productName"));
                    mBundle.putString("amount", map.get("amount"));
                    mBundle.putString("acctType", map.get("acctType"));
                    mBundle.putString("needWeb", map.get("needWeb"));
                    mBundle.putString("includeChannels", map.get("includeChannels"));
                    mBundle.putString("layoutType", map.get("layoutType"));
                    intent.putExtras(mBundle);
                    // NEW_TASK lets the activity start from the stored mActivity even after the
                    // async task has finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intent.setClass(mActivity, UnipayConfirmActivity.class);
                	mActivity.startActivity(intent);
                    
				}
            }
        }.executeProxy();
    }

    /**
     * The manifest channel, refreshed by both entry points; it is null when ES_CHANNEL is absent
     * or still the placeholder.
     */
    private static String qn;

    /**
     * Checks key, appId, money and amount in that order and stops at the first null or empty
     * value. Only that one is reported, so a map missing both appId and money reports "appid is
     * null". Other fields such as tradeId are not checked.
     */
    private static boolean checkParams(Map<String, String> bundle) {
        if (bundle.get("key") != null && !"".equals(bundle.get("key"))) {
        } else {
        	UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_PARAMS_EEOR,"key is null");
        	return false;
        }

        if (bundle.get("appId") != null && !"".equals(bundle.get("appId"))) {
        }
        else {
        	UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_PARAMS_EEOR,"appid is null");
        	return false;
        }

        if (bundle.get("money") != null && !"".equals(bundle.get("money"))) {
        } else {
        	UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_PARAMS_EEOR,"money is null");
        	return false;
        }
        if (bundle.get("amount") != null && !"".equals(bundle.get("amount"))) {
        } else {
        	UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_PARAMS_EEOR,"amount is null");
        	return false;
        }
        return true;

    }

    private static String TAG = StartESPayCenter.class.getSimpleName();

    private static Activity mActivity;
    
    /**
     * Holds the last map passed to either entry point; it is public, so other classes can read it
     * after the call.
     */
    public static Map<String, String> map = null;

    /**
     * Unlike startPortraitDialog, there is no validation here; a null bundle throws
     * NullPointerException at the first get.
     */
    public static void start_H5WebView(Activity context, Map<String, String> bundle) {
    	Constant.context = context;
        String key = bundle.get("key");
        
        mActivity = context;
        map = bundle;
        qn = getChannelName(mActivity);
        Map<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("tradeId", bundle.get("tradeId"));
		inputMap.put("money", bundle.get("money"));
		inputMap.put("appId", bundle.get("appId"));
		inputMap.put("notifyUrl", bundle.get("notifyUrl"));
		// The caller's "returnUrl" is sent to the server as "redirectUrl" and also passed to the
		// web activity as back_url.
		inputMap.put("redirectUrl", bundle.get("returnUrl"));
		//Manifest中配置的qn优先，没有时使用传过来的qn
    	if(null!=qn&&qn.trim().length()>0){
    		inputMap.put("qn", qn);
    	}else{
    		inputMap.put("qn", bundle.get("qn"));
    	}
		inputMap.put("partnerId", bundle.get("partnerId"));
		inputMap.put("includeChannels", bundle.get("includeChannels"));// 支持的支付渠道
		// The page URL is the charge page path on the fixed host, followed by the signed query
		// from getParam.
		String room_view_url = "http://service.pay.example" + "/basePay/chargePage.e?" + getParam(inputMap, key);
		String back_url = map.get("returnUrl");
		
        Intent intent = new Intent();
        intent.putExtra("room_url", room_view_url);
        intent.putExtra("back_url", back_url);
        intent.putExtra("layoutType", bundle.get("layoutType"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        intent.setClass(mActivity, UnipayWebActivity.class);
        mActivity.startActivity(intent);
    }

    public static String getParam(Map<String, String> inputMap, String key) {
        // The signature covers every entry of inputMap, including null values, using the caller's
        // key.
        String sign = SignUtil.sign(inputMap, key);
        String money = inputMap.get("money");
        // Values are joined in a fixed order without URL encoding, and null values appear as the
        // text "null". For example, appId "a1" and money "6" give
        // "appId=a1&includeChannels=...&money=6".
        return "appId=" + inputMap.get("appId") + "&includeChannels=" + inputMap.get("includeChannels")
                + "&tradeId=" + inputMap.get("tradeId") + "&qn=" + inputMap.get("qn")
                + "&sign=" + sign + "&notifyUrl=" + inputMap.get("notifyUrl") + "&redirectUrl="
                + inputMap.get("redirectUrl") + "&partnerId=" + inputMap.get("partnerId")+"&money=" + money ;
    }

    /**
     * Returns the ES_CHANNEL string from application meta-data. It returns null for a null
     * context, missing meta-data, or a value equal to the literal placeholder "ES_CHANNEL".
     */
    public static String getChannelName(Context ctx) {
		if (ctx == null) {
			return null;
		}  
		String channelName = null;
		try {  
			PackageManager packageManager = ctx.getPackageManager();  
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);  
				if (applicationInfo != null && applicationInfo.metaData != null) {
					channelName = applicationInfo.metaData.getString("ES_CHANNEL");
					// 未替换的占位值视为没有配置渠道
					if ("ES_CHANNEL".equals(channelName)) {
						channelName = null;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {  
			// An unknown package name is only logged, so channelName stays null.
			e.printStackTrace();  
		}  
		return channelName;  
	}

}
