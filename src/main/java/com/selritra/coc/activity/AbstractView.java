package com.selritra.coc.activity;

import android.app.Activity;
import android.content.IntentFilter;

import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ReceiverFactory;

/**
 * Base of the app's plain screens.
 */
public abstract class AbstractView extends Activity {
	private ActionReceiver mActionReceiver = null;

	/**
	 * Registers the receiver that ReceiverFactory makes for type, for the network-fail action and
	 * the given actions; onDestroy unregisters it.
	 */
	protected void registerReceivers(int type, String... actions) {
		mActionReceiver = ReceiverFactory.create(type);
		// Every screen also hears the network-fail action, whatever actions it names.
		IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
		for (String action : actions) {
			filter.addAction(action);
		}
		registerReceiver(mActionReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Null when registerReceivers was never called. Unregistering a receiver that is not
		// registered throws, so the check and the reset keep this to one unregister.
		if (mActionReceiver != null) {
			unregisterReceiver(mActionReceiver);
			mActionReceiver = null;
		}
		super.onDestroy();
	}
}
