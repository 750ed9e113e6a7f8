/*
 * Updates a post's content screen from broadcasts. A content-loaded action refreshes the page and
 * hides its loading tip. A reply result either shows a success toast and triggers the activity's
 * follow-up calls, or shows the server's text. The picture action asks the activity to re-send its
 * reply image.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.PostsContentActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

public class BBSItemContentReceiver extends ActionReceiver {
	
	private static final String TAG = "BBSItemContentReceiver";
	private PostsContentActivity postsContentActivity = null;
	
	/**
	 * 多功能触发器
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiving context must be a PostsContentActivity; any other context throws
		// ClassCastException here.
		postsContentActivity = (PostsContentActivity)context;
		String action = intent.getAction();
		if (action.equals(ActionType.ACTION_GET_BBSITEM_CONTENT)){
			postsContentActivity.refresh();
			postsContentActivity.removetip();
		}
		else if (action.equals(ActionType.ACTION_REPLY_BBS)){
			String msg = intent.getStringExtra("messageval");
			String msgstr = intent.getStringExtra("messagestr");
			MyLog.d(TAG, "msg=" + msg + " msgstr=" + msgstr);
			// The sender must supply "messageval": without it getStringExtra returns null and
			// equals throws. Only "post_reply_succeed" counts as success.
			if (msg.equals("post_reply_succeed")){
				BitmapUtil.showToast(postsContentActivity, R.string.reply_sucess);
				postsContentActivity.replied();
				postsContentActivity.sendContentBroadcast();
			}
			else
				BitmapUtil.showToast(postsContentActivity, msgstr);
		}
		else if (action.equals(ActionType.ACTION_REPLY_BBS_PICTRUE)){
			postsContentActivity.reReplyImage();
		}
	}
}
