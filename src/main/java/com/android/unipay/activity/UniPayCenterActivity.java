/*
 * Shows a payment-channel screen for a purchase described by the launching intent's extras and
 * starts the flow for the channel the user taps. initTrade copies the trade fields from the extras
 * into static fields, which webPay, ylPay and wxPay later read to build their request maps, so it
 * must run before any of them. The yl flow hands a server-built request to an external plugin
 * activity and hears the outcome through a receiver registered for a random per-instance action.
 * That receiver and onActivityResult turn result codes into onFailedCallBack or onSuccCallBack,
 * which post a message to Starter's handler.
 */
package com.android.unipay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.unipay.Starter;
import com.android.unipay.config.Constant;
import com.android.unipay.config.ErrorResult;
import com.android.unipay.entity.FeeType;
import com.android.unipay.manage.DialogerManage;
import com.android.unipay.plugin.StartESPayCenter;
import com.android.unipay.utils.AsyncTaskUtils;
import com.android.unipay.utils.ImageUtil;
import com.android.unipay.utils.UnipayLog;
import com.pribetra.plugin.api.PribetraPlugin;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心Activity
 *
 */
public class UniPayCenterActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "UniPayCenterActivity";
	/**
	 * Set in onCreate; the static callbacks use it to finish this screen, and the click handlers
	 * use it as the Context and listener.
	 */
	private static UniPayCenterActivity mActivity = null;
	private View mainFrameView;/** 全局界面主view **/
	private View headLayout;
	private static String layoutType;
	private TextView tittleInfo;
	private TextView titleBuyInfo;
	private TextView perPrice;
	private Float price;
	
	private TextView tittleAmt;//需要支付的金额，元
	private TextView tittlePoint;//需要支付的金额，角	
	/**
	 * 接收支付成功/失败时的广播信息
	 */
	private PayecoBroadcastReceiver mPayecoPayEndReceiver = null;
	private static final String PAYECO_ESPAYACTIVITY_ACTION = "com.merchant.demo.broadcast";
	/**
	 * A random suffix per instance, so only this instance's receiver matches the plugin's reply
	 * broadcast.
	 */
	private final String payecoResultAction = PAYECO_ESPAYACTIVITY_ACTION + "." + UUID.randomUUID().toString();
	/**
	 * Whole and fractional parts of money for display; for example "12.50" becomes {"12","50"},
	 * shown as "12" and ".50".
	 */
	private String[] amtMoney = {"00","00"};
	
	JSONObject json = new JSONObject();// 接收服务器返回json字符串
	public static String appFeeId;
	private static String appId;
	private static String tradeId;
	private static String money;
	private static String notifyUrl;
	public static String returnUrl;
	private static String key;
	public static String includeChannels;
	private static String qn;
	private static String partnerId;
	
	private ImageView mcImageView;
	private View mcLayout;
	
	private ImageView wxImageView;
	private View wxLayout;
	
	private ImageView ylImageView;
	private View ylLayout;
	
	private ImageView webImageView;
	private View webLayout;

	private View dropInfo;
	@Override
	public void onClick(View v) {
		// Ids are resolved by name at runtime, so each branch compares against a getIdentifier
		// lookup. The header only gets this listener in portrait, where it toggles dropInfo.
		if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_HeadLayout", "id", getApplication().getPackageName())){
			if(dropInfo.getVisibility()==View.GONE){
				dropInfo.setVisibility(View.VISIBLE);
			}else{
				dropInfo.setVisibility(View.GONE);
			}
		} else if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_wxChannelLayout", "id", getApplication().getPackageName())){
			//微信支付
			DialogerManage.show(mActivity, getApplication().getResources().getIdentifier("Translucent_NoTitle", "style", getApplication().getPackageName()));
			wxPay();
		} else if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_ylChannelLayout", "id", getApplication().getPackageName())){
			//银联支付
			DialogerManage.show(mActivity, getApplication().getResources().getIdentifier("Translucent_NoTitle", "style", getApplication().getPackageName()));
			ylPay();
		} else if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_mcChannelLayout", "id", getApplication().getPackageName())){
			//充值卡支付
			Intent intent = getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mActivity, UniPayCardActivity.class);
			mActivity.startActivity(intent);
		} else if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_webChannelLayout", "id", getApplication().getPackageName())){
			// Reachable only when needWeb was "true", because only then is the web layout given
			// this listener.
			webPay();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before initPayView, which registers mActivity as the click listener.
		mActivity = this;

		initPayView();
		// mainFrameView is built by initPayView, so it exists by this call.
		setContentView(mainFrameView);
	}
	
	/**
	 * 初始化支付界面
	 */
	private void initPayView() {
		// Indices 0 to 3 supply the wx, yl, mc and web icons below.
		Bitmap[] bitmap = ImageUtil.getBitmap(mActivity);
		
		// Fills the static trade fields that the pay methods read.
		initTrade();
		/**
		 * 接收传过来的数据
		 */
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		
		/**初始化界面配置**/
		layoutType = mBundle.getString("layoutType");
		if("land".equals(layoutType)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainFrameView = inflater.inflate(getApplication().getResources().getIdentifier("unipay_layout_channel", "layout", getApplication().getPackageName()), null);
		
		titleBuyInfo = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_tittleOfferName", "id", getApplication().getPackageName()));
		titleBuyInfo.setText(mBundle.getString("productName"));

		tittleInfo = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_tittleMount", "id", getApplication().getPackageName()));	
		tittleInfo.setText(mBundle.getString("amount"));
		
		
		tittleAmt = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_tittleAmt", "id", getApplication().getPackageName()));
		// With a dot after the first character the money splits at it; otherwise the whole string
		// is the yuan part and "00" the fraction.
		if(mBundle.getString("money").indexOf(".")>0){
			amtMoney = mBundle.getString("money").split("\\.");
		}else{
			amtMoney[0] = mBundle.getString("money");
			amtMoney[1] = "00";
		}
		tittleAmt.setText(amtMoney[0]);	
		tittlePoint = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_tittlePoint", "id", getApplication().getPackageName()));	
		tittlePoint.setText("."+amtMoney[1]);
		
		headLayout = mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_HeadLayout", "id", getApplication().getPackageName()));
		
		// Units of product per yuan; for example amount "100" and money "2" give 50.
		price = Float.parseFloat(mBundle.getString("amount"))/Float.parseFloat(mBundle.getString("money"));
			
			// Subtracting 0.5 before rounding turns 50.0 into 49.5, which rounds to 50, and turns
			// 33.7 into 33.2, which rounds to 33.
			long ratio =  Math.round(price-0.5);
			
			String perPriceString = "1元="+ratio+mBundle.getString("productName");			
			perPrice = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_PerPrice", "id", getApplication().getPackageName()));	
			perPrice.setText(perPriceString);	
			
		// In landscape the header gets no listener, so dropInfo cannot be toggled.
		if(!"land".equals(layoutType)){
			headLayout.setOnClickListener(mActivity);
		}
		
		dropInfo = mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_dropInfo", "id", getApplication().getPackageName()));

		wxLayout = mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_wxChannelLayout", "id", getApplication().getPackageName()));
		wxImageView = (ImageView) wxLayout.findViewById(getApplication().getResources().getIdentifier("unipay_id_wxChannelIcon", "id", getApplication().getPackageName()));
		wxImageView.setImageBitmap(bitmap[0]);
		wxLayout.setOnClickListener(mActivity);

		ylLayout = mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_ylChannelLayout", "id", getApplication().getPackageName()));
		ylImageView = (ImageView) ylLayout.findViewById(getApplication().getResources().getIdentifier("unipay_id_ylChannelIcon", "id", getApplication().getPackageName()));
		ylImageView.setImageBitmap(bitmap[1]);
		ylLayout.setOnClickListener(mActivity);

		mcLayout = mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_mcChannelLayout", "id", getApplication().getPackageName()));
		mcImageView = (ImageView) mcLayout.findViewById(getApplication().getResources().getIdentifier("unipay_id_mcChannelIcon", "id", getApplication().getPackageName()));
		mcImageView.setImageBitmap(bitmap[2]);
		mcLayout.setOnClickListener(mActivity);
		
		String needWeb = mBundle.getString("needWeb");
		// The web channel is shown and wired only when needWeb is exactly "true".
		if("true".equals(needWeb)){
			webLayout = mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_webChannelLayout", "id", getApplication().getPackageName()));
			webImageView = (ImageView) webLayout.findViewById(getApplication().getResources().getIdentifier("unipay_id_webChannelIcon", "id", getApplication().getPackageName()));
			webImageView.setImageBitmap(bitmap[3]);
			webLayout.setOnClickListener(mActivity);
			
			if(webLayout.getVisibility()==View.GONE) {
				webLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Drops an earlier receiver so this instance is never registered twice; on the first call
		// it is null.
		if (mPayecoPayEndReceiver != null) {
			unregisterReceiver(mPayecoPayEndReceiver);
		}
		mPayecoPayEndReceiver = new PayecoBroadcastReceiver();
		IntentFilter filter_yl = new IntentFilter();
		filter_yl.addAction(payecoResultAction);
		filter_yl.addCategory(Intent.CATEGORY_DEFAULT);
		// Stays registered until onDestroy unregisters it.
		registerReceiver(mPayecoPayEndReceiver, filter_yl);
	}
	
	//获取上一界面的传递的支付数据
	private void initTrade() {
		// 获取传递过来的intent
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		
		appId = mBundle.getString("appId");
		qn = mBundle.getString("qn");
		tradeId = mBundle.getString("tradeId");
		notifyUrl = mBundle.getString("notifyUrl");
		returnUrl = mBundle.getString("returnUrl");
		money = mBundle.getString("money");
		includeChannels = mBundle.getString("includeChannels");
		key = mBundle.getString("key");
		partnerId = mBundle.getString("partnerId");
	}
	

	
	//网页支付
	public void webPay(){
		// The map is signed with key by StartESPayCenter.getParam and appended to the charge-page
		// URL; returnUrl goes in as redirectUrl and also as back_url.
		final Map<String, String> inputMap = new HashMap<String, String>();
		inputMap.put("tradeId", tradeId);
		inputMap.put("money", money);
		inputMap.put("appId", appId);
		inputMap.put("notifyUrl", notifyUrl);
		inputMap.put("redirectUrl", returnUrl);
		inputMap.put("qn", qn);
		inputMap.put("partnerId", partnerId);
		inputMap.put("includeChannels", includeChannels);
		
		final String room_view_url = "http://pay.vendor.example/basePay/chargePage.e?" + StartESPayCenter.getParam(inputMap, key);
		String back_url = returnUrl; 
		
		Intent intent = new Intent();
		intent.putExtra("room_url", room_view_url);
		intent.putExtra("back_url", back_url);
		intent.putExtra("layoutType", layoutType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mActivity, UnipayWebActivity.class);
		mActivity.startActivity(intent);
	}
	
	//银联支付
	public void ylPay() {
		// The map and key go to AsyncTaskUtils, which calls the listener below with the server's
		// JSONObject.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", tradeId);
		map.put("money", money);
		map.put("appId", appId);
		map.put("notifyUrl", notifyUrl);
		map.put("returnUrl", returnUrl);
		map.put("qn", qn);
		map.put("partnerId", partnerId);
		map.put("tradeMode", "MODULE");
		map.put("payChannel", "UNIONPAY2");
		
		AsyncTaskUtils ylTask = new AsyncTaskUtils(mActivity, map, key, FeeType.UNIONPAY);
		ylTask.setDataFinishListener(new AsyncTaskUtils.DataFinishListener() {
			@Override
			public void setJson(Object object) {
				// The reply is passed unchanged as the plugin's request string.
				json = (JSONObject)object;
				String upPayReq = json.toString();
				UnipayLog.d(TAG,"请求易联支付插件，参数："+upPayReq);
				// 创建一个Intent对象
				Intent intent = new Intent(UniPayCenterActivity.this, PayecoPluginLoadingActivity.class);
				intent.putExtra("upPay.Req", upPayReq);
				// Tells the plugin which action to broadcast its result on, matching the receiver
				// registered in initPayView.
				intent.putExtra("Broadcast", payecoResultAction);
				intent.putExtra("Environment", Constant.UNIPAY_PAYECO_ENVIRONMENT);
				
				//开启易联支付插件入口UI界面
				startActivity(intent);				
			}
		});
		ylTask.executeProxy();
	}
	
	//微信支付
	public void wxPay(){
		// Same fields as ylPay except payChannel; the server reply must carry tid, aid and bn.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", tradeId);
		map.put("money", money);
		map.put("appId", appId);
		map.put("notifyUrl", notifyUrl);
		map.put("returnUrl", returnUrl);
		map.put("qn", qn);
		map.put("partnerId", partnerId);
		map.put("tradeMode", "MODULE");
		map.put("payChannel", "WECHAT");
		
		AsyncTaskUtils wxTask = new AsyncTaskUtils(mActivity, map, key, FeeType.WECHAT);
		wxTask.setDataFinishListener(new AsyncTaskUtils.DataFinishListener() {
			@Override
			public void setJson(Object object) {
				json = (JSONObject)object;
				try {
					String tid = json.getString("tid");
					String aid = json.getString("aid");
					String bn = json.getString("bn");
					
					// Joins tid, aid, bn and the pay type with commas in that order. If a field is
					// missing, getString throws and the payment is only logged, with no callback.
					String wcData = tid + "," + aid + "," + bn + "," + Constant.WECHAT_PAY_TYPE;
					
					//开启微信支付插件入口UI界面
					PribetraPlugin.pay(mActivity, wcData);
					
				} catch (JSONException e) {
					UnipayLog.d(TAG,"解析处理失败！"+e);
					e.printStackTrace();
				}			
			}
		});
		wxTask.executeProxy();
	}

	
	/**
	 * CMCC、WECHAT、UNIONPAY 未能接到支付结结果或支付失败的回调，产生的错误描述
	 * */
	public static void onFailedCallBack(String errorCode, String errorMsg) {
		// 支付请求完成
		// 调用失败的回调
		Message msg = new Message();
		// Sent with errorCode and errorMessage in its data; if Starter's handler is null the
		// result is dropped.
		msg.what = Constant.UNIPAY_FAL;
		Bundle bundle = new Bundle();
		bundle.putString("errorCode", errorCode);
		bundle.putString("errorMessage", errorMsg);
		msg.setData(bundle);
		if (Starter.getInstance().mHandler != null) {
			Starter.getInstance().mHandler.sendMessage(msg);
		}	
	}
	
	/**
	 * CMCC、WECHAT、UNIONPAY成功接到支付结果，或者支付成功
	 * */
	public static void onSuccCallBack() {
		// 支付成功
		// 调用成功的回调
		Message msg = new Message();
		// Carries no data; after posting it, both the confirm screen and this screen are finished.
		msg.what = Constant.UNIPAY_SUC;
		if (Starter.getInstance().mHandler != null) {
			Starter.getInstance().mHandler.sendMessage(msg);
		}
		
		if (UnipayConfirmActivity.mActivity != null) {
			UnipayConfirmActivity.mActivity.finish();
		}
		if (mActivity != null) {
			mActivity.finish();
		}
	}
	
	/**
	 * 接收广播消息
	 *
	 */
	public class PayecoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignores any action other than this instance's own.
			if (payecoResultAction.equals(action)) {
				// respCode decides the outcome: "W101" reports a plugin quit, any other code but
				// "0000" a failure with respDesc, and "0000" success. A reply without respCode
				// triggers no callback.
				String upPayRsp = intent.getExtras().getString("upPay.Rsp");
				UnipayLog.d(TAG,"接收到广播内容："+upPayRsp);

				try {					
					JSONObject jsonObj = new JSONObject(upPayRsp);
					if (jsonObj.has("respCode")) {
						String respCode = jsonObj.getString("respCode");
						if(respCode!=null){
							if("W101".equals(respCode)){
								//表明已经发起支付，但是支付过程中用户主动取消了
								onFailedCallBack(ErrorResult.UNIPAY_QUIT_PLUGIN, "订单未支付，用户主动退出插件");
							}else if (!"0000".equals(respCode)) {
								// A missing respDesc throws here and is reported through the catch
								// as a parse failure.
								String respDesc = jsonObj.getString("respDesc");
								// 支付失败
								onFailedCallBack(ErrorResult.UNIPAY_FEE_EXCEPT, "订单支付响应异常"+respDesc);
							} else if(respCode.equals("0000")){
								onSuccCallBack();
							}else{								
								onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR, "支付失败");
							}
						}else {
							onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR, "支付失败");
						}			
					}
				} catch (JSONException e) {
					// Unparseable replies are reported as UNIPAY_DEAL_EEOR.
					UnipayLog.d(TAG,"解析处理失败！"+e);
					onFailedCallBack(ErrorResult.UNIPAY_DEAL_EEOR, "解析处理失败");
				}				
			}
		}
	}
	
	/**
	 * 接收返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 4128 is handled. respCode "01" reports success, "00" an in-progress
		// failure and "-1" a failure. Any other code sends no callback.
		if (resultCode == 4128) {
			Bundle bundle = data.getExtras();
			String respCode = bundle.getString("respCode");
			// respCode,交易结果码：01支付成功;00处理中;-1支付失败;
			if ("01".equals(respCode)) {
				onSuccCallBack();
			}
			if ("00".equals(respCode)) {
				onFailedCallBack(ErrorResult.UNIPAY_FEE_DEAL, "处理中...");
			}
			if ("-1".equals(respCode)) {
				onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR, "支付失败");
			}
		}
	}
	
	@Override
	public void finish() {
		// Clears focus and drops the view reference before the activity finishes.
		if (mainFrameView != null) {
			mainFrameView.clearFocus();
		}
		mainFrameView = null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Nulled after unregistering so a later call cannot unregister it again.
		if (mPayecoPayEndReceiver != null) {
			unregisterReceiver(mPayecoPayEndReceiver);
			mPayecoPayEndReceiver = null;
		}
		super.onDestroy();
	}
}
