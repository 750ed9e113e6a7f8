/*
 * Refreshes NoChildListActivity's image grid on the grid action, or closes the screen with an
 * error toast when the sender reports a failed request. ReceiverFactory builds it for the
 * REFRESH_PICTURE code.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.NoChildListActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

/**
 * 图片墙的刷新广播监听器
 * 
 */
public class GridReceiver extends ActionReceiver {

	private static final String TAG = "GridReceiver";
	private NoChildListActivity noChildListActivity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		noChildListActivity = (NoChildListActivity) context;
		String action = intent.getAction();
		// Defaults to true, so only an explicit false extra counts as a failure.
		Boolean httpFailSuc = intent.getBooleanExtra("target_http_fail_suc", true);
		if (action.equals(ActionType.ACTION_GRID_REFRESH)) {
			MyLog.d(TAG, "refresh  grid");
			if (!httpFailSuc) {
				noChildListActivity.finish();
				BitmapUtil.showToast(noChildListActivity, R.string.getdata_fail);
			} else {
				noChildListActivity.refreshGrid();
			}
		}
	}
}
