/*
 * Reacts to registration results in RegisterActivity. Code 1 closes the screen and shows a success
 * toast, code 0 shows the server's message, and other codes change nothing on screen.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.RegisterActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

public class RegisterReceiver extends ActionReceiver {
	
	private static final String TAG = "RegisterReceiver";
	
	// 创建Activity对象
	private RegisterActivity registerActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 初始化作为参数传进的Activity对象
		registerActivity = (RegisterActivity)context;
		
		// String类型变量action的来历，是方法最后被触发的action
		String action = intent.getAction();
		
		// code：返回的注册代码；msg：返回的注册信息
		int code = intent.getIntExtra("code", 1);
		String msg = intent.getStringExtra("msg");
		
		// 用log打印当前的网络链接情况
		MyLog.d(TAG, "code=" + code + "  msg=" + msg);
		
		// The extras are read and logged before the action check. A missing "code" defaults to 1,
		// which counts as success.
		if (action.equals(ActionType.ACTION_POST_REGISTER)){
			if(code ==1){
				registerActivity.finish();
				BitmapUtil.showToast(registerActivity, R.string.register_sucess);
			}
			else if(code == 0){
				// The failure text goes through the activity's own showToast rather than
				// BitmapUtil.
				registerActivity.showToast(msg);
			}
		}
	}
}
