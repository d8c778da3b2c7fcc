/*
 * Base for network tasks that starts the AsyncTask only when NetUtil reports a connected mobile or
 * Wi-Fi network, using the shared Constant.context.
 */
package com.android.unipay.utils;

import android.os.AsyncTask;
import android.widget.Toast;

import com.android.unipay.activity.UniPayCenterActivity;
import com.android.unipay.config.Constant;
import com.android.unipay.config.ErrorResult;
import com.android.unipay.manage.DialogerManage;

public abstract class HttpAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
	}

	/**
	 * Returns the running task, or null when offline; in that case onHttpFailedExecute reports a
	 * network error and closes the progress dialog, and a toast appears if the context is set.
	 */
	public final AsyncTask<Params, Progress, Result> executeProxy(Params... params) {
		AsyncTask<Params, Progress, Result> executor = null;
		if(NetUtil.isNet(Constant.context)){
			executor = this.execute(params);
		}else{   
			onHttpFailedExecute(); 
			if (Constant.context != null) {    
				Toast.makeText(Constant.context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();    
			}    
		}    
		return executor;    
	}

	protected void onHttpFailedExecute(){
		UniPayCenterActivity.onFailedCallBack(ErrorResult.UNIPAY_NETWORK_ERROR, "网络连接失败，请检查网络");
		DialogerManage.dismiss(Constant.context);
	}
	
}
