/*
 * A themed dialog whose layout and confirm button are found by resource name at runtime; pressing
 * the button calls the card activity listener's refreshActivity and then closes the dialog.
 */
package com.android.unipay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.unipay.activity.UniPayCardActivity;

public class WarnDialog extends Dialog implements View.OnClickListener{
	private UniPayCardActivity.MyListener myListener;
	private Context mContext;
	private String layout_str="land";
	public WarnDialog(Context context, int theme,UniPayCardActivity.MyListener myListener) {
		super(context, theme);
		mContext=context;
		this.myListener=myListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both identifiers are looked up by name in the host app's package, so the layout and
		// button id must exist under these exact names there.
		setContentView(mContext.getResources().getIdentifier("unipay_layout_dialog", "layout", mContext.getPackageName()));
		Button btn = (Button) findViewById(mContext.getResources().getIdentifier("unipay_id_DialogSure", "id", mContext.getPackageName()));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myListener.refreshActivity();
				dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
	}
}
