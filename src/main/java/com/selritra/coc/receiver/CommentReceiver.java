/*
 * Routes comment broadcasts to CommentActivity. The post action refills its data, the get action
 * refreshes the fetched list, and any other action does nothing.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.activity.CommentActivity;
import com.selritra.coc.log.MyLog;

public class CommentReceiver extends ActionReceiver {
	
	private static final String TAG = "CommentReceiver";
	
	// 创建Activity对象
	private CommentActivity commentActivity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 初始化作为参数传进的Activity对象
		commentActivity = (CommentActivity)context;
		
		// String类型变量action的来历，是方法最后被触发的action
		String action = intent.getAction();
		
		if (action.equals(ActionType.ACTION_POST_REFRESH)){
			commentActivity.fillData();
			MyLog.d(TAG, "ACTION_POST_REFRESH");
		}
		
		else if (action.equals(ActionType.ACTION_GET_REFRESH)){
			commentActivity.refreshGetList();
			MyLog.d(TAG, "ACTION_GET_REFRESH");
		}
	}
}
