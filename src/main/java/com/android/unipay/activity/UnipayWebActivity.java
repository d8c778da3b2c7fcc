/*
 * Shows a payment web page in a WebView and turns its final redirect into a result for
 * UniPayCenterActivity. onCreate reads the intent extras, sets up the page, and installs two
 * anonymous clients that share the static fields, then loads room_url. The clients watch each
 * navigation for a URL beginning with back_url. When one appears, its "status" parameter chooses
 * the success or failure static callback, and the activity finishes. back_num makes sure only one
 * of the page callbacks reports the result, and the close button reports a cancel instead.
 */
package com.android.unipay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.android.unipay.config.Constant;
import com.android.unipay.config.ErrorResult;
import com.android.unipay.ui.MyToast;
import com.android.unipay.utils.Tools;
import com.android.unipay.utils.UnipayLog;

public class UnipayWebActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static and shared with the anonymous clients; onDestroy destroys it and sets it to null, so
	 * anything reading it after the activity ends sees null.
	 */
	public static WebView mWebView;
	private UnipayWebActivity mActivity;
	private static Button closeDlgBtn;
	private static WebViewClient mWebViewClient;
	private static WebChromeClient mWebChromeClient;
	private static String layoutType;
	private static String room_url;
	private static String back_url;
	/**
	 * Set to 0 in onCreate and to 1 once a result is reported. onPageStarted and onPageFinished
	 * both match back_url, so this flag lets only the first of them fire a callback.
	 */
	private static int back_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		back_num = 0;
		Intent intent = getIntent();
		layoutType = intent.getStringExtra(Constant.LAYOUTTYPE);
		// 判断横竖屏显示
		if (Constant.LAND.equals(layoutType)) {
			// Only the exact value of Constant.LAND gives landscape; a missing extra is null and
			// falls to portrait, because equals is called on the constant.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 显示界面
		setContentView(getApplication().getResources().getIdentifier("unipay_layout_common_web", "layout", getApplication().getPackageName()));
		mWebView = (WebView) findViewById(getApplication().getResources().getIdentifier("unipay_id_WebView", "id", getApplication().getPackageName()));
		closeDlgBtn = (Button) findViewById(getApplication().getResources().getIdentifier("unipay_id_BackBtn", "id", getApplication().getPackageName()));
		closeDlgBtn.setOnClickListener(mActivity);
		// 其他
		room_url = intent.getStringExtra("room_url");
		back_url = intent.getStringExtra("back_url");

		mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
		mWebView.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		mWebView.setInitialScale(30);// 初始缩放为30%
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置
																				// 可自动打开窗口
		mWebView.setVerticalScrollBarEnabled(true); // 显示垂直滚动条
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				view.getUrl().indexOf("vendor.example");
			}

			// Shows a page alert() as a dialog that can't be dismissed; returning true tells the
			// WebView the alert is handled, and result.confirm() only runs once "ok" is tapped.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
						.setTitle("E-Pay")
						.setMessage(message)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
		};
		mWebView.requestFocus();
		mWebView.requestFocusFromTouch();
		// 创建客户端
		mWebViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				UnipayLog.d("finishUrl:" +url);
				// 将重定向的连接回掉到 activity 界面上
				if (url.startsWith(back_url)) {
					String status = Tools.getParam(url,"status");
					UnipayLog.d("status:" + status);
					if (back_num==0) {
						if (Constant.FLAG_TRADE_RESULT_SUC.equals(status)) {
							UniPayCenterActivity.onSuccCallBack();							
							mActivity.finish();
						}
						else if("fail".equals(status)){
							MyToast.getInstance().ToastShow(mActivity, "支付失败");
							UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR,"支付失败");
							mActivity.finish();
						}
						else{
							UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR,"支付异常");
							mActivity.finish();
						}
						back_num = 1;
					}
					// Runs even when back_num is already 1, so a repeated back_url load is stopped
					// without a second callback.
					mWebView.stopLoading();
				}
			}
			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				UnipayLog.d("pageUrl:" +url);
				if (url.startsWith(back_url)) {
					UnipayLog.d("onPageStarted url.startsWith(back_url)");
					String status = Tools.getParam(url,"status");
					UnipayLog.d("status:" + status);
					if (back_num==0) {
						if (Constant.FLAG_TRADE_RESULT_SUC.equals(status)) {
							UniPayCenterActivity.onSuccCallBack();							
							mActivity.finish();
						}
						else if("fail".equals(status)){
							MyToast.getInstance().ToastShow(mActivity, "支付失败");
							UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR,"支付失败");
							mActivity.finish();
						}
						else{
							UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR,"支付异常");
							mActivity.finish();
						}
						back_num = 1;
					}
					mWebView.stopLoading();
				}
			}
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				 // Any certificate error cancels the load with no prompt, so the page never shows.
				 handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				UnipayLog.d("url:" + url + "------back_url:" + back_url);
				//返回 true ：当前调用上下文才能处理
				if (!url.startsWith("http:")
						&& !url.startsWith("https:")) {
					UnipayLog.d("shouldOverrideUrlLoading url Intent");
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						UnipayWebActivity.this.startActivity(intent);
					} catch (Exception e) {
						if (url.indexOf("weixin") != -1) {
							Toast.makeText(mActivity, "请确定微信是否成功安装",
									Toast.LENGTH_SHORT).show();
						} else if (url.indexOf("alipay") != -1) {
							Toast.makeText(mActivity,
									"只提供支付宝支付功能，操作失败", Toast.LENGTH_SHORT).show();
						}
						UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_FEE_ERROR,"支付失败");
						mActivity.finish();
					}
				} 
				else {
					if (url.startsWith(back_url)) {
						UnipayLog.d("shouldOverrideUrlLoading url.startsWith(back_url)");
					}
					else {
						UnipayLog.d("shouldOverrideUrlLoading url.startsWith(back_url) false");
						view.loadUrl(url);
					}
				}
				return true;
			}
		};
		mWebView.setWebChromeClient(mWebChromeClient);
		// 添加客户端支持
		mWebView.setWebViewClient(mWebViewClient);
		// 加载url
		mWebView.loadUrl(room_url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getApplication().getResources().getIdentifier("unipay_id_BackBtn", "id", getApplication().getPackageName())) {
			UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_CANCEL,"用户取消");
			mActivity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The null check keeps a second destroy from being called on the shared static view.
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
}
