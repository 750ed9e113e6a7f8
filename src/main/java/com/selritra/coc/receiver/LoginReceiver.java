/*
 * Reacts to login results in LoginActivity. Code 1 closes the screen and shows a success toast,
 * code 0 shows the server's message, and any other code changes nothing on screen.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.LoginActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

public class LoginReceiver extends ActionReceiver {
	
	private static final String TAG = "LoginReceiver";
	
	// 创建Activity对象
	private LoginActivity loginActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 初始化作为参数传进的Activity对象
		loginActivity = (LoginActivity)context;
		
		// String类型变量action的来历，是方法最后被触发的action
		String action = intent.getAction();
		
		// code：返回的登陆代码；msg：返回的登陆信息
		int code = intent.getIntExtra("code", 1);
		String msg = intent.getStringExtra("msg");
		
		// 用log打印当前的网络链接情况
		MyLog.d(TAG, "code=" + code + "  msg=" + msg);
		
		// The extras are read and logged for every action, but only the login action acts on them.
		// Because the default code is 1, a missing "code" extra counts as success.
		if (action.equals(ActionType.ACTION_POST_LOGIN)){
			if(code ==1){
				loginActivity.finish();
				BitmapUtil.showToast(loginActivity, R.string.login_sucess);
			}
			else if(code == 0){
				BitmapUtil.showToast(loginActivity, msg);
			}
		}
	}
}
