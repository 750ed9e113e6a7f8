/*
 * Updates MainActivity's home fragment when the home refresh action arrives. On success it redraws
 * the fragment; on a reported failure it closes the host activity with an error toast.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.fragment.Home_Fragment;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

/**
 * 首页更新的广播监听器
 * 
 */
public class HomeReceiver extends ActionReceiver {

	private static final String TAG = "HomeReceiver";
	private Home_Fragment homeFragment = null;
	private MainActivity mainActivity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mainActivity = (MainActivity) context;
		// The fragment is looked up by tag "home" on every broadcast, so it must have been added
		// under that tag; otherwise it is null.
		homeFragment = (Home_Fragment) mainActivity.getSupportFragmentManager()
				.findFragmentByTag("home");
		String action = intent.getAction();
		Boolean httpFailSuc = intent.getBooleanExtra("target_http_fail_suc", true);
		if (action.equals(ActionType.ACTION_HOME_REFRESH)) {
			MyLog.d(TAG, "refresh home");
			if (!httpFailSuc) {
				// The fragment's activity is the MainActivity this receiver runs on, so a failed
				// load closes the main screen itself.
				homeFragment.getActivity().finish();
				BitmapUtil.showToast(homeFragment.getActivity(), R.string.getdata_fail);
			} else {
				homeFragment.updateFast();
			}

		}
	}
}
