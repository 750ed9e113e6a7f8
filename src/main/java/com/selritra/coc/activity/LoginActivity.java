/*
 * Shows the login form and turns a login tap into an app-internal broadcast carrying the typed
 * credentials. A receiver from ReceiverFactory is registered in onCreate for the network-failure
 * and post-login actions and is unregistered in onDestroy, so any reply reaches the app only while
 * this screen exists. The register link opens RegisterActivity.
 */
package com.selritra.coc.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.utils.BitmapUtil;

/**
 * LoginActivity.java登陆界面
 * 
 */
public class LoginActivity extends AbstractView {
	private static final String TAG = "LoginActivity";
	private RelativeLayout mSelritra;
	private EditText mName;
	private EditText mPassword;
	private RelativeLayout mLogin;
	private RelativeLayout mQQ;
	private RelativeLayout mWeibo;
	private LoginActivity mContext = null;
	private ActionReceiver mReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before registerReceivers, which registers through it.
		mContext = this;
		setContentView(R.layout.login);
		registerReceivers();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mSelritra = (RelativeLayout) findViewById(R.id.register_selritra);
		mName = (EditText) findViewById(R.id.et_login_name);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		mLogin = (RelativeLayout) findViewById(R.id.rl_login);
		mSelritra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,RegisterActivity.class);
				startActivity(it);
			}
		});
		
		
		mLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input that is only spaces is sent as an empty
				// string.
				String username = mName.getText().toString().trim();
				String password = mPassword.getText().toString().trim();
				// setPackage limits delivery to this app's own receivers; the receiving side reads
				// ActionType and the two credential extras.
				Intent intent = new Intent("mfcocUIAction");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("ActionType", 5);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				MyLog.d(TAG, "username="+mName+" password="+mPassword);
				mContext.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		MyLog.d(TAG, "onDestroy()!");
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Clearing mReceiver after unregistering makes a second call do nothing.
	 */
	private void unregisterReceivers() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void registerReceivers() {
		// The receiver is created only once; the filter joins the two actions, so the same
		// receiver handles both the failure case and the login result.
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_GET_POST_LOGIN);
		}
		IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
		filter.addAction("mfcocActionPostLogin");
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Uses this activity as the context for the toast.
	 */
	public void showToast(String msg) {
		BitmapUtil.showToast(mContext, msg);
	}

}
