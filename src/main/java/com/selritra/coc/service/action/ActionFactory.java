/*
 * Turns the outcome of a service action into a broadcast Intent that only the service's own
 * package receives. handleAction picks an action string by the numeric type. It copies chosen
 * values from the ContentValues into extras and sends the Intent through the service kept in a
 * static field. sendToApp reads that field, so handleAction must store it before any send. Any
 * failure inside the switch is caught and logged, so a failed action sends nothing and throws
 * nothing to the caller.
 */
package com.selritra.coc.service.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.selritra.coc.log.MyLog;
import com.selritra.coc.service.SelritraService;

/**
 * This class broadcasts the result of an action of the specified type.
 *
 */
public class ActionFactory {
	
	private static final String TAG = "ActionFactory";
	/**
	 * Replaced on every handleAction call and read only by sendToApp; null until the first call.
	 */
	private static SelritraService mService = null;
	
	/**
	 * setPackage limits the broadcast to receivers in this app's package, so other installed apps
	 * never get these results.
	 */
	private static void sendToApp(final Intent intent) {
		intent.setPackage(mService.getPackageName());
		mService.sendBroadcast(intent);
	}
	
	/**
	 * The type selects one of the fixed cases below; a type with no case only logs an error.
	 * Callers such as the service's HTTP code pass the service itself as the context.
	 */
	public static void handleAction(final ContentValues res,final int type, final Context ct) {
		 try
		 {
			 // The context must be a SelritraService; any other context throws ClassCastException,
			 // which is caught and only logged.
			 mService = (SelritraService)ct;
				switch(type)
				{
				case 4:
					Intent myIntent = new Intent("mfcocActionPostRegister");
					// getAsInteger returns an Integer, and here it is unboxed to int. If "code" is
					// absent or not numeric, the null unboxing throws NullPointerException, the
					// catch below logs it, and no broadcast goes out.
					int code = res.getAsInteger("code");
					String msg = res.getAsString("msg");
					myIntent.putExtra("code", code);
					myIntent.putExtra("msg", msg);
					MyLog.d(TAG, "msg="+msg);				
					sendToApp(myIntent);
					MyLog.d(TAG, "ACTION_POST_...");
					break;
				case 5:
					Intent myIntent1 = new Intent("mfcocActionPostLogin");
					int code1 = res.getAsInteger("code");
					String msg1 = res.getAsString("msg");
					myIntent1.putExtra("code", code1);
					myIntent1.putExtra("msg", msg1);
					MyLog.d(TAG, "msg="+msg1);				
					sendToApp(myIntent1);
					MyLog.d(TAG, "ACTION_POST_...");
					break;
				case 6:
					Intent myIntent_pc = new Intent("mfcocActionPostChangepassword");
					int code_pc = res.getAsInteger("code");
					String msg_pc = res.getAsString("msg");
					myIntent_pc.putExtra("code", code_pc);
					myIntent_pc.putExtra("msg", msg_pc);
					MyLog.d(TAG, "msg="+msg_pc);				
					sendToApp(myIntent_pc);
					MyLog.d(TAG, "ACTION_POST_...");
					break;
				case 7:
					Intent myIntent_u = new Intent("mfcocActionUserinfoupload");
					int code_u = res.getAsInteger("code");
					String msg_u = res.getAsString("msg");
					myIntent_u.putExtra("code", code_u);
					myIntent_u.putExtra("msg", msg_u);
					MyLog.d(TAG, "msg="+msg_u);				
					sendToApp(myIntent_u);
					MyLog.d(TAG, "ACTION_POST_...");
					break;
				// Cases 8, 9, 16, 17, 20, 23 and 24 send a bare action with no extras; the
				// ContentValues are not read for them.
				case 8:
					Intent myImgIntent = new Intent("mfcocActionPostImage");
					sendToApp(myImgIntent);
					MyLog.d(TAG, "TYPE_POST_IMAGE...");
					break;
				case 9:
					Intent myIntent_bbslist = new Intent("mfcocActionGetBbslist");
					sendToApp(myIntent_bbslist);
					MyLog.d(TAG, "ACTION_GET_BBSLIST");
					break;
				case 16:
					Intent myIntent_post_refresh = new Intent("mfcocActionPostRefresh");
					sendToApp(myIntent_post_refresh);
					MyLog.d(TAG, "ACTION_POST_...");
					break;
				case 17:
					Intent myIntent_refresh = new Intent("mfcocActionGetRefresh");
					sendToApp(myIntent_refresh);
					MyLog.d(TAG, "ACTION_GET_...");
					break;
				case 18:
					Intent myIntent_pictureslide = new Intent("mfcocActionGetPictureSlideRefresh");
					// The Boolean is passed as an object, which selects the Serializable overload
					// of putExtra. A missing "http_fail_suc" therefore becomes a null extra
					// instead of throwing.
					Boolean httpFailSuc1 = res.getAsBoolean("http_fail_suc");
					myIntent_pictureslide.putExtra("target_http_fail_suc", httpFailSuc1);
					sendToApp(myIntent_pictureslide);
					MyLog.d(TAG, "TYPE_GET_PICTURE_SLIDE");
					break;				
				case 13:
					Intent myIntent_home_refresh = new Intent("mfcocActionHomeRefresh");
					Boolean httpFailSuc = res.getAsBoolean("http_fail_suc");
					MyLog.d(TAG, "Boolean httpFailSuc="+httpFailSuc);
					myIntent_home_refresh.putExtra("target_http_fail_suc", httpFailSuc);
					sendToApp(myIntent_home_refresh);
					break;
				case 14:
					Intent myIntent_grid_refresh = new Intent("mfcocActionGridRefresh");
					Boolean httpFailSucgrid = res.getAsBoolean("http_fail_suc");
					myIntent_grid_refresh.putExtra("target_http_fail_suc", httpFailSucgrid);
					sendToApp(myIntent_grid_refresh);
					break;
				case 25:
					Intent myIntent_child_refresh = new Intent("mfcocActionChildrefresh");
					Boolean httpFailSucchild = res.getAsBoolean("http_fail_suc");
					// Unlike the flag above, "type" is unboxed to int, so a missing value aborts
					// this case before anything is sent.
					int cont_type = res.getAsInteger("type");
					myIntent_child_refresh.putExtra("target_http_fail_suc", httpFailSucchild);
					myIntent_child_refresh.putExtra("type", cont_type);
					sendToApp(myIntent_child_refresh);
					break;
				case 20:
					Intent myIntent_bbs_item = new Intent("mfcocActionGetBbsitemContent");
					sendToApp(myIntent_bbs_item);
					MyLog.d(TAG, "ACTION_GET_BBSITEM_CONTENT");
					break;
				case 21:
					Intent myIntent_general_bbs_item = new Intent("mfcocActionPostBbsitem");
					// Both message values are copied as strings under the same keys, so receivers
					// read "messageval" and "messagestr" unchanged.
					String msgpb = res.getAsString("messageval");
					String msgstrpb = res.getAsString("messagestr");
					myIntent_general_bbs_item.putExtra("messageval", msgpb);
					myIntent_general_bbs_item.putExtra("messagestr", msgstrpb);
					MyLog.d(TAG, "msg="+msgpb + " msgstr=" + msgstrpb);				
					sendToApp(myIntent_general_bbs_item);
					MyLog.d(TAG, "ACTION_POST_BBS_ITEM");
					break;
				case 23:
					Intent myIntent_general_bbspictrue = new Intent("mfcocActionPostbbspictrue");
					sendToApp(myIntent_general_bbspictrue);
					MyLog.d(TAG, "ACTION_POST_BBS_ITEM");
					break;
				case 22:
					Intent myIntent_general_reply_bbs_item = new Intent("mfcocActionReplybbs");
					String msgpbreply = res.getAsString("messageval");
					String msgstrpbreply = res.getAsString("messagestr");
					myIntent_general_reply_bbs_item.putExtra("messageval", msgpbreply);
					myIntent_general_reply_bbs_item.putExtra("messagestr", msgstrpbreply);
					MyLog.d(TAG, "msg="+msgpbreply + " msgstr=" + msgstrpbreply);				
					sendToApp(myIntent_general_reply_bbs_item);
					break;
				case 24:
					Intent myIntent_general_reply_bbspictrue = new Intent("mfcocActionReplybbspictrue");
					sendToApp(myIntent_general_reply_bbspictrue);
					MyLog.d(TAG, "ACTION_REPLY_BBS_ITEM");
					break;
				default:
					// Known types are 4 to 9, 13, 14, 16 to 18 and 20 to 25; any other number, for
					// example 10, ends here.
					MyLog.e(TAG, "ActionFactory - createAction(): unsolved type!"+type);
					break;
				}
			
		 }catch (Throwable t)
		 {
			 // Throwable is caught so that errors from a bad context cast, missing values or
			 // sending never reach the caller.
			 MyLog.e(TAG, "ActionFactory - createAction()",t);
		 }
	}

}
