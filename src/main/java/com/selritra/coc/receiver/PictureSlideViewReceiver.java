/*
 * Fills PictureSlideView after its picture data loads. If the sender reports a failed request, the
 * view is closed with an error toast instead.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.PictureSlideView;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

public class PictureSlideViewReceiver extends ActionReceiver {
	private static final String TAG = "PictureSlideViewReceiver";
	// 创建Activity对象
	private PictureSlideView pictureSlideView;
	@Override
	public void onReceive(Context context, Intent intent) {
		// 初始化作为参数传进的Activity对象
		pictureSlideView = (PictureSlideView)context;
		// String类型变量action的来历，是方法最后被触发的action
		String action = intent.getAction();
		// Defaults to true, so only an explicit false extra closes the view.
		Boolean httpFailSuc = intent.getBooleanExtra("target_http_fail_suc", true);
		if (action.equals(ActionType.ACTION_GET_PICTURE_SLIDE_REFRESH)){
			if (!httpFailSuc) {
				pictureSlideView.finish();
				BitmapUtil.showToast(pictureSlideView, R.string.getdata_fail);
			} else{
				pictureSlideView.refreshGetList();
			}
			// Logged whether the load succeeded or failed.
			MyLog.d(TAG, "ACTION_GET_PICTURESLIDE");
		}
	}
	
}
