/*
 * Shows a registration form whose tv_login button sends the trimmed name, email, password and
 * confirmation in one "mfcocUIAction" broadcast carrying ActionType 4. The broadcast is restricted
 * to this app's package. The fields are not checked here before sending. A receiver registered in
 * onCreate listens for network failure and register results until onDestroy unregisters it.
 * registerSuc and showToast are public entry points that open LoginActivity and show a message.
 */
package com.selritra.coc.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.utils.BitmapUtil;

public class RegisterActivity extends AbstractView
{

	private static final String TAG = "RegisterActivity";

	/**
	 * Set in onCreate and used by the click listeners and the receiver calls.
	 */
	private RegisterActivity mContext = null;
	private ActionReceiver mReceiver = null;
	private TextView mLogin;
	private TextView mCancel;
	private EditText mRgName;
	private EditText mRgEmail;
	private EditText mRgPassword;
	private EditText mRePassword;
	private String mName;
	private String mEmail;
	private String mPassword;
	private String mRPassword;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.register);
		mRgName = (EditText) findViewById(R.id.et_register_name);
		mRgEmail = (EditText) findViewById(R.id.et_register_email);
		mRgPassword = (EditText) findViewById(R.id.et_register_password);
		mRePassword = (EditText) findViewById(R.id.et_register_repassword);
		mLogin = (TextView) findViewById(R.id.tv_login);
		mCancel = (TextView) findViewById(R.id.tv_cancel);
		
		registerReceivers();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mLogin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Empty fields are sent as empty strings; there is no check that the two passwords
				// match.
				mName = mRgName.getText().toString().trim();
				mEmail = mRgEmail.getText().toString().trim();
				mPassword = mRgPassword.getText().toString().trim();
				mRPassword = mRePassword.getText().toString().trim();
				Intent intent = new Intent("mfcocUIAction");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("ActionType", 4);
				intent.putExtra("username", mName);
				intent.putExtra("password", mPassword);
				intent.putExtra("cpassword", mRPassword);
				intent.putExtra("email", mEmail);
				MyLog.d(TAG,"username=" + mName + " email=" + mEmail);
				mContext.sendBroadcast(intent);
			}

		});
		
		mCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel closes the screen without sending anything.
				mContext.finish();
			}

		});

	}

	@Override
	public void onDestroy()
	{
		MyLog.d(TAG, "onDestroy()!");
		unregisterReceivers();
		super.onDestroy();
	}

	private void unregisterReceivers()
	{
		// Clearing the field after unregistering means a repeated call does nothing.
		if (null != mReceiver)
		{
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void registerReceivers()
	{
		if (null == mReceiver)
		{
			// The receiver is created only once and then reused when it is registered again.
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_GET_POST_REGISTER);
		}

		IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
		filter.addAction("mfcocActionPostRegister");

		mContext.registerReceiver(mReceiver, filter);
	}

	public void registerSuc()
	{
		// Starts LoginActivity without finishing this screen, so registration stays on the back
		// stack.
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
	}
	
	public void showToast(String msg)
	{
		BitmapUtil.showToast(mContext, msg);
	}
}
