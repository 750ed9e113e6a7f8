/*
 * Constants that pair integer receiver types with broadcast action strings. ReceiverFactory
 * switches on the integers, and each receiver compares the strings in onReceive. Nearly every
 * action string is APP_NAME plus a suffix, so they share the mfcoc prefix.
 */
package com.selritra.coc.receiver;

public class ActionType {
	/**
	 * Prefix for the action strings below. Changing it changes all of them at once, and every
	 * sender that builds intents from these constants must match it.
	 */
	public static final String APP_NAME = "mfcoc";
	public static final String ACTION_UIACTION = APP_NAME + "UIAction";
	// 首页更新
	public static final int REFRESH_HOME = 97;
	public static final String ACTION_HOME_REFRESH = APP_NAME + "ActionHomeRefresh";
	// 预览页更新
	public static final int REFRESH_LIST = 98;
	public static final String ACTION_VIEW_REFRESH = APP_NAME + "ViewRefresh";
	// 图片墙更新
	public static final int REFRESH_GRID = 99;
	public static final String ACTION_GRID_REFRESH = APP_NAME + "ActionGridRefresh";
	// 多功能触发器
	public static final int UI_ACTION = 100;

	// 子列表更新
	public static final int REFRESH_CHILD = 111;
	public static final String ACTION_CHILD_REFRESH = APP_NAME
			+ "ActionChildrefresh";

	/**
	 * At 3, this code sits outside the 97–111 range the refresh codes use.
	 */
	public static final int DOWNLOAD_BACKGROUND = 3;
	/**
	 * Unlike the other strings, this one has no APP_NAME prefix.
	 */
	public static final String DOWNLOAD_AVATAR = "DownloadAvatar";
	public static final String ACTION_GRID_AVATAR_REFRESH = APP_NAME + "ActionDownloadBackgroundStatus";

	// 网络请求失败
	public static final String ACTION_NETWORK_FAIL = APP_NAME + "ActionNetworkFail";
	
	// 图片展示
	public static final int REFRESH_PICTURE = 101;
	public static final int REFRESH_GET_PICTURE_SLIDE = 103;
	public static final String ACTION_GET_PICTURE_SLIDE_REFRESH = APP_NAME + "ActionGetPictureSlideRefresh";
	
	// 评论
	public static final int REFRESH_GET_POST = 102;
	/**
	 * The comment screen uses one type code, REFRESH_GET_POST, for two actions: fetching and
	 * posting.
	 */
	public static final String ACTION_GET_REFRESH = APP_NAME + "ActionGetRefresh";
	public static final String ACTION_POST_REFRESH = APP_NAME + "ActionPostRefresh";
	
	// 注册
	public static final int REFRESH_GET_POST_REGISTER = 104;
	public static final String ACTION_POST_REGISTER = APP_NAME + "ActionPostRegister";	
	
	// 登陆
	public static final int REFRESH_GET_POST_LOGIN = 105;
	public static final String ACTION_POST_LOGIN = APP_NAME + "ActionPostLogin";
	
	// 修改密码
	public static final int REFRESH_GET_POST_CHANGE_PASSWORD = 106;
	public static final String ACTION_POST_CHANGE_PASSWORD = APP_NAME + "ActionPostChangepassword";
	
	// 头像修改
	public static final int REFRESH_POST_IMAGE = 107;
	public static final String ACTION_POST_IMAGE = APP_NAME + "ActionPostImage";

	// bbslist
	public static final int REFRESH_GET_BBSLIST = 108;
	public static final String ACTION_GET_BBSLIST = APP_NAME + "ActionGetBbslist";
	
	// bbsitemcontent
	public static final int REFRESH_GET_BBSITEM_CONTENT = 109;
	public static final String ACTION_GET_BBSITEM_CONTENT = APP_NAME + "ActionGetBbsitemContent";
	/**
	 * Reply results and reply-image actions share REFRESH_GET_BBSITEM_CONTENT and are handled by
	 * BBSItemContentReceiver.
	 */
	public static final String ACTION_REPLY_BBS = APP_NAME + "ActionReplybbs";
	public static final String ACTION_REPLY_BBS_PICTRUE = APP_NAME + "ActionReplybbspictrue";
	
	// bbspostitem
	public static final int REFRESH_GET_POST_BBS = 110;
	public static final String ACTION_POST_BBS_ITEM = APP_NAME + "ActionPostBbsitem";
	public static final String ACTION_POST_BBS_PICTRUE = APP_NAME + "ActionPostbbspictrue";
	
	// 信息修改
	public static final String ACTION_USERINFO_UPLOAD = APP_NAME + "ActionUserinfoupload";
	//首页listview缓存
	public static final String ACTION_GET_HOME_LIST = APP_NAME + "ActionGetHomeList";
}
