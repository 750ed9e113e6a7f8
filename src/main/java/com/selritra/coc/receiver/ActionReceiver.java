/*
 * Common base for the app's broadcast receivers, holding a service reference that starts as null.
 */
package com.selritra.coc.receiver;

import android.content.BroadcastReceiver;

import com.selritra.coc.service.SelritraService;

public abstract class ActionReceiver extends BroadcastReceiver {
	protected SelritraService mService = null;
}
