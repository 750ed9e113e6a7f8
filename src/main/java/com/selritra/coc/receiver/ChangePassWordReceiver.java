/*
 * Shows result toasts on SelfMessageActivity for three profile requests: password change, avatar
 * upload and user info update. Each branch reads the same "code" and "msg" extras, treats code 1
 * as success with its own fixed string, and otherwise shows the returned message. ReceiverFactory
 * builds this class for both the password and the image type codes.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.SelfMessageActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

public class ChangePassWordReceiver extends ActionReceiver {
	
	private static final String TAG = "ChangePassWordReceiver";
	
	// 创建Activity对象
	private SelfMessageActivity selfmessageActivity;

	// 定义网络返回的返回值
	private int code;
	// 定义网络返回的信息
	private String msg;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		selfmessageActivity = (SelfMessageActivity)context;
		String action = intent.getAction();
		//如果action为密码修改，则弹出请求修改成功消息
		if (action.equals(ActionType.ACTION_POST_CHANGE_PASSWORD)){
			// The default of 1 means an intent with no "code" extra is reported as success.
			code = intent.getIntExtra("code", 1);
			msg = intent.getStringExtra("msg");
			
			MyLog.d(TAG, "code=" + code + "  msg=" + msg);
			
			if(code == 1){
				BitmapUtil.showToast(selfmessageActivity, R.string.change_password_sucess);
			}
			else{
				// Any code other than 1, for example 0 or -1, shows msg unchanged.
				BitmapUtil.showToast(selfmessageActivity, msg);
			}
		}
		//如果action为头像修改，则弹出请求头像修改成功消息
		else if (action.equals(ActionType.ACTION_POST_IMAGE)){
			code = intent.getIntExtra("code", 1);
			msg = intent.getStringExtra("msg");
			
			MyLog.d(TAG, "code=" + code + "  msg=" + msg);
			
			if(code == 1){
				BitmapUtil.showToast(selfmessageActivity, R.string.post_portrait_sucess);
			}
			else{
				BitmapUtil.showToast(selfmessageActivity, msg);
			}
		}
		//如果action为信息修改，则弹出请求信息修改成功消息
		else if (action.equals(ActionType.ACTION_USERINFO_UPLOAD)){
			code = intent.getIntExtra("code", 1);
			msg = intent.getStringExtra("msg");
			
			MyLog.d(TAG, "code=" + code + "  msg=" + msg);
			
			if(code == 1){
				BitmapUtil.showToast(selfmessageActivity, R.string.userinfo_sucess);
			}
			else{
				BitmapUtil.showToast(selfmessageActivity, msg);
			}
		}
	}
}
