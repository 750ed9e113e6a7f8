package com.selritra.coc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started only by MainActivity.initFloatService; it does nothing else.
 */
public class FloatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only ever started.
		return null;
	}
}
