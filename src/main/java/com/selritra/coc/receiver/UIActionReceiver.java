package com.selritra.coc.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selritra.coc.log.MyLog;
import com.selritra.coc.net.UploadConn;
import com.selritra.coc.service.SelritraService;

/**
 * Registered by SelritraService for "mfcocUIAction": each request of a screen is handed to an
 * UploadConn thread with the intent's extras.
 */
public class UIActionReceiver extends ActionReceiver {

	private static final String TAG = "UIActionReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// SelritraService registers this receiver, so the context is that service.
		mService = (SelritraService) context;
		ContentValues values = new ContentValues();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value != null) {
					// Every extra arrives as text, e.g. ActionType 16 becomes "16". Extras whose
					// value is null are left out.
					values.put(key, value.toString());
				}
			}
		}
		MyLog.d(TAG, "values=" + values);
		// The request runs on its own thread, because onReceive runs on the main thread.
		new UploadConn(mService, values, context).start();
	}
}
