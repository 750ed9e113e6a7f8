/*
 * Reloads MainActivity's forum list fragment when the list-loaded action arrives, hiding its
 * loading tip first.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.fragment.BBS_Fragment;

public class BBSListReceiver extends ActionReceiver {
	
	private static final String TAG = "BBSListReceiver";
	private BBS_Fragment bbsFragment = null;
	private MainActivity mainActivity = null;
	
	/**
	 * 多功能触发器
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		mainActivity = (MainActivity)context;
		// The fragment is looked up by tag "bbs" on every broadcast, so it must have been added
		// with that tag; otherwise this returns null.
		bbsFragment = (BBS_Fragment) mainActivity.getSupportFragmentManager()
				.findFragmentByTag("bbs");
		String action = intent.getAction();		
		if (action.equals(ActionType.ACTION_GET_BBSLIST)){
			bbsFragment.removetip();
			bbsFragment.updateBBSlist();
		}
	}
}
