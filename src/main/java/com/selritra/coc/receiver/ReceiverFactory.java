/*
 * Turns an ActionType integer code into a new receiver instance, so each call returns a fresh
 * object. Codes are matched exactly by the switch, and several codes can map to the same class.
 */
package com.selritra.coc.receiver;

import com.selritra.coc.log.MyLog;

public class ReceiverFactory {

	private static final String TAG = "ReceiverFactory";

	/**
	 * Codes without a case, such as REFRESH_LIST, REFRESH_GRID or DOWNLOAD_BACKGROUND, log an
	 * error and return null. Callers must therefore check the result before registering it.
	 */
	public static ActionReceiver create(int type) {
		ActionReceiver receiver = null;
		switch (type) {
		case ActionType.REFRESH_HOME:
			receiver = new HomeReceiver();
			break;
		case ActionType.UI_ACTION:
			receiver = new UIActionReceiver();
			break;
		case ActionType.REFRESH_PICTURE:
			receiver = new GridReceiver();
			break;
		case ActionType.REFRESH_GET_POST:
			receiver = new CommentReceiver();
			break;
		case ActionType.REFRESH_GET_PICTURE_SLIDE:
			receiver = new PictureSlideViewReceiver();
			break;
		case ActionType.REFRESH_GET_POST_REGISTER:
			receiver = new RegisterReceiver();
			break;
		case ActionType.REFRESH_GET_POST_LOGIN:
			receiver = new LoginReceiver();
			break;
		case ActionType.REFRESH_GET_POST_CHANGE_PASSWORD:
			receiver = new ChangePassWordReceiver();
			break;
		// The avatar image code reuses ChangePassWordReceiver, which also handles
		// ACTION_POST_IMAGE.
		case ActionType.REFRESH_POST_IMAGE:
			receiver = new ChangePassWordReceiver();
			break;
		case ActionType.REFRESH_GET_BBSLIST:
			receiver = new BBSListReceiver();
			break;
		case ActionType.REFRESH_GET_BBSITEM_CONTENT:
			receiver = new BBSItemContentReceiver();
			break;
		case ActionType.REFRESH_GET_POST_BBS: 
			receiver = new BBSPostItemReceiver();
			break;
		case ActionType.REFRESH_CHILD:
			receiver = new ChildReceiver();
			break;
		default:
			MyLog.e(
					TAG,
					"ReceiverFactory - create(): unsolved action type!");
			break;
		}
		return receiver;
	}

}
