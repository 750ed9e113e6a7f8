/*
 * Matches the avatar upload action for SelfMessageActivity. A match only writes a log line;
 * nothing on screen changes.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.activity.SelfMessageActivity;
import com.selritra.coc.log.MyLog;

public class HeadSculptureReceiver extends ActionReceiver {
	
	private static final String TAG = "HeadSculptureReceiver";
	
	// 创建Activity对象
	private SelfMessageActivity selfMessageActivity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 初始化作为参数传进的Activity对象
		selfMessageActivity = (SelfMessageActivity)context;
		
		// String类型变量action的来历，是方法最后被触发的action
		String action = intent.getAction();
		
		// 如果action为头像上传
		if (action.equals(ActionType.ACTION_POST_IMAGE)){
			MyLog.d(TAG, "ACTION_POST_REFRESH");
		}
	}

}
