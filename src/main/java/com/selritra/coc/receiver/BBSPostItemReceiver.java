/*
 * Handles the result of creating a new forum thread in PostActivity. Success closes the screen and
 * shows a toast, any other result shows the server's text, and the picture action asks the
 * activity to re-post its image.
 */
package com.selritra.coc.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.coc.R;
import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.activity.PostActivity;
import com.selritra.coc.fragment.BBS_Fragment;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.BitmapUtil;

public class BBSPostItemReceiver extends ActionReceiver {
	
	private static final String TAG = "BBSPostItemReceiver";
	private BBS_Fragment bbsFragment = null;
	private MainActivity mainActivity = null;
	private PostActivity postActivity;
	/**
	 * 多功能触发器
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context must be a PostActivity; the bbsFragment and mainActivity fields are never
		// set here.
		postActivity = (PostActivity)context;
		String action = intent.getAction();		
		if (action.equals(ActionType.ACTION_POST_BBS_ITEM)){
			String msg = intent.getStringExtra("messageval");
			String msgstr = intent.getStringExtra("messagestr");
			
			MyLog.d(TAG, "action=" + action +"msg=" + msg);
			
			// Only the exact value "post_newthread_succeed" counts as success; any other value,
			// including an empty string, goes to the else branch.
			if(msg.equals("post_newthread_succeed")){
				// finish() only schedules the close, so the toast can still use the activity as
				// its context right after.
				postActivity.finish();
				BitmapUtil.showToast(postActivity, R.string.post_bbs_sucess);
			}
			else{
				BitmapUtil.showToast(postActivity, msgstr);
			}
		}
		else if(action.equals(ActionType.ACTION_POST_BBS_PICTRUE)){
			postActivity.rePostImage();
		}
	}
}
