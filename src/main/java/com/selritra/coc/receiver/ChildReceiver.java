/*
 * Drives AllStrategyActivity's list. On the child refresh action it either builds the list for the
 * received type or, if the request failed, closes the screen and shows an error toast.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.AllStrategyActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

/**
 * 子级功能的广播监听器
 * 
 */
public class ChildReceiver extends ActionReceiver {

	private static final String TAG = "CHildReceiver";
	private AllStrategyActivity allStrategyActivity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		allStrategyActivity = (AllStrategyActivity) context;
		String action = intent.getAction();
		// Defaults to true, so a missing "target_http_fail_suc" extra counts as success; only an
		// explicit false closes the screen.
		Boolean httpFailSuc = intent.getBooleanExtra("target_http_fail_suc", true);
		// "type" defaults to 1 and is passed to setUpList unchanged.
		int type = intent.getIntExtra("type", 1);
		if (action.equals(ActionType.ACTION_CHILD_REFRESH)) {
			MyLog.d(TAG, "refresh  child");
			if (!httpFailSuc) {
				allStrategyActivity.finish();
				BitmapUtil.showToast(allStrategyActivity, R.string.getdata_fail);
			} else {
				allStrategyActivity.setUpList(type);
			}
		}
	}
}
