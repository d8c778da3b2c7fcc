/*
 * Shows a purchase confirmation screen that can let the user change the quantity while keeping
 * money and amount consistent with it. init reads the launching extras into mBundle and derives a
 * unit price. When the quantity is editable, the watcher rewrites money and amount in mBundle and
 * the displayed total on each edit. The confirm button forwards mBundle to
 * StartESPayCenter.startPortraitActivity, and the close button reports a cancel through
 * UniPayCenterActivity.onFailedCallBack.
 */
package com.android.unipay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.unipay.config.Constant;
import com.android.unipay.config.ErrorResult;
import com.android.unipay.plugin.StartESPayCenter;
import com.android.unipay.ui.MyToast;

import java.text.DecimalFormat;

/**
 * 确认购买界面
 * 可以修改购买数量
 */
public class UnipayConfirmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Public so UniPayCenterActivity.onSuccCallBack can finish this screen.
	 */
	public static UnipayConfirmActivity mActivity = null;
	private View mainFrameView;/** 全局界面主view **/
	private ImageButton closeButton;
	private Button apSureButton;
	private EditText buyInfo;
	private TextView titleBuyInfo;
	private TextView perPrice;
	private Float price;
	private Float scale;
	private TextView tittleAmt;//需要支付的金额，元
	private TextView tittlePoint;//需要支付的金额，角
	private String[] amtMoney = {"00","00"};
	private Bundle mBundle;
	private static String amount;
	private static String money;
	private static String layoutType;
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Over 7 characters clamps the quantity to 9999999 and money to 99999.99, then returns
			// early.
			if(s!=null&&(s.toString().length()>7)){
				MyToast.getInstance().ToastShow(mActivity,"购买数量不能超过最大限制");
				buyInfo.setText("9999999");
				tittleAmt.setText("99999");
				tittlePoint.setText(".99");
				mBundle.putString("money", "99999.99");
				mBundle.putString("amount", "9999999");			

				return;
			}				
			
			DecimalFormat df = new DecimalFormat("######0.00");
			long num  = 0;
			
			// Empty input leaves num at 0, giving a total of "0.00".
			if(s.toString().trim().length()>0&&s!=null){
				num  = Long.parseLong(s.toString().trim());
			}
			
			// price is money per unit; with money "6" and amount "60" it is 0.1, so typing 25
			// gives "2.50", stored in mBundle and shown as "2" and ".50".
			String sumFee  = df.format(price*num);
			
			mBundle.putString("money", sumFee);
			mBundle.putString("amount", num+"");
			
			if(sumFee.indexOf(".")>0){
				amtMoney = sumFee.split("\\.");
			}else{
				amtMoney[0] = sumFee;
				amtMoney[1] = "00";
			}
			tittleAmt.setText(amtMoney[0]);
			tittlePoint.setText("."+amtMoney[1]);
					
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			//do nothing
		}
		@Override
		public void afterTextChanged(Editable s) {
			//do nothing
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		init();

		setContentView(mainFrameView);
	}

	/**
	 * 初始化界面
	 * 对界面的按钮添加事件监听
	 */
	private void init() {

		/**
		 * 接收传过来的数据
		 */
		Intent intent = getIntent();
		mBundle = intent.getExtras();
		
		layoutType = mBundle.getString("layoutType");
		if("land".equals(layoutType)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainFrameView = inflater.inflate(getApplication().getResources().getIdentifier("unipay_layout_tips_numinput", "layout", getApplication().getPackageName()), null);

		titleBuyInfo = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_tittleBuyInfo", "id", getApplication().getPackageName()));
		titleBuyInfo.setText("充值" + mBundle.getString("productName"));
		
		perPrice = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_PerPrice", "id", getApplication().getPackageName()));
		// price is yuan per unit and is used by the watcher, while scale is units per yuan and is
		// used for the label.
		price = Float.parseFloat(mBundle.getString("money"))/Float.parseFloat(mBundle.getString("amount"));
		scale = Float.parseFloat(mBundle.getString("amount"))/Float.parseFloat(mBundle.getString("money"));
			
			// Same rounding as the payment screen; a scale of 10 becomes 9.5, which rounds to 10.
			long ratio =  Math.round(scale-0.5);
			
			perPrice.setText("1元="+ratio+mBundle.getString("productName"));
		buyInfo = (EditText) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_apNumEdit", "id", getApplication().getPackageName()));
		tittleAmt = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_tittleAmt", "id", getApplication().getPackageName()));			
		buyInfo.setText(mBundle.getString("amount"));
		buyInfo.requestFocusFromTouch();	
		
		if(mBundle.getString("money").indexOf(".")>0){
			amtMoney = mBundle.getString("money").split("\\.");
		}else{
			amtMoney[0] = mBundle.getString("money");
			amtMoney[1] = "00";
		}
		tittleAmt.setText(amtMoney[0]);	
		tittlePoint = (TextView) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_tittlePoint", "id", getApplication().getPackageName()));			
		tittlePoint.setText("."+amtMoney[1]);	

		/**
		 * acctType为"true"时可修改购买数量, 否则不能修改
		 */
		boolean acctType = "true".equals(mBundle.getString("acctType"));
		// The watcher is attached only when acctType is "true"; otherwise money and amount in
		// mBundle stay as received.
		if (acctType) {
			buyInfo.setFocusable(true);
			buyInfo.setEnabled(true);
			buyInfo.requestFocusFromTouch();
			buyInfo.addTextChangedListener(watcher);
		} else {
			buyInfo.setFocusable(false);
		}
		
		closeButton = (ImageButton) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_CloseBtn", "id", getApplication().getPackageName()));
		closeButton.setOnClickListener(mActivity);
		apSureButton = (Button) mainFrameView.findViewById(getApplication().getResources().getIdentifier("unipay_id_apSureBtn", "id", getApplication().getPackageName()));
		apSureButton.setOnClickListener(mActivity);
	}

	@Override
	protected void onDestroy() {
		// Clears the static context held in Constant when this screen is destroyed.
		super.onDestroy();
		// 释放Context
		Constant.context = null;
	}

	@Override
	public void onClick(View v) {
		// 取消按钮
		if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_CloseBtn", "id", getApplication().getPackageName())) {
			// Reports UNIPAY_CANCEL before closing.
			UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_CANCEL, "用户取消");
			mActivity.finish();
		}
		// 确定支付
		else if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_apSureBtn", "id", getApplication().getPackageName())) {
			// 获取完整的传进来的数据，再进行传出去
			Intent intent = getIntent();
			// Intent.getExtras returns a copy, so the watcher's edits in mBundle reach the next
			// screen only after being put back here.
			if(!mBundle.isEmpty()) {
				intent.putExtras(mBundle);
			}
			StartESPayCenter.startPortraitActivity(this, intent.getExtras());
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

}
