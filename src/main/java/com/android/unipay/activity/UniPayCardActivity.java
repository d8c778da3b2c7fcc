/*
 * Collects a phone recharge card's denomination, serial number and password, and submits them as a
 * card payment together with order details taken from the launching Intent. onCreate builds the
 * screen through initMcPay, which first copies order fields into static fields via initTrade and
 * then resolves every view by resource name. Picking a denomination in onCheckedChanged sets
 * clickNum and stores the value as the "totalPrices" extra. The first pick shows a WarnDialog
 * whose listener reveals the input area and attaches the focus and text listeners. onClick checks
 * the denomination, serial and password in that order, then runs AsyncTaskUtils and reports its
 * JSON result through UniPayCenterActivity's static callbacks.
 */
package com.android.unipay.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.unipay.config.ErrorResult;
import com.android.unipay.entity.FeeType;
import com.android.unipay.manage.DialogerManage;
import com.android.unipay.ui.MyToast;
import com.android.unipay.ui.WarnDialog;
import com.android.unipay.utils.AsyncTaskUtils;
import com.android.unipay.utils.UnipayLog;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡充值入口
 */
public class UniPayCardActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener {
	private static String TAG=UniPayCardActivity.class.getSimpleName();
	private View mainFrameView;
	private TextView titleBuyInfo;// 商品名称
	private TextView tittleInfo;// 商品数量
	private TextView perPrice;// 商品单价
	private TextView tittledb;
	private TextView tittleUnit;
	private TextView tittleAmt;// 金额整数部分
	private TextView tittlePoint;// 金额小数部分
	private ImageButton imagePWDBtn;
	private ImageButton imageNumBtn;
	private EditText mcardNum;
	private EditText mcardPWD;
	private Button buyBottonBtn;// 下一步
	private RadioGroup radioGroup;// 面值按钮
	private RadioButton radioButton;
	/**
	 * Assigned in onCreate before initMcPay runs, and used both as the Context and as the listener
	 * object in every registration, so it must already point at this instance when those calls
	 * happen.
	 */
	private static UniPayCardActivity mActivity;// 上下文
	private View dropInfo;// 下拉layout
	/**
	 * Product units per yuan, computed once in initMcPay as amount divided by money; for example
	 * amount "100" and money "10" give 10.0.
	 */
	private Float price;// 单价
	private View inputLayout;
	private View headLayout;
	/**
	 * Stays 0 until a denomination is picked. onClick refuses to submit while it is 0, and
	 * onCheckedChanged shows the warning dialog only while it is 0. Because it is static, onCreate
	 * resets it for each new screen.
	 */
	public static int clickNum;
	private View numLayout;
	private View PWDLayout;
	private Drawable btnInputDrawable;// 输入时背景
	private Drawable btnNormalDrawable;// 正常时背景
	/**
	 * "land" selects landscape and shows the amount header at once; any other value, including
	 * null, means portrait.
	 */
	private static String layoutType;// 横竖屏参数
	private TextView valuePrompt;// 面值提示

	/**
	 * Filled from Intent extras by initTrade. Being static, they are overwritten by each new
	 * instance; key is handed to AsyncTaskUtils separately and is not placed in the request map.
	 */
	private static String notifyUrl, money, appId, tradeId, key,qn;// 订单信息
	private static String partnerId;// 商户号
	public static String returnUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initMcPay, which registers mActivity as click and checked-change
		// listener; setContentView follows because mainFrameView is only inflated there.
		mActivity = this;
		initMcPay();
		setContentView(mainFrameView);
		clickNum = 0;
	}

	/**
	 * 初始化充值卡支付界面
	 */
	@SuppressWarnings("static-access")
	private void initMcPay() {
		// The launching Intent must carry extras; both initTrade and the code below dereference
		// the Bundle without a check.
		initTrade();
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		layoutType = mBundle.getString("layoutType");
		if ("land".equals(layoutType)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout, views and drawables are resolved by name with getIdentifier against the
		// application's package instead of generated R constants; a name absent from that package
		// yields 0.
		mainFrameView = inflater
				.inflate(
						getApplication().getResources().getIdentifier(
								"unipay_layout_mcard_pay", "layout",
								getApplication().getPackageName()), null);
		// 购买商品信息
		titleBuyInfo = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_tittleOfferName",
						"id", getApplication().getPackageName()));
		titleBuyInfo.setText(mBundle.getString("productName"));

		tittledb = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_bd", "id",
						getApplication().getPackageName()));
		// The separator and unit stay hidden until the screen is landscape or a denomination has
		// been picked.
		tittledb.setVisibility(View.GONE);
		tittleUnit = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_tittleUnit", "id",
						getApplication().getPackageName()));
		tittleUnit.setVisibility(View.GONE);

		headLayout = mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_HeadLayout", "id",
						getApplication().getPackageName()));
		dropInfo = mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_dropInfo", "id",
						getApplication().getPackageName()));
		// Throws NumberFormatException if either extra is not numeric; a money of "0" gives an
		// infinite float instead of an exception.
		price = Float.parseFloat(mBundle.getString("amount"))
				/ Float.parseFloat(mBundle.getString("money"));
		// 根据得币/人名币换算比例显示
		// 十进制转换为整型
		long ratio = Math.round(price - 0.5);
		String perPriceString = "1元=" + ratio + mBundle.getString("productName");
		perPrice = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_PerPrice", "id",
						getApplication().getPackageName()));
		perPrice.setText(perPriceString);
		// 横屏下才展示金额信息
		tittleInfo = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_tittleMount", "id",
						getApplication().getPackageName()));
		tittleAmt = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_tittleAmt", "id",
						getApplication().getPackageName()));
		tittlePoint = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_tittlePoint", "id",
						getApplication().getPackageName()));
		// Landscape fills the amount header now. Portrait defers that to onCheckedChanged and
		// instead makes the header tappable to toggle dropInfo.
		if ("land".equals(layoutType)) {
			if (tittledb.getVisibility() == View.GONE)
				tittledb.setVisibility(View.VISIBLE);
			if (tittleUnit.getVisibility() == View.GONE)
				tittleUnit.setVisibility(View.VISIBLE);
			tittleInfo.setText(mBundle.getString("amount"));
			String[] amtMoney = { "00", "00" };
			// A dot after the first character splits integer and fraction, so "12.5" shows "12"
			// and ".5". A value without a dot, such as "12", shows "12" and ".00".
			if (mBundle.getString("money").indexOf(".") > 0) {
				amtMoney = mBundle.getString("money").split("\\.");
			} else {
				amtMoney[0] = mBundle.getString("money");
				amtMoney[1] = "00";
			}
			tittleAmt.setText(amtMoney[0]);
			tittlePoint.setText("." + amtMoney[1]);
		} else {
			headLayout.setOnClickListener(mActivity);
		}

		// 点卡面值按钮
		radioGroup = (RadioGroup) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_MardNumGrp", "id",
						getApplication().getPackageName()));
		radioGroup.setOnCheckedChangeListener(mActivity);
		// 点卡账号密码
		inputLayout = mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_PayInputLayout", "id",
						getApplication().getPackageName()));
		// Both edit fields live inside inputLayout, which stays hidden until refreshActivity makes
		// it visible.
		mcardNum = (EditText) inputLayout.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_TelCardNumEdit", "id",
						getApplication().getPackageName()));
		mcardPWD = (EditText) inputLayout.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_TelCardPWDEdit", "id",
						getApplication().getPackageName()));
		imagePWDBtn = (ImageButton) inputLayout.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_CardPWDDel", "id",
						getApplication().getPackageName()));
		imageNumBtn = (ImageButton) inputLayout.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_CardNumDel", "id",
						getApplication().getPackageName()));

		// 输入框获得焦点和失去焦点切换不同背景图片
		Resources resources = mActivity.getResources();
		// Highlighted and plain backgrounds that onFocusChange and refreshActivity swap on the
		// field containers.
		btnInputDrawable = resources.getDrawable(getApplication()
				.getResources()
				.getIdentifier("unipay_inputbg_normal_high", "drawable",
						getApplication().getPackageName()));
		btnNormalDrawable = resources.getDrawable(getApplication()
				.getResources().getIdentifier("unipay_inputbg_normal",
						"drawable", getApplication().getPackageName()));
		numLayout = mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_TelCardNumLayout",
						"id", getApplication().getPackageName()));
		PWDLayout = mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_TelCardPWDLayout",
						"id", getApplication().getPackageName()));
		valuePrompt = (TextView) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_mcard_valuePrompt", "id",
						getApplication().getPackageName()));
		buyBottonBtn = (Button) mainFrameView.findViewById(getApplication()
				.getResources().getIdentifier("unipay_id_BuyBottomBtn", "id",
						getApplication().getPackageName()));
		buyBottonBtn.setOnClickListener(mActivity);
	}

	/**
	 * Copies the order fields the request map needs; initMcPay calls it before anything else, so
	 * the fields are set before any click can be handled.
	 */
	private void initTrade() {
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		appId = mBundle.getString("appId");
		qn = mBundle.getString("qn");
		tradeId = mBundle.getString("tradeId");
		notifyUrl = mBundle.getString("notifyUrl");
		returnUrl = mBundle.getString("returnUrl");
		money = mBundle.getString("money");
		key = mBundle.getString("key");
		partnerId = mBundle.getString("partnerId");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 主界面按钮事件监听
	 */
	@Override
	public void onClick(View v) {
		// Each branch compares the clicked id with an id resolved by name. The two delete buttons
		// only reach this method after a text watcher has registered them.
		if (v.getId() == getApplication().getResources().getIdentifier(
				"unipay_id_CardNumDel", "id", getApplication().getPackageName())) {
			mcardNum.setText("");
		} else if (v.getId() == getApplication().getResources().getIdentifier(
				"unipay_id_CardPWDDel", "id", getApplication().getPackageName())) {
			mcardPWD.setText("");
		} else if (v.getId() == getApplication().getResources().getIdentifier(
				"unipay_id_HeadLayout", "id", getApplication().getPackageName())) {
			if (dropInfo.getVisibility() == View.GONE) {
				dropInfo.setVisibility(View.VISIBLE);
			} else {
				dropInfo.setVisibility(View.GONE);
			}
		} else if (v.getId() == getApplication().getResources().getIdentifier(
				"unipay_id_BuyBottomBtn", "id",getApplication().getPackageName())) {

			String cardNum = mcardNum.getText().toString().trim();
			String cardPWD = mcardPWD.getText().toString().trim();

			// Checks run in a fixed order, and only the first failing one shows its toast; the
			// serial and password are trimmed first, so blank input counts as empty.
			if (clickNum == 0) {
				MyToast.getInstance().ToastShow(mActivity, "请选择充值卡面值");
			} else if (cardNum == null || cardNum.length() <= 0) {
				MyToast.getInstance().ToastShow(mActivity, "请输入手机充值卡序列号");
			} else if (cardPWD == null || cardPWD.length() <= 0) {
				MyToast.getInstance().ToastShow(mActivity, "请输入手机充值卡密码");
			} else {
				// Reads the value that onCheckedChanged stored after stripping "元" from the
				// checked button's text; for example "50元" becomes 50. clickNum being non-zero
				// guarantees it was stored by this screen.
				int cardMoney = Integer.parseInt(getIntent().getStringExtra(
						"totalPrices"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("cardAmt", cardMoney + "");
				map.put("cardNumber", cardNum);
				map.put("cardPwd", cardPWD);
				map.put("appId", appId);// 商户Id
				map.put("tradeId", tradeId);// 订单号
				map.put("qn", qn);
				map.put("money", money);// 金额
				// Appending "" turns a null notifyUrl into the text "null".
				map.put("notifyUrl",notifyUrl+"");// 回调地址
				map.put("partnerId", partnerId);
				map.put("tradeMode", "MODULE");
				map.put("payChannel", "CARD_PHONE");
				// A dialog in the Translucent_NoTitle style is shown before the request task
				// starts.
				DialogerManage.show(mActivity, getApplication().getResources()
						.getIdentifier("Translucent_NoTitle", "style",
								getApplication().getPackageName()));
				final AsyncTaskUtils mcTask = new AsyncTaskUtils(mActivity,
						map, key, FeeType.CARD_PHONE);
				mcTask.setDataFinishListener(new AsyncTaskUtils.DataFinishListener() {
					@Override
					public void setJson(Object obj) {
						// The task delivers its result as an Object, which is cast to JSONObject
						// here.
						JSONObject json=(JSONObject)obj;
						try{
							// Only a status of exactly "success" reports success and closes this
							// screen; any other status is treated as a failure.
							if("success".equals(json.getString("status"))){
								UniPayCenterActivity.onSuccCallBack();
								mActivity.finish();
							}else{
								// A non-empty msg is passed on with UNIPAY_FEE_ERROR and shown in
								// a toast, while a blank msg falls back to UNIPAY_REQ_EEOR with a
								// generic text.
								if(json.getString("msg")!=null&&!"".equals(json.getString("msg").trim())){
									UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR,json.getString("msg"));
									Toast.makeText(mActivity, json.getString("msg")+"", Toast.LENGTH_SHORT).show();
								}else{
									UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_REQ_EEOR,"充值请求失败");
								}
							}
						} catch (JSONException e) {
							// A missing status or msg field ends up here and is reported as the 9007
							// failure.
							UnipayLog.d(TAG, "解析处理失败！"+e);
							e.printStackTrace();
							UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_REQ_EEOR,"充值请求失败");
						}
					}
				});

				// Starts the request; the listener above receives the JSON result.
				mcTask.executeProxy();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Registered only by refreshActivity. On focus gain the container gets the highlighted
		// background, and the delete button appears only if the trimmed text is non-empty; on
		// focus loss both revert.
		if (v.getId() == getApplication().getResources().getIdentifier(
				"unipay_id_TelCardPWDEdit", "id",
				getApplication().getPackageName())) {
			if (!hasFocus) {
				PWDLayout.setBackgroundDrawable(btnNormalDrawable);
				if (imagePWDBtn.getVisibility() == View.VISIBLE) {
					imagePWDBtn.setVisibility(View.GONE);
				}
			} else {
				PWDLayout.setBackgroundDrawable(btnInputDrawable);
				if (mcardPWD.getText().toString().trim().length() > 0) {
					if (imagePWDBtn.getVisibility() == View.GONE) {
						imagePWDBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		} else if (v.getId() == getApplication().getResources().getIdentifier(
				"unipay_id_TelCardNumEdit", "id",
				getApplication().getPackageName())) {
			if (!hasFocus) {
				numLayout.setBackgroundDrawable(btnNormalDrawable);
				if (imageNumBtn.getVisibility() == View.VISIBLE) {
					imageNumBtn.setVisibility(View.GONE);
				}

			} else {
				numLayout.setBackgroundDrawable(btnInputDrawable);
				if (mcardNum.getText().toString().trim().length() > 0) {
					if (imageNumBtn.getVisibility() == View.GONE) {
						imageNumBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// 提示框确认后显示卡号密码输入区
	public MyListener myListener = new MyListener() {
		@Override
		public void refreshActivity() {
			inputLayout.setVisibility(View.VISIBLE);
			mcardNum.requestFocusFromTouch();
			// Set by hand because the focus listener is only registered on the next line, so the
			// focus request above does not trigger onFocusChange.
			numLayout.setBackgroundDrawable(btnInputDrawable);
			mcardNum.setOnFocusChangeListener(mActivity);
			mcardNum.addTextChangedListener(watcherNum);
			mcardPWD.setOnFocusChangeListener(mActivity);
			mcardPWD.addTextChangedListener(watcherPWD);
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// Looks up the checked button through the group's checked id. Its text without "元" is the
		// denomination, for example "100元" becomes "100".
		radioButton = (RadioButton) mainFrameView.findViewById(radioGroup
				.getCheckedRadioButtonId());
		String radioValue = radioButton.getText().toString()
				.replaceAll("元", "");
		if (tittledb.getVisibility() == View.GONE)
			tittledb.setVisibility(View.VISIBLE);
		if (tittleUnit.getVisibility() == View.GONE)
			tittleUnit.setVisibility(View.VISIBLE);

		// Only the first pick shows the warning dialog; later picks only update the prompt and the
		// stored value.
		if (clickNum == 0) {
			Dialog dialog = new WarnDialog(mActivity, getApplication()
					.getResources().getIdentifier("Translucent_NoTitle",
							"style", getApplication().getPackageName()),
					myListener);
			dialog.show();
		}
		clickNum = 1;
		// 点卡面值换成得币
		DecimalFormat df = new DecimalFormat("######0");
		String num = df.format(price * Float.parseFloat(radioValue));
		// In portrait the amount header is filled only now; landscape already filled it in
		// initMcPay.
		if (!"land".equals(layoutType)) {
			tittleInfo.setText(mBundle.getString("amount"));
			String[] amtMoney = { "00", "00" };
			if (mBundle.getString("money").indexOf(".") > 0) {
				amtMoney = mBundle.getString("money").split("\\.");
			} else {
				amtMoney[0] = mBundle.getString("money");
				amtMoney[1] = "00";
			}
			tittleAmt.setText(amtMoney[0]);
			tittlePoint.setText("." + amtMoney[1]);
		}
		valuePrompt.setText(radioValue + "元面值," + "可充值" + num
				+ mBundle.getString("productName") + ",当前充值"
				+ mBundle.getString("amount")
				+ mBundle.getString("productName") + "(卡号密码可重复使用)");
		// Writes into this activity's own Intent, so onClick reads the latest pick back as
		// "totalPrices"; each new pick overwrites the earlier one.
		mIntent.putExtra("totalPrices", radioValue);
	}

	public interface MyListener {
		public void refreshActivity();
	}

	/**
	 * Every edit, including one that empties the field, shows the serial delete button and
	 * registers this activity as its click listener.
	 */
	TextWatcher watcherNum = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (imageNumBtn.getVisibility() == View.GONE) {
				imageNumBtn.setVisibility(View.VISIBLE);
			}

			imageNumBtn.setOnClickListener(mActivity);
		}
	};

	/**
	 * Same as watcherNum, applied to the password field and its delete button.
	 */
	public TextWatcher watcherPWD = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (imagePWDBtn.getVisibility() == View.GONE) {
				imagePWDBtn.setVisibility(View.VISIBLE);
			}

			imagePWDBtn.setOnClickListener(mActivity);
		}

	};
}
