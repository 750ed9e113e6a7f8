/*
 * Performs one network request per call to run, against a content portal API, a user-account
 * service and a forum API, chosen by the integer ActionType in the ContentValues given at
 * construction. run copies the fields that action needs from those values and from the PrefName
 * shared preferences, then calls one helper. The helper builds a GET or POST, reads the body,
 * parses the JSON into the service's tables (SelritraService.mTabCollection) or into preferences,
 * and reports through ActionFactory.handleAction with the same action type. Preferences link the
 * requests: the home request stores bbs_id, login stores the cookie and upload credentials, and
 * forum list or detail requests store formhash, all of which later forum calls read back. Picture
 * uploads append to static lists shared by every instance, and the next forum post or reply sends
 * those lists and then empties them.
 */
package com.selritra.coc.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.Environment;

import com.selritra.coc.log.MyLog;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.service.action.ActionFactory;
import com.selritra.coc.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpConn, whose inherited mHttpclient and mProxy are touched only by the proxy overrides
 * and the direct-download helpers; the request helpers used by run each create their own
 * DefaultHttpClient per call.
 */
public class UploadConn extends HttpConn{
	private static final String TAG = "UploadConn";
	/**
	 * The service that opens the preferences and is passed to every ActionFactory.handleAction
	 * call, so each result is reported back through it.
	 */
	private SelritraService mService;
	/**
	 * The request description: its ActionType key selects the branch in run, and the other keys
	 * fill the per-action fields below. It is also forwarded unchanged as the result values when a
	 * comment post succeeds.
	 */
	private ContentValues mPostValue;
	private Context mContext;
	/**
	 * Assigned only at the start of run, so every helper that reads or writes preferences depends
	 * on run having reached that point first; calling a public helper directly on a new instance
	 * finds it null.
	 */
	private SharedPreferences mPrefs;
	
	private HttpResponse response = null;
	/**
	 * Response and entity of the latest GET helper or comment post; each request overwrites them,
	 * so they only carry state from the execute call to the body read within the same helper.
	 */
	private HttpResponse mHttpResponse = null;
	private HttpEntity mHttpEntity = null;
	private HttpEntity entity;
	private HttpGet httpget;
	
	/* 以下为参数传递id */
	private String catid,id;
	/**
	 * Forum id read from preferences at the start of run. It defaults to "0" until a home request
	 * (action 13) has stored one, and it is placed into every forum URL, so forum actions should
	 * follow a home request.
	 */
	private String bbs_id;
	
	/**
	 * actiontype holds this run's ActionType and is what the GET helpers pass to ActionFactory;
	 * style and type carry cont_style and cont_type for actions 14 and 25.
	 */
	private int actiontype,style,type;
	
	/**
	 * Values copied from mPostValue by run for the account actions 4 to 8; each is set only in the
	 * branch that needs it and keeps its default of null otherwise.
	 */
	private String mUsername;
	private String mPassword;
	private String cPassword;
	private String mEmail;
	private String mArea;
	private String mSign;
	private String mSex;
	private String oPassword;
	private String nPassword;
	private String nsPassword;
	private String mUid;
	private String mFileSrc;
	/**
	 * subject, summary and posttime are sent by the forum post (21) and reply (22); for a reply,
	 * summary holds the request's message key rather than a summary.
	 */
	private String subject;
	private String summary;
	private String posttime;
	/**
	 * Upload credentials read from the imghash and ucid preferences, which parseLogin stores; both
	 * are empty strings when no login has succeeded yet.
	 */
	private String mImageHash;
	private String mUcid;
	/**
	 * An rid of "0" marks a plain reply; any other value makes run also read pid and the three
	 * notice fields, which httpReplybbs then sends as quote parameters.
	 */
	private String  rid,pid;
	private String mNoticeauthor,mNoticeauthormsg,mNoticetrimstr;
	/**
	 * Static, so shared by every UploadConn: each thread picture upload (23) appends the server's
	 * message text here, and httpPostbbsitem appends it to the post body and resets it. Uploads
	 * must therefore finish before the post they belong to.
	 */
	private static String attachments ="" ;
	/**
	 * Reply counterpart of attachments, filled by reply picture uploads (24) and consumed and
	 * reset by httpReplybbs.
	 */
	private static String replyAttachs ="";
	/**
	 * post_param names returned by thread picture uploads; each is sent as an empty-valued form
	 * field with the next thread post and the list is then cleared.
	 */
	private static ArrayList<String> postList = new ArrayList<String>();
	/**
	 * post_param names from reply picture uploads, sent and cleared by the next reply only.
	 */
	private static ArrayList<String> replyList = new ArrayList<String>();
	
	
	/**
	 * Comment rows parsed from the last comment response; getCommentList replaces the list on each
	 * call.
	 */
	private List<ContentValues> contentValues;
	
	private String targetUrl;
	
	
	
	/**
	 * Only stores the arguments; no request is made and preferences are not opened until run is
	 * called.
	 */
	public UploadConn(SelritraService service, ContentValues postValue, Context context) {
		super(service);
		mService = service;
		mPostValue = postValue;
		mContext = context;
	}
	
	/**
	 * Performs exactly one action per call. A missing ActionType key makes the unboxing to int
	 * throw, which the Throwable catch logs, so that case produces no callback; any other
	 * exception that escapes a helper is likewise only logged.
	 */
	@Override
	public void run() {
		try {
			MyLog.d(TAG, "UploadConn - run()!");
			// Preferences are loaded before anything else because bbs_id and nearly every helper
			// read or write them.
			mPrefs = mService.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
			bbs_id = mPrefs.getString("bbs_id", "0");
			MyLog.d(TAG, "BBS_ID=" + bbs_id);
			
			
			String getUrl    = null; 
			actiontype = mPostValue.getAsInteger("ActionType");
			// catid goes into the portal and comment URLs; style is read from cont_style but only
			// action 14 uses it.
			catid = StringUtil.parseNull(mPostValue.getAsString("catid"));
			style = StringUtil.parseNull(mPostValue.getAsInteger("cont_style"));
			MyLog.d(TAG, "catid=" + catid );
			
			id = mPostValue.getAsString("id");
			MyLog.d(TAG, "id=" + id );
			// content is sent only by CommentPost (action 16); other actions read it and ignore
			// it.
			content = mPostValue.getAsString("content");

			MyLog.d(TAG, "content=" + content );

			
			// Each case fills the fields its helper reads and builds the URL; the helper then owns
			// the request, the parsing and the ActionFactory callback.
			switch (actiontype) {
			case 13:
				/* 获取页面信息 */ 
				getUrl = "http://www.gameportal.example/api.php?op=partition&device=android&package_name=com.selritra.coc";
				HttpGetHome(getUrl);
				break;
			case 14:
				/* 获取子页面信息*/ 
				getUrl = "http://www.gameportal.example/api.php?op=partition&catid="+catid;
				// catid doubles as the parent id stored with each sub-page row, so rows can later
				// be looked up by the category they came from.
				HttpGetWeb(getUrl,catid,style);
				break;
			case 25:
				/*获取子页面child数据 */
				getUrl = "http://www.gameportal.example/api.php?op=partition&catid="+catid;
				// cont_type is placed into the result values so the handler can tell which kind of
				// child list arrived.
				type = StringUtil.parseNull(mPostValue.getAsInteger("cont_type"));
				HttpGetChild(getUrl,catid,type);
				break;
			case 16:
				/* 发布评论 */ 
				getUrl = "http://www.gameportal.example/index.php?m=comment&c=index&a=post&commentid=content_"+catid+"-1&format=json";
				CommentPost(getUrl,actiontype);
				break;
			case 17:
				/* 获取评论 */ 
				getUrl = "http://www.gameportal.example/index.php?m=comment&c=index&a=ajax&commentid=content_"+catid+"-1&page=1&num=10";
				MyLog.d(TAG, "getUrl="+getUrl);
				CommentGet(getUrl);
				break;
			case 18:			/* 获取图集 */ 
				getUrl = "http://www.gameportal.example/index.php?m=content&c=index&a=show&catid="+catid+"&id="+id+"&format=json";       
				MyLog.d(TAG, "TYPE_GET_PICTURE_SLIDE_URL="+getUrl);
				GetPictureSlide(getUrl,id);
				break;
			case 4:
				/* 用户注册 */
				String registerPost = "https://u.gameportal.example/user/register";
				mUsername = StringUtil.parseNull(mPostValue.getAsString("username"));
				mPassword = StringUtil.parseNull(mPostValue.getAsString("password"));
				cPassword = StringUtil.parseNull(mPostValue.getAsString("cpassword"));
				mEmail = StringUtil.parseNull(mPostValue.getAsString("email"));
				MyLog.d(TAG, "username=" + mUsername + " email=" + mEmail);
				RegisterPost(registerPost,actiontype);
				break;
			case 5:
				/* 用户登录 */
				String loginPost = "https://u.gameportal.example/user/login";
				mUsername = StringUtil.parseNull(mPostValue.getAsString("username"));
				mPassword = StringUtil.parseNull(mPostValue.getAsString("password"));
				mEmail = StringUtil.parseNull(mPostValue.getAsString("email"));
				MyLog.d(TAG, "username=" + mUsername);
				LoginPost(loginPost,actiontype);
				break;
			case 6:
				/* 修改密码 */
				String passwordPost = "https://u.gameportal.example/api/change_password";
				// Unlike PostImage, the password and profile actions take uid from the request
				// values rather than from preferences.
				mUid = StringUtil.parseNull(mPostValue.getAsString("uid"));
				oPassword = StringUtil.parseNull(mPostValue.getAsString("opassword"));
				nPassword = StringUtil.parseNull(mPostValue.getAsString("npassword"));
				nsPassword = StringUtil.parseNull(mPostValue.getAsString("nspassword"));
				MyLog.d(TAG, "uid="+mUid);
				changePasswordPost(passwordPost,actiontype);
				break;
			case 7:
				/* 修改用户信息 */
				String userInfoPost = "https://u.gameportal.example/api/update_userinfo";
				mUid = StringUtil.parseNull(mPostValue.getAsString("uid"));
				mArea = StringUtil.parseNull(mPostValue.getAsString("address"));
				mSex = StringUtil.parseNull(mPostValue.getAsString("sex"));
				mSign = StringUtil.parseNull(mPostValue.getAsString("sign"));
				MyLog.d(TAG, "uid="+mUid + "area=" + mArea + "sex=" + mSex + " sign=" + mSign);
				updateUserinfoPost(userInfoPost,actiontype);
				break;
			case 8:
				/* 上传头像 */
				String imagePost = "https://u.gameportal.example/api/upload_avatar";
				mFileSrc = StringUtil.parseNull(mPostValue.getAsString("file_src"));
				MyLog.d(TAG, "mFileSrc="+mFileSrc);
				PostImage(imagePost,actiontype);
				break;
			case  	9:
				/* 论坛帖子列表 */
				String bbs_url = "https://bbs.gameportal.example/api/mobile/index.php?module=forumdisplay&fid="+bbs_id+"&app=1&page=1&ppp=200";

				
				// The list URL needs bbs_id from a prior home request; with the default "0" the
				// forum id sent is 0.
				httpGetbbs(bbs_url);
				break;
			case 10:
				/* 微博绑定：只记录uid */
				String weiboUid = StringUtil.parseNull(mPostValue.getAsString("uid"));
				String weiboUrl = "http://u.gameportal.example/user/weibo?type=app?uid="+weiboUid;
				MyLog.d(TAG, "uid="+weiboUid);
				break;
			case 11:
				/* QQ绑定：只记录uid */
				String qqUid = StringUtil.parseNull(mPostValue.getAsString("uid"));
				String qqUrl = "http://gc.test.gameportal.example/usercenter/user/qq?type=app?uid="+qqUid;
				MyLog.d(TAG, "uid="+qqUid);
				break;
			case 20:
				/* 论坛帖子详情 */
				String bbs_tid = StringUtil.parseNull(mPostValue.getAsString("tid"));
				String bbs_item_url = "https://bbs.gameportal.example/api/mobile/index.php?module=viewthread&fid="+bbs_id+"&app=1&ppp=200&tid="+bbs_tid+"&page=1";
				httpGetbbsitem(bbs_item_url,actiontype);
				break;
			
			case  	21:
				/* 论坛发帖 */
				subject = StringUtil.parseNull(mPostValue.getAsString("subject"));
				summary= StringUtil.parseNull(mPostValue.getAsString("summary"));
				posttime= StringUtil.parseNull(mPostValue.getAsString("posttime"));
				String bbs_post_url = "https://bbs.gameportal.example/api/mobile/index.php?module=newthread&fid="+bbs_id+"&topicsubmit=yes&typeid=133";
				httpPostbbsitem(bbs_post_url,actiontype);
				break;
				
			case  	22:
				/* 论坛回复 */
				summary= StringUtil.parseNull(mPostValue.getAsString("message"));
				posttime= StringUtil.parseNull(mPostValue.getAsString("posttime"));	
				// rid is turned into a string so the "0" test below and the one in httpReplybbs
				// can use equals; only a non-"0" value causes the quoted post's pid and notice
				// fields to be read.
				rid = String.valueOf(StringUtil.parseNull(mPostValue.getAsInteger("rid")));
				String tid = StringUtil.parseNull(mPostValue.getAsString("tid"));

				if(!rid.equals("0")){
					mNoticeauthormsg= StringUtil.parseNull(mPostValue.getAsString("noticeauthormsg"));
					pid= StringUtil.parseNull(mPostValue.getAsString("pid"));
					mNoticeauthor= StringUtil.parseNull(mPostValue.getAsString("noticeauthor"));
					mNoticetrimstr= StringUtil.parseNull(mPostValue.getAsString("noticetrimstr"));

				}
			
				String bbs_reply_url = "https://bbs.gameportal.example/api/mobile/index.php?module=sendreply&fid="+bbs_id+"&replysubmit=1&app=1&tid="+tid;
				MyLog.d(TAG, " pid="+pid+" tid="+tid+ " rid="+rid+" summary="+summary);
				httpReplybbs(bbs_reply_url,actiontype);
				
				break;
				
			case 23:
				/* 发帖上传图片 */
				mImageHash = mPrefs.getString("imghash", "");
				mUcid = mPrefs.getString("ucid", "");
				MyLog.d(TAG, "hash="+mImageHash + "ucid="+mUcid);
				String uploadImage = "https://bbs.gameportal.example/api/mobile/index.php?module=forumupload&fid="+bbs_id+"&app=1&hash="+mImageHash+"&uid="+mUcid;
				mFileSrc = StringUtil.parseNull(mPostValue.getAsString("file_src"));
				MyLog.d(TAG, "mFileSrc="+mFileSrc);
				postBBSPictrue(uploadImage,actiontype);
				break;
			case 24:
				/* 回复上传图片 */
				mImageHash = mPrefs.getString("imghash", "");
				mUcid = mPrefs.getString("ucid", "");
				MyLog.d(TAG, "hash="+mImageHash + "ucid="+mUcid);
				String replyImage = "https://bbs.gameportal.example/api/mobile/index.php?module=forumupload&fid="+bbs_id+"&app=1&hash="+mImageHash+"&uid="+mUcid;
				mFileSrc = StringUtil.parseNull(mPostValue.getAsString("file_src"));
				MyLog.d(TAG, "mFileSrc="+mFileSrc);
				replyBBSPictrue(replyImage,actiontype);
				break;
			
			// Unknown action types are logged and get no callback.
			default:
				MyLog.e(TAG, "UploadConn- run() unsolved type " + actiontype);
				break;
			}
		} catch (Throwable e) {
			MyLog.e(TAG, "run(): ", e);
		}
		MyLog.d(TAG, "UploadConn is closed");
	}
	
	/**
	 *获取图集（轮播）页面信息
	 */
	private void GetPictureSlide(String url, String id) {
		// Fetches a gallery page. No status check is made, so any reply body is read; lines are
		// joined without separators, which the JSON parser tolerates because whitespace between
		// tokens is optional.
		HttpGet httpget = new HttpGet(url);
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		ContentValues res = new ContentValues();
		try
		{	
			mHttpResponse = hct.execute(httpget);
			mHttpEntity = mHttpResponse.getEntity();
			itstream = mHttpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line;
			while ((line = bufferedReader.readLine()) != null)
				jsonResult += line;
			MyLog.d(TAG, "GetPictureSlideJSON=" + jsonResult);
			
			// http_fail_suc is set to true before parsing; parsePictureSlide sets it back to false
			// if the JSON cannot be read.
			res.put("http_fail_suc", true);
			res.put("JsonStringResult", jsonResult);
			parsePictureSlide(res,id);
			
		}catch(Throwable e)
		{
			res.put("http_fail_suc", false);
			e.printStackTrace();
		}finally{
			// The callback runs in finally, so the handler is notified on success, network failure
			// and parse failure alike, with http_fail_suc telling them apart.
			ActionFactory.handleAction(res, actiontype, mService);
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * Reads catid and title once from the top object and writes one picture row per entry of the
	 * pics array, each tagged with the gallery id passed in. A missing catid, title or pics key
	 * throws and sets http_fail_suc to false; rows already inserted before the failure stay in the
	 * table.
	 */
	private void parsePictureSlide(ContentValues res,String id){
		JSONObject jsonobj;
		JSONObject json;
		String jsonStr = res.getAsString("JsonStringResult");
		try {
			json = new JSONObject(jsonStr);
			final String catid =json.getString("catid");
			final String title =json.getString("title");
			JSONArray jsona = json.getJSONArray("pics");
			for (int i = 0; i < jsona.length(); i++) {
				jsonobj = jsona.getJSONObject(i);
				
				getPictureSlideList(jsonobj, catid, title, id);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			res.put("http_fail_suc", false);
		}
	}
	
	
	/**
	 * Copies one picture's url and alt, plus the shared gallery fields, into pictureSlideTable; a
	 * failure on one picture is printed and the loop carries on with the next.
	 */
	private void getPictureSlideList(JSONObject jsonObj,String catid,String title,String id){
		try{
			final String url =StringUtil.getJsonString(jsonObj, "url");
			final String alt =StringUtil.getJsonString(jsonObj, "alt");
			
			ContentValues cv = new ContentValues();

			cv.put("catid", catid);
			cv.put("title", title);
			cv.put("url", url);
			cv.put("alt", alt);
			cv.put("id", id);

			SelritraService.mTabCollection.pictureSlideTable.insert(cv);
			cv.clear();
			
		}catch (Throwable  e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Get首页
	 */
	private void HttpGetHome(String url) {
		// Fetches the home layout. getHomeList catches its own errors, so http_fail_suc stays true
		// even when the body is not valid JSON; only a network or stream failure sets it to false.
		HttpGet httpget = new HttpGet(url);
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		ContentValues res = new ContentValues();
		try {
			mHttpResponse = hct.execute(httpget);
			mHttpEntity = mHttpResponse.getEntity();
			itstream = mHttpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line;
			while ((line = bufferedReader.readLine()) != null)
				jsonResult += line;
			MyLog.d(TAG, jsonResult);
			
			res.put("http_fail_suc", true);
			res.put("JsonStringResult", jsonResult);
			getHomeList(res);
			
		}catch(Throwable e)
		{
			res.put("http_fail_suc", false);
			e.printStackTrace();
		}finally{
			ActionFactory.handleAction(res, actiontype, mService);
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Set from the content key in run and read only by CommentPost.
	 */
	private String content;
	/**
	 * 发布评论
	 */
	public void CommentPost(String url,int type){
		try{
 			HttpPost httppost = new HttpPost(url);
			HttpClient hct = new DefaultHttpClient();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content",content));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			httppost.setEntity(entity);
			HttpResponse response = hct.execute(httppost);
			/*******************************************************************************************/
			//读取json格式数据
			mHttpEntity = response.getEntity();
			InputStream itstream = mHttpEntity.getContent();		
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line1;
			while ((line1 = bufferedReader.readLine()) != null)
			jsonResult += line1;
			bufferedReader.close();
			MyLog.d(TAG, jsonResult);
			if(response.getStatusLine().getStatusCode() == 200){
				MyLog.d(TAG, "jsonResult=" + jsonResult);
				ActionFactory.handleAction(mPostValue, type, mService);
			}
			/******************************************************************************************/
		}catch(Throwable e){
              e.printStackTrace();
 		}
		
	}
	
	/**
	 * 获取评论
	 */
	private void CommentGet(String url) {
		// Unlike the other GET helpers, this one sets no http_fail_suc and calls handleAction only
		// after the body was read, so a network failure leaves the handler without a callback.
		HttpGet httpget = new HttpGet(url);
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		try {
			mHttpResponse = hct.execute(httpget);
			mHttpEntity = mHttpResponse.getEntity();
			itstream = mHttpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line;
			while ((line = bufferedReader.readLine()) != null)
				jsonResult += line;
			MyLog.d(TAG, jsonResult);
			
			ContentValues res = new ContentValues();
			res.put("JsonStringResult", jsonResult);
			getCommentList(res);
			
			ActionFactory.handleAction(res, actiontype, mService);
			
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Expects a top-level object whose data array holds the comments; each entry goes to
	 * commentList. A missing data key stops here and is only logged, leaving contentValues empty.
	 */
	private void getCommentList(ContentValues res){
		JSONObject jsonobj;
		JSONObject json;
		String jsonStr = res.getAsString("JsonStringResult");
		contentValues = new ArrayList<ContentValues>();
		
		try {
			json = new JSONObject(jsonStr);
			
			JSONArray jsona = json.getJSONArray("data");

			for (int i = 0; i < jsona.length(); i++) {

				jsonobj = jsona.getJSONObject(i);
				
				
        		commentList(jsonobj);
			}
			
		} catch (Exception e) {
			MyLog.d(TAG, "getCommentList");
			e.printStackTrace();
		}
		
	}

	/**
	 * Copies fourteen fields of one comment into a row, adds the row to contentValues and inserts
	 * it into commentTable; a failing entry is logged and the caller's loop continues.
	 */
	private void commentList(JSONObject jsonObj){
		try{
			final String commentid =StringUtil.getJsonString(jsonObj, "commentid");
			final String siteid =StringUtil.getJsonString(jsonObj, "siteid");
			final String id =StringUtil.getJsonString(jsonObj, "id");
			final String userid =StringUtil.getJsonString(jsonObj, "userid");
			final String username =StringUtil.getJsonString(jsonObj, "username");
			final String creat_at =StringUtil.getJsonString(jsonObj, "creat_at");
			final String ip =StringUtil.getJsonString(jsonObj, "ip");
			final String status =StringUtil.getJsonString(jsonObj, "status");
			final String content =StringUtil.getJsonString(jsonObj, "content");
			final String direction =StringUtil.getJsonString(jsonObj, "direction");
			final String support =StringUtil.getJsonString(jsonObj, "support");
			final String reply =StringUtil.getJsonString(jsonObj, "reply");
			final String oppose =StringUtil.getJsonString(jsonObj, "oppose");
			final String format_time =StringUtil.getJsonString(jsonObj, "format_time");
			
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("userid", userid);
			cv.put("commentid", commentid);
			cv.put("siteid", siteid);
			cv.put("username", username);
			cv.put("creat_at", creat_at);
			cv.put("ip", ip);
			cv.put("status", status);
			cv.put("content", content);
			cv.put("direction", direction);
			cv.put("support", support);
			cv.put("reply", reply);
			cv.put("oppose", oppose);
			cv.put("format_time", format_time);

			contentValues.add(cv);
			SelritraService.mTabCollection.commentTable.insert(cv);
			cv.clear();
			
		}catch (Throwable e) {
			MyLog.d(TAG, "commentList");
			e.printStackTrace();
		}
	}
	
	/**
	 * Get子页面
	 */
	private void HttpGetWeb(String url,String parentId,int style) {
		// Loads a sub-page list for parentId; the body must be a bare JSON array, which getList
		// walks. As in HttpGetHome, parse errors are caught inside getList and leave http_fail_suc
		// true.
		HttpGet httpget = new HttpGet(url);
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		ContentValues res = new ContentValues();
		try {
			mHttpResponse = hct.execute(httpget);
			mHttpEntity = mHttpResponse.getEntity();
			itstream = mHttpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line;
			while ((line = bufferedReader.readLine()) != null)
				jsonResult += line;
			MyLog.d(TAG, "json= " + jsonResult);
			
			res.put("http_fail_suc", true);
			res.put("JsonStringResult", jsonResult);
			//解析json数据，获取json list
			getList(res,parentId,style);
			
		}catch(Throwable e)
		{
			res.put("http_fail_suc", false);
			e.printStackTrace();
		}finally{
			ActionFactory.handleAction(res, actiontype, mService);
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same flow as HttpGetWeb, but it keeps type in the result values and stores each entry
	 * through parParentid, so the rows carry the server's child, cont_type and cont_style.
	 */
	private void HttpGetChild(String url,String parentId,int type) {
		HttpGet httpget = new HttpGet(url);
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		ContentValues res = new ContentValues();
		try {
			mHttpResponse = hct.execute(httpget);
			mHttpEntity = mHttpResponse.getEntity();
			itstream = mHttpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line;
			while ((line = bufferedReader.readLine()) != null)
				jsonResult += line;
			MyLog.d(TAG, "json= " + jsonResult);
			
			res.put("http_fail_suc", true);
			res.put("JsonStringResult", jsonResult);
			res.put("type", type);
			getchildList(res,parentId);
			
		}catch(Throwable e)
		{
			res.put("http_fail_suc", false);
			e.printStackTrace();
		}finally{
			ActionFactory.handleAction(res, actiontype, mService);
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	private void HttpTest2(String url)
	{
		HttpPost httppost = new HttpPost(url);
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content","abc"));
		try  
		{
			//编码utf-8,否则中文乱码
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			mHttpResponse = hct.execute(httppost);
			/*******************************************************************************************/
			//读取json格式数据
			mHttpEntity = mHttpResponse.getEntity();
			itstream = mHttpEntity.getContent();		
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line2;
			while ((line2 = bufferedReader.readLine()) != null)
			jsonResult += line2;
			MyLog.d(TAG, "json= " + jsonResult);
			
			/*****************************************************************************************/
			ContentValues res = new ContentValues();
			res.put("JsonStringResult", jsonResult);
			getHomeList(res);
			ActionFactory.handleAction(res, actiontype, mService);
			
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Walks a childs array depth first: each node is stored through parDevice, and a node whose
	 * child field is the string "1" has its own childs array visited next. A JSONException stops
	 * the remaining siblings at that level only, since each recursive call has its own catch and
	 * the outer loop resumes.
	 */
	private void getChild(JSONArray jsonobj){
		try {
			for (int i = 0; i < jsonobj.length(); i++) {
				parDevice(jsonobj.getJSONObject(i));
				if(jsonobj.getJSONObject(i).getString("child").equals("1")){
					getChild(jsonobj.getJSONObject(i).getJSONArray("childs"));			
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Parses the home payload under data. bbs_id is committed first, so it survives even if a
	 * later part fails. All four arrays are then fetched before any row is written, so a missing
	 * key stores nothing but bbs_id. Categories are stored with parent 1000 plus their nested
	 * childs, positions go to the fast link table, header pictures to the head picture table, and
	 * the first four redirect buttons to indexed preference keys.
	 */
	private void getHomeList(ContentValues res){
		try {
		
			JSONObject json;
			
			String jsonStr = res.getAsString("JsonStringResult");
			json = new JSONObject(jsonStr);
			JSONObject data = json.getJSONObject("data");
			String bbs_id = data.getString("bbs_id");
			// commit writes synchronously, so the id is on disk before a later run reads it into
			// bbs_id.
			mPrefs.edit().putString("bbs_id", bbs_id).commit();
				
			JSONArray categories = data.getJSONArray("category");
			JSONArray positions = data.getJSONArray("position");
			JSONArray headerPics = data.getJSONArray("header_pic");
			
			MyLog.d(TAG, "head_pic="+headerPics);
			
			JSONArray redirectButtons = data.getJSONArray("redirect_button");
		
			
			
			for (int i = 0; i < categories.length(); i++) {
				par(categories.getJSONObject(i));
				
				// child "0" marks a leaf; "1" means the category carries a childs array to walk;
				// any other value is treated like "0".
				if(categories.getJSONObject(i).getString("child").equals("0")){	
				}else if (categories.getJSONObject(i).getString("child").equals("1")) {
					
					getChild(categories.getJSONObject(i).getJSONArray("childs"));			
				}				

			}

			
			for(int i = 0;i < positions.length();i++){
					parse(positions.getJSONObject(i));
			}
			
			for(int i = 0;i < headerPics.length();i++){
					parHeadPic(headerPics.getJSONObject(i));
			}
			
			// Only indexes 0 to 3 are saved; further buttons are read and then ignored. Each saved
			// button writes keys with its index as suffix, for example bprefname2 for the third
			// one.
			for(int i = 0;i < redirectButtons.length();i++ ){
				String name = StringUtil.getJsonString(redirectButtons.getJSONObject(i), "name");
				String image = StringUtil.getJsonString(redirectButtons.getJSONObject(i), "image");
				String redirect_type =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "redirect_type");
				String redirect = StringUtil.getJsonString(redirectButtons.getJSONObject(i), "redirect");
				
			
				
				if(i == 0){
					
					mPrefs.edit().putString("bprefname0", name).commit();
					mPrefs.edit().putString("bprefimage0", image).commit();
					mPrefs.edit().putString("bprefredirect_type0", redirect_type).commit();
					mPrefs.edit().putString("bprefrediret0", redirect).commit();
					// redirect_type "1" also records child, cont_type and cont_style for that
					// index; other types leave whatever values an earlier response stored under
					// those keys.
					if(redirect_type.equals("1")){	
						String child =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "child");
						String type =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "cont_type");
						String style =StringUtil.getJsonString(redirectButtons.getJSONObject(i),"cont_style");
						mPrefs.edit().putString("child0",child).commit();	
						mPrefs.edit().putString("cont_type0",type).commit();	
						mPrefs.edit().putString("cont_style0",style).commit();	
						MyLog.d(TAG,"name="+name+" image="+image+" redirect="+redirect+" redirect_type="+redirect_type+"type="+type+" child="+child+"  style="+style);
					}
				}else if(i == 1){
					
					mPrefs.edit().putString("bprefname1", name).commit();
					mPrefs.edit().putString("bprefimage1", image).commit();
					mPrefs.edit().putString("bprefredirect_type1", redirect_type).commit();
					mPrefs.edit().putString("bprefrediret1", redirect).commit();
					
					if(redirect_type.equals("1")){	
						String child =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "child");
						String type =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "cont_type");
						String style =StringUtil.getJsonString(redirectButtons.getJSONObject(i),"cont_style");
						mPrefs.edit().putString("child1",child).commit();	
						mPrefs.edit().putString("cont_type1",type).commit();	
						mPrefs.edit().putString("cont_style1",style).commit();	
						MyLog.d(TAG,"name="+name+" image="+image+" redirect="+redirect+" redirect_type="+redirect_type+"type="+type+" child="+child+"  style="+style);
					}
					
                }else if( i ==2){
                	mPrefs.edit().putString("bprefname2", name).commit();
					mPrefs.edit().putString("bprefimage2", image).commit();
					mPrefs.edit().putString("bprefredirect_type2", redirect_type).commit();
					mPrefs.edit().putString("bprefrediret2", redirect).commit();
					
					if(redirect_type.equals("1")){	
						String child =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "child");
						String type =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "cont_type");
						String style =StringUtil.getJsonString(redirectButtons.getJSONObject(i),"cont_style");
						mPrefs.edit().putString("child2",child).commit();			
						mPrefs.edit().putString("cont_type2",type).commit();	
						mPrefs.edit().putString("cont_style2",style).commit();
						MyLog.d(TAG,"name="+name+" image="+image+" redirect="+redirect+" redirect_type="+redirect_type+"type="+type+" child="+child+"  style="+style);
					}
					
				}else if(i == 3){
					mPrefs.edit().putString("bprefname3", name).commit();
					mPrefs.edit().putString("bprefimage3", image).commit();
					mPrefs.edit().putString("bprefredirect_type3", redirect_type).commit();
					mPrefs.edit().putString("bprefrediret3", redirect).commit();
					
					if(redirect_type.equals("1")){	
						String child =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "child");
						String type =StringUtil.getJsonString(redirectButtons.getJSONObject(i), "cont_type");
						String style =StringUtil.getJsonString(redirectButtons.getJSONObject(i),"cont_style");
						mPrefs.edit().putString("child3",child).commit();		
						mPrefs.edit().putString("cont_type3",type).commit();	
						mPrefs.edit().putString("cont_style3",style).commit();
						MyLog.d(TAG,"name="+name+" image="+image+" redirect="+redirect+" redirect_type="+redirect_type+"type="+type+" child="+child+"  style="+style);
					}
					
				}
				
			}
	
			
		} catch (Exception e) {
			MyLog.e(TAG, "UploadConn - run():" + e.toString(), e);
		}
	
		
	}
	
	/**
	 * Each array element becomes one strategyTable row under parentId with the given style.
	 * parCatid catches its own JSONException, so only an element that is not an object ends the
	 * loop early.
	 */
	private void getList(ContentValues res, String parentId, int style){
		try {
			JSONArray jsonobj;
			
			String jsonStr = res.getAsString("JsonStringResult");
			jsonobj = new JSONArray(jsonStr);
			
			for (int i = 0; i < jsonobj.length(); i++) {
				parCatid(jsonobj.getJSONObject(i),parentId,style);
			}
		}catch (Exception e) {
			MyLog.e(TAG, "UploadConn - run():" + e.toString(), e);
		}
	}
	
	/**
	 * Child-list counterpart of getList; each element is stored by parParentid under parentId.
	 */
	private void getchildList(ContentValues res, String parentId){
		try {
			JSONArray jsonobj;
			String jsonStr = res.getAsString("JsonStringResult");
			jsonobj = new JSONArray(jsonStr);
			
			for (int i = 0; i < jsonobj.length(); i++) {
				parParentid(jsonobj.getJSONObject(i),parentId);
			}
		}catch (Exception e) {
			MyLog.e(TAG, "UploadConn - run():" + e.toString(), e);
		}		
	}
	
	/**
	 * Executes the given request and returns the response body as a string
	 */
	private String executeHttpRequest(HttpUriRequest request)
	{
		int byteLen = 0;
		String resultStr = "";
		
		try {
			request.getParams().setParameter("http.socket.timeout", 20000).setParameter("http.connection.timeout", 20000);
			setProxy();
			response = mHttpclient.execute(request);
			byte[] bytes = new byte[1024];
			int numRead;
			int offset = 0;
			BufferedInputStream bufIn;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			HeaderIterator hit = response.headerIterator("Content-Length");
			if(hit.hasNext())
				byteLen = Integer.valueOf(hit.nextHeader().getValue());
			
			entity = response.getEntity();  
			// May contains all of the response message
			if(response.getStatusLine().getStatusCode() == 404)
			{
				entity.consumeContent();
				throw new Exception("UploadConn error with empty result!");
			}
			if(entity != null){
				bufIn = new BufferedInputStream(response.getEntity().getContent());
				while(offset < byteLen && (numRead = bufIn.read(bytes)) > 0){
					offset += numRead;
					bos.write(bytes, 0, numRead);
				}
				resultStr = new String(bos.toByteArray());
				MyLog.d(TAG, "Result string " + resultStr);
				bos.close();
			}
			entity.consumeContent();
		}catch (Exception e) {
			MyLog.e(TAG, "UploadConn - executeHttpGet()", e);
		}
		return resultStr;
	}
	
	private String downloadImage(String uri, String suffix) {
		httpget = generateHttpGet(uri, 20000, 20000);
		String storePath = null;
		
		try
		{  
			setProxy();    
            response = mHttpclient.execute(httpget);  
            int byteLen = 0;
            HeaderIterator hit = response.headerIterator("Content-Length");
            if (hit.hasNext())
                byteLen = Integer.valueOf(hit.nextHeader().getValue());

            entity = response.getEntity();
            if (entity != null)
            {
                // Store the downloaded image in Buffer
                ByteArrayOutputStream bout = new ByteArrayOutputStream();  
                byte[] bytes = new byte[1024];  
                int numRead;
                int offset = 0;
                BufferedInputStream bufIn = new BufferedInputStream(response.getEntity().getContent());

                while (offset < byteLen && (numRead = bufIn.read(bytes)) > 0)
                {
                    offset += numRead;

                    // Notify home page
                    Intent intent = new Intent("mfcocActionGridRefresh");
                	intent.putExtra("SmsBody", storePath);
                	intent.putExtra("SmsProgress", (long) offset);
                	intent.putExtra("ContentSize", (long) byteLen);
                	intent.putExtra("IsFinish", offset == byteLen);
                	mService.sendBroadcast(intent); 
                	
                	bout.write(bytes, 0, numRead);  
                }

                // Write file 
                String name = StringUtil.getByteArraySHA1String(bout.toByteArray()) + "." + suffix;
                File path = new File(Environment.getExternalStorageDirectory(), "mfcoc/mfcoc image");
                path.mkdirs();
                File imagefile = new File(path, name);
                FileOutputStream fOut = new FileOutputStream(imagefile);
                // Store in SD card
                fOut.write(bout.toByteArray());
                bout.close();
                bufIn.close();
                fOut.flush();
                fOut.close();

                storePath = imagefile.getAbsolutePath();
            }
            entity.consumeContent();
		}catch(Exception e)
		{			
			MyLog.e(TAG, "downloadImage()", e);
			e.printStackTrace();
			return null;
		}
		return storePath;
	}
	
	/**
	 * Always clears the inherited proxy field and the client's default proxy route, so requests
	 * through mHttpclient go direct.
	 */
	@Override
	public void setProxy() {
		mProxy = null;
		mHttpclient.getParams().removeParameter("http.route.default-proxy");
	}
	
	/**
	 * Does the same clearing, but only when the platform reports a default proxy host; otherwise
	 * the client is left as it is.
	 */
	@Override
	public void removeProxy() {
		if(Proxy.getDefaultHost() != null) {
			mProxy = null;
			mHttpclient.getParams().removeParameter("http.route.default-proxy");
		}
	}
	
	

	/**
	 * Stores one position entry in fastlinkTable. The stored catid joins catid and id with a dash,
	 * for example catid 5 and id 88 give 5-88; the label is shortname when it is non-empty,
	 * otherwise catname.
	 */
	private void parse(JSONObject jsonObj){
		try{
			final String id =StringUtil.getJsonString(jsonObj, "id");
			final String catid =StringUtil.getJsonString(jsonObj, "catid")+"-"+id;
			
			final String url =StringUtil.getJsonString(jsonObj, "url");
			final String title =StringUtil.getJsonString(jsonObj, "catname");
			final String thumb =StringUtil.getJsonString(jsonObj, "thumb");
			final String modelid =StringUtil.getJsonString(jsonObj, "modelid");
			final String shortname =StringUtil.getJsonString(jsonObj, "shortname");
			
			ContentValues cv = new ContentValues();
			cv.put("catid", catid);
			cv.put("url", url);
			if(shortname.length() <= 0){
				cv.put("catname", title);
			}else {
				cv.put("catname", shortname);
			}
			cv.put("thumb", thumb);
			cv.put("modelid", modelid);

			SelritraService.mTabCollection.fastlinkTable.insert(cv);
			MyLog.d(TAG,"catid="+catid+" and url="+url+" and thumb="+thumb+" and shortname="+shortname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sub-page row: same composite catid and label rule as parse, but the fallback label is title,
	 * the thumbnail goes into image, and parentId and style are recorded so rows can be grouped by
	 * category and layout.
	 */
	private void parCatid(JSONObject jsonObj, String parentId, int style){
		try{
			final String id =StringUtil.getJsonString(jsonObj, "id");
			final String catid =StringUtil.getJsonString(jsonObj, "catid")+"-"+id;
			
			final String url =StringUtil.getJsonString(jsonObj, "url");
			final String title =StringUtil.getJsonString(jsonObj, "title");
			final String shortname =StringUtil.getJsonString(jsonObj, "shortname");
			final String thumb =StringUtil.getJsonString(jsonObj, "thumb");
			
			ContentValues cv = new ContentValues();
			cv.put("catid", catid);
			cv.put("url", url);
			if(shortname.length() <= 0){
				cv.put("catname", title);
			}else {
				cv.put("catname", shortname);
			}
			cv.put("image", thumb);
			cv.put("parentid", parentId);
			cv.put("cont_style",style);

			SelritraService.mTabCollection.strategyTable.insert(cv);
			MyLog.d(TAG,"id="+id+" and url="+url+" and thumb="+thumb+" and shortname="+shortname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Child-list row: catid is stored as given, without the id suffix that parse and parCatid add,
	 * under the supplied parent.
	 */
	private void parParentid(JSONObject jsonObj,String parentId){
		
		try{
			final String catid =StringUtil.getJsonString(jsonObj, "catid");
			final String child =StringUtil.getJsonString(jsonObj, "child");
			final String catname =StringUtil.getJsonString(jsonObj, "catname");
			final String style = StringUtil.getJsonString(jsonObj, "cont_style");			
			final String type = StringUtil.getJsonString(jsonObj, "cont_type");
			
			ContentValues cv = new ContentValues();
			cv.put("catid", catid);
			cv.put("child", child);
			cv.put("parentid", parentId);
			cv.put("catname", catname);
			cv.put("cont_style", style);
			cv.put("cont_type", type);
			
			SelritraService.mTabCollection.strategyTable.insert(cv);
			
			MyLog.d(TAG,"catid="+catid+" and child="+child+" and catname="+catname+" and type="+type+" style="+style);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Top-level category row; the fixed parentid 1000 marks it as a root in strategyTable, and
	 * both style and cont_style are kept.
	 */
	private void par(JSONObject jsonObj){
		try {
			final String catid =StringUtil.getJsonString(jsonObj, "catid");
			final String child =StringUtil.getJsonString(jsonObj, "child");
			final String catname =StringUtil.getJsonString(jsonObj, "catname");
			final String style = StringUtil.getJsonString(jsonObj, "style");
			final String cont_type = StringUtil.getJsonString(jsonObj, "cont_type");
			final String cont_style = StringUtil.getJsonString(jsonObj, "cont_style");
			
			ContentValues cv = new ContentValues();

			cv.put("catid", catid);
			cv.put("parentid", "1000");
			cv.put("child", child);
			cv.put("catname", catname);
			cv.put("style", style);
			cv.put("cont_type", cont_type);
			cv.put("cont_style", cont_style);

			SelritraService.mTabCollection.strategyTable.insert(cv);
			MyLog.d(TAG,"cv="+cv);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * One header picture with its redirect type and target, written to headpicTable.
	 */
	private void parHeadPic(JSONObject jsonObj){
		try {
			
				final String name =StringUtil.getJsonString(jsonObj, "name");
				final String image =StringUtil.getJsonString(jsonObj, "image");
				final String redirect_type =StringUtil.getJsonString(jsonObj, "redirect_type");
				final String redirect =StringUtil.getJsonString(jsonObj, "redirect");
			
				
				ContentValues cv = new ContentValues();
	
				cv.put("name", name);
				cv.put("image", image);
				cv.put("redirect_type", redirect_type);
				cv.put("redirect", redirect);
				
				
				SelritraService.mTabCollection.headpicTable.insert(cv);
				MyLog.d(TAG,"cv="+cv);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Nested category row; unlike par it keeps the server's own parentid and the arrparentid and
	 * arrchildid fields instead of a fixed root.
	 */
	private void parDevice(JSONObject jsonObj){
		
		try {
			final String catid =StringUtil.getJsonString(jsonObj, "catid");
			final String parentid =StringUtil.getJsonString(jsonObj, "parentid");
			final String arrparentid =StringUtil.getJsonString(jsonObj, "arrparentid");
			final String child =StringUtil.getJsonString(jsonObj, "child");
			final String arrchildid =StringUtil.getJsonString(jsonObj, "arrchildid");
			final String catname =StringUtil.getJsonString(jsonObj, "catname");
			final String type = StringUtil.getJsonString(jsonObj, "type");
			final String modeid =StringUtil.getJsonString(jsonObj, "modeid");
			final String siteid =StringUtil.getJsonString(jsonObj, "siteid");
			final String module = StringUtil.getJsonString(jsonObj, "module");
			final String style =StringUtil.getJsonString(jsonObj, "style");
			final String image =StringUtil.getJsonString(jsonObj, "image");
			final String description =StringUtil.getJsonString(jsonObj, "description");
			final String cont_type =StringUtil.getJsonString(jsonObj, "cont_type");
			final String cont_style =StringUtil.getJsonString(jsonObj, "cont_style");
			final String url =StringUtil.getJsonString(jsonObj, "url");
			
			ContentValues cv = new ContentValues();

			cv.put("catid", catid);
			cv.put("parentid", parentid);
			cv.put("arrparentid", arrparentid);
			cv.put("child", child );
			cv.put("arrchildid", arrchildid );
			cv.put("catname", catname );
			cv.put("type", type );
			cv.put("modeid", modeid );
			cv.put("siteid", siteid );
			cv.put("module", module );
			cv.put("style", style );
			cv.put("image", image );
			cv.put("description", description );
			cv.put("cont_type", cont_type );
			cv.put("cont_style", cont_style );
			cv.put("url",url);
			SelritraService.mTabCollection.strategyTable.insert(cv);
			MyLog.d(TAG, "cv="+cv);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 上传头像
	 */
	public void PostImage(String url,int type){
		// Uploads the avatar at mFileSrc as the portrait part of a multipart form, with uid taken
		// from preferences, so it needs run to have loaded mPrefs and a prior login to have stored
		// uid.
		MyLog.d(TAG, "PostImage");
	
		try {
			String uid = mPrefs.getString("uid", "");
			MyLog.d(TAG, "uid="+uid);
			
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			File file = new File(mFileSrc);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			 
			entity.addPart("uid",new StringBody(uid, Charset.forName("UTF-8")));
			MyLog.d(TAG, "uid uid="+new StringBody(uid, Charset.forName("UTF-8")));
			entity.addPart("portrait", new FileBody(file));
			httpPost.setEntity(entity);
			
			HttpResponse response = httpClient.execute(httpPost);
			
			if(response.getStatusLine().getStatusCode() == 200){
				
				//是否上传成功
				MyLog.d(TAG, response.getEntity().toString());
				BufferedReader bufIn = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
				String line;
				String codeStr = "";
				String portrait ="";
				// Each line overwrites codeStr, so only the last line of the body is parsed as
				// JSON; this relies on the reply fitting on one line.
				while ((line = bufIn.readLine()) != null){
					codeStr = line;
					MyLog.d(TAG, "Line: "+ codeStr);
				}
				bufIn.close();
				
				JSONObject json = new JSONObject(codeStr);
				// code goes through Integer.parseInt, so a missing or non-numeric code throws and
				// no callback is sent.
				int code = Integer.parseInt(StringUtil.getJsonString(json, "code"));
				String msg = StringUtil.getJsonString(json, "msg");
				
				
				// code 1 means success; the new portrait URL from data is stored before the
				// handler is notified, so the handler can read it from preferences.
				if (code==1){
					JSONObject data = json.getJSONObject("data");
					portrait = StringUtil.getJsonString(data, "portrait");
					mPrefs.edit().putString("portrait", portrait).commit();
				}
				
				ContentValues res = new ContentValues();
				res.put("code", code);
				res.put("msg", msg);
				ActionFactory.handleAction(res, type, mService);
			}
		} catch (Throwable e) {

			e.printStackTrace();

		}
	
	}

	/**
	 * Returns the part headers from getBoundaryMessage followed directly by the file bytes; the
	 * header text is encoded with the platform default charset.
	 */
	byte[] getPostByte(String fileField, String fileName, String fileType, byte[] fileBytes) throws IOException{
		String boundaryMessage = getBoundaryMessage(fileField, fileName, fileType);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(boundaryMessage.getBytes());
		bos.write(fileBytes);
		byte[] postBytes = bos.toByteArray();
		bos.close();
		return postBytes;
	}
	
	/**
	 * Builds the Content-Disposition and Content-Type header lines of one form-data file part; the
	 * closing blank line ends the headers, so the file bytes must follow immediately.
	 */
	String getBoundaryMessage(String fileField, String fileName, String fileType){
		StringBuffer res = new StringBuffer();
		res.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(fileName).append("\"\r\n").append("Content-Type: ").append(fileType).append("\r\n\r\n");
		
		MyLog.d(TAG, res.toString());
		
		return res.toString();
	}

	/*
	 * 用户注册
	 * parameter: username,password,cpassword,email
	 */
	public void RegisterPost(String url,int type){	  
		// Sends username, password, cpassword and email plus type=app as a UTF-8 form, and on
		// status 200 reports the reply's code and msg. Nothing is stored locally; a non-200 status
		// is only logged and the handler gets no callback.
		try {
			MyLog.d(TAG, "post url=" + url);
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", mUsername));
			params.add(new BasicNameValuePair("password",mPassword));
			params.add(new BasicNameValuePair("cpassword",cPassword));
			params.add(new BasicNameValuePair("email", mEmail));
			params.add(new BasicNameValuePair("type", "app"));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"utf-8");

			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				 InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String line;
				while((line = bufferedReader.readLine())  != null){
					builder.append(line);
				}
				bufferedReader.close();
				MyLog.d(TAG, "post json=" + builder.toString());
				
				int code;
				String msg;
				JSONObject jsonRegister = new JSONObject(builder.toString());
				code = Integer.parseInt(StringUtil.getJsonString(jsonRegister, "code"));
				msg = StringUtil.getJsonString(jsonRegister, "msg");
				
				ContentValues res = new ContentValues();
				res.put("code", code);
				res.put("msg", msg);
				MyLog.d(TAG, " post json="+builder.toString());
				MyLog.d(TAG, " post json="+msg);

				ActionFactory.handleAction(res, type, mService);
			}
			else {
				MyLog.d(TAG, "post failed");
			}
		
			
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/*
	 * 用户登录
	 * parameter: username,password,
	 */
	public void LoginPost(String url,int type){
		// On status 200 with code 1, parseLogin saves the data object to preferences before
		// handleAction runs, so the handler already sees the session values. The email read in run
		// is not sent.
		try {
			MyLog.d(TAG, "post url=" + url);
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username",mUsername));
			params.add(new BasicNameValuePair("password",mPassword));
			params.add(new BasicNameValuePair("type", "app"));

			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"utf-8");
			
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				 InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String line;
				while((line = bufferedReader.readLine())  != null){
					builder.append(line);
				}
				bufferedReader.close();
				MyLog.d(TAG, " post json=" + builder.toString());
				
				int code;
				String message;
				JSONObject json = new JSONObject(builder.toString());
				code = Integer.parseInt(StringUtil.getJsonString(json, "code"));
				message = StringUtil.getJsonString(json, "msg");
				
				if (code==1){
					JSONObject data = json.getJSONObject("data");
					parseLogin(data);
				}
				
				ContentValues res = new ContentValues();
				res.put("code", code);
				res.put("msg", message);
				MyLog.d(TAG, " post message="+message);

				ActionFactory.handleAction(res, type, mService);
			}
			else {
				MyLog.d(TAG, "post failed");
			}
		
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves the session and profile fields later requests need: cookiepre, auth and saltkey for
	 * the forum cookie header, imghash and ucid for picture uploads, and uid for the avatar
	 * upload. Each key is committed on its own, so a JSONException part way leaves the earlier
	 * keys written.
	 */
	private void parseLogin(JSONObject jsonObj){
		try{
			String username = StringUtil.getJsonString(jsonObj, "username");
			String portrait = StringUtil.getJsonString(jsonObj, "portrait");
			String sex = StringUtil.getJsonString(jsonObj, "sex");
			String email = StringUtil.getJsonString(jsonObj,"email");
			String address = StringUtil.getJsonString(jsonObj, "address");
			String uid = StringUtil.getJsonString(jsonObj, "uid");
			String imghash = StringUtil.getJsonString(jsonObj, "imghash");
			String session_id = StringUtil.getJsonString(jsonObj, "session_id");
			
			String cookiepre = StringUtil.getJsonString(jsonObj, "cookiepre"); 
			String auth = StringUtil.getJsonString(jsonObj, "auth");
			String saltkey = StringUtil.getJsonString(jsonObj, "saltkey");
			Boolean weibo_state= StringUtil.getJsonBoolean(jsonObj, "weibo_state");
			Boolean qq_state= StringUtil.getJsonBoolean(jsonObj, "qq_state");
			String sign= StringUtil.getJsonString(jsonObj, "sign");
			String ucid = StringUtil.getJsonString(jsonObj, "ucid");
			
			mPrefs.edit().putString("username", username).commit();
			mPrefs.edit().putString("portrait", portrait).commit();
			mPrefs.edit().putString("sex", sex).commit();
			mPrefs.edit().putString("email", email).commit();
			mPrefs.edit().putString("address", address).commit();
			mPrefs.edit().putString("uid", uid).commit();
			mPrefs.edit().putString("imghash", imghash).commit();
			mPrefs.edit().putString("session_id", session_id).commit();
			mPrefs.edit().putString("cookiepre", cookiepre).commit();
			mPrefs.edit().putString("auth", auth).commit();
			mPrefs.edit().putString("saltkey", saltkey).commit();
			mPrefs.edit().putBoolean("weibo_state", weibo_state).commit();
			mPrefs.edit().putBoolean("qq_state", qq_state).commit();
			mPrefs.edit().putString("sign", sign).commit();
			mPrefs.edit().putString("ucid", ucid).commit();
		
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 修改用户信息
	 */
	private void updateUserinfoPost(String url,int type){
		// Posts uid, address, sex and sign. On status 200 the handler is notified first and only
		// then, for code 1, the returned values are written to preferences; a blank returned field
		// leaves the stored value unchanged.
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid",mUid));
			params.add(new BasicNameValuePair("address",mArea));
			params.add(new BasicNameValuePair("sex",mSex));
			params.add(new BasicNameValuePair("sign",mSign));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"utf-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				 InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String line;
				while((line = bufferedReader.readLine())  != null){
					builder.append(line);
				}
				bufferedReader.close();
				MyLog.d(TAG, " update user info post json=" + builder.toString());
				
				int code;
				String msg;
				JSONObject json = new JSONObject(builder.toString());
				code = Integer.parseInt(StringUtil.getJsonString(json, "code"));
				msg = StringUtil.getJsonString(json, "msg");
				
				ContentValues res = new ContentValues();
				res.put("code", code);
				res.put("msg", msg);
				
				ActionFactory.handleAction(res, type, mService);
				if (code==1){
					JSONObject data = json.getJSONObject("data");
					String area = StringUtil.getJsonString(data, "address");
					String sex = StringUtil.getJsonString(data, "sex");
					String sign = StringUtil.getJsonString(data, "sign");
					
					if(!StringUtil.isBlank(area)){
						mPrefs.edit().putString("address", area).commit();
					}
					if(!StringUtil.isBlank(sex)){
						mPrefs.edit().putString("sex", sex).commit();
					}
					if(!StringUtil.isBlank(sign)){
						mPrefs.edit().putString("sign", sign).commit();
					}
						
				
						

				}

			}
			else {
				MyLog.d(TAG, "post failed");
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 修改密码
	 */
	private void changePasswordPost(String url,int type){
		// Posts uid with the old password and the new one twice (npassword and nspassword); the
		// server judges them and its code and msg are passed on unchanged. No preference is
		// touched.
		try{
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid",mUid));
			params.add(new BasicNameValuePair("opassword",oPassword));
			params.add(new BasicNameValuePair("npassword",nPassword));
			params.add(new BasicNameValuePair("nspassword",nsPassword));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"utf-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				 InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String line;
				while((line = bufferedReader.readLine())  != null){
					builder.append(line);
				}
				bufferedReader.close();
				
				int code;
				String msg;
				JSONObject json = new JSONObject(builder.toString());
				code = Integer.parseInt(StringUtil.getJsonString(json, "code"));
				msg = StringUtil.getJsonString(json, "msg");
				
				ContentValues res = new ContentValues();
				res.put("code", code);
				res.put("msg", msg);
				MyLog.d(TAG, " password post json="+builder.toString());

				ActionFactory.handleAction(res, type, mService);
			}
			else
			{
				MyLog.d(TAG, "post failed");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	


	
	private void httpGetbbs(String url) {
		// Fetches the thread list of forum bbs_id. The login cookie header is added only when a
		// username is stored; with cookiepre ab_ it reads ab_auth=<auth>;ab_saltkey=<saltkey>.
		HttpGet http = new HttpGet(url);
		if(!StringUtil.isBlank(mPrefs.getString("username", "")))
		{
			String cook=mPrefs.getString("cookiepre", "");
			String auth=mPrefs.getString("auth", "");
			String saltkey=mPrefs.getString("saltkey", "");
			http.addHeader("cookie",cook+"auth="+auth+";"+cook+"saltkey="+saltkey);
			MyLog.d(TAG,"bbs list cookiepre="+cook);
		}
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		ContentValues res = new ContentValues();
		try{
			mHttpResponse = hct.execute(http);
			mHttpEntity= mHttpResponse.getEntity();
			MyLog.d(TAG, "mHttpEntity ="+mHttpEntity);
			itstream = mHttpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line;
			
			while ((line = bufferedReader.readLine()) != null){
				jsonResult += line;
			}

			MyLog.d(TAG, jsonResult);
			res.put("http_fail_suc", true);
			res.put("JsonStringResult", jsonResult);
			getBBSList(res);
		} catch (Exception e) {
			res.put("http_fail_suc", false);
			e.printStackTrace();
		} finally {
			// Callback in finally, as in the portal GETs, so the handler always hears back;
			// getBBSList catches its own errors, so http_fail_suc reports only network or stream
			// failures.
			ActionFactory.handleAction(res, actiontype, mService);
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	
	/**
	 * Empties bbsForumTable before parsing, so the table holds just this response's threads, or
	 * nothing if the body cannot be parsed. formhash is saved because the next post or reply must
	 * send it back.
	 */
	private void getBBSList(ContentValues res) {
		try{
			JSONObject jsonObj;
			JSONObject jsvariables;
			JSONArray jslist;
			SelritraService.mTabCollection.bbsForumTable.clear();
			String str = res.getAsString("JsonStringResult");
			jsonObj = new JSONObject(str);
			jsvariables = jsonObj.getJSONObject("Variables");
			String formhash = StringUtil.getJsonString(jsvariables, "formhash");
			mPrefs.edit().putString("formhash", formhash).commit();
			jslist = jsvariables.getJSONArray("forum_threadlist");
			
			for (int i = 0; i < jslist.length(); i++)
			{
	    		jsonObj = jslist.getJSONObject(i);
	    		parseBBSList(jsonObj);			
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * dbdateline is stored as an int; a thread whose value is not numeric throws
	 * NumberFormatException inside this method and is skipped while the loop continues.
	 */
	private void parseBBSList(JSONObject jsonObject) {
		try{
			
			final String tid = StringUtil.getJsonString(jsonObject, "tid");
			final String readperm = StringUtil.getJsonString(jsonObject, "readperm");
			final String author = StringUtil.getJsonString(jsonObject, "author");
			final String authorid = StringUtil.getJsonString(jsonObject, "authorid");
			final String subject = StringUtil.getJsonString(jsonObject, "subject");
			final String dateline = StringUtil.getJsonString(jsonObject, "dateline");
			final String lastpost = StringUtil.getJsonString(jsonObject, "lastpost");
			final String lastposter = StringUtil.getJsonString(jsonObject, "lastposter");
			final String views = StringUtil.getJsonString(jsonObject, "views");
			final String replies = StringUtil.getJsonString(jsonObject, "replies");
			final String attachment = StringUtil.getJsonString(jsonObject, "attachment");
			final int dbdateline = Integer.parseInt(StringUtil.getJsonString(jsonObject, "dbdateline"));
			final String dblastpost = StringUtil.getJsonString(jsonObject, "dblastpost");
			final String thumb = StringUtil.getJsonString(jsonObject, "thumb");
			final String summary = StringUtil.getJsonString(jsonObject, "summary");
			ContentValues res = new ContentValues();
			res.put("tid", tid);
			res.put("readperm", readperm);
			res.put("author", author);
			res.put("authorid", authorid);
			res.put("subject", subject);
			res.put("dateline", dateline);
			res.put("lastpost", lastpost);
			res.put("lastposter", lastposter);
			res.put("views", views);
			res.put("replies", replies);
			res.put("attachment", attachment);
			res.put("dbdateline", dbdateline);
			res.put("dblastpost", dblastpost);
			res.put("thumb", thumb);
			res.put("summary", summary);
			SelritraService.mTabCollection.bbsForumTable.insert(res);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches one thread's posts with the same optional cookie header and the same
	 * callback-in-finally flow as httpGetbbs.
	 */
	private void httpGetbbsitem(String url,int type) {
		HttpGet http = new HttpGet(url);
		if(!StringUtil.isBlank(mPrefs.getString("username", "")))
		{
			String cook=mPrefs.getString("cookiepre", "");
			String auth=mPrefs.getString("auth", "");
			String saltkey=mPrefs.getString("saltkey", "");
			http.addHeader("cookie",cook+"auth="+auth+";"+cook+"saltkey="+saltkey);
		}
		HttpClient hct = new DefaultHttpClient();
		InputStream itstream = null;
		ContentValues res = new ContentValues();
		try{
			mHttpResponse = hct.execute(http);
			mHttpEntity= mHttpResponse.getEntity();
			itstream = mHttpEntity.getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
			String jsonResult = "";
			String line;
			
			while ((line = bufferedReader.readLine()) != null){
				jsonResult += line;
			}

			MyLog.d(TAG, jsonResult);
			res.put("http_fail_suc", true);
			res.put("JsonStringResult", jsonResult);
			getBBSListItem(res);
		} catch (Exception e) {
			res.put("http_fail_suc", false);
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(res, actiontype, mService);
			if (itstream != null) {
				try {
					itstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	


	/**
	 * Unlike getBBSList, this does not clear bbsDetailTable first. It saves formhash, stores every
	 * post, and for a post that has an attachments object uses its imagelist text to choose which
	 * attachment entries to store.
	 */
	private void getBBSListItem(ContentValues res) {
		try{
			JSONObject jsonObj;
			JSONObject jsvariables;
			String str = res.getAsString("JsonStringResult");
			jsonObj = new JSONObject(str);
			jsvariables = jsonObj.getJSONObject("Variables");
			String formhash = StringUtil.getJsonString(jsvariables, "formhash");
			mPrefs.edit().putString("formhash", formhash).commit();
			JSONArray jspostlist = jsvariables.getJSONArray("postlist");
			for (int i = 0; i < jspostlist.length(); i++)
			{
				jsonObj = jspostlist.getJSONObject(i);
	    		parseBBSpostlist(jsonObj);
	    		if(jspostlist.getJSONObject(i).has("attachments")){
	    			String jsimage = StringUtil.getJsonString(jspostlist.getJSONObject(i), "imagelist");
	    			JSONObject js = jspostlist.getJSONObject(i).getJSONObject("attachments");
					MyLog.d("attachments", "attachments="+js);
					// imagelist is the text of a JSON string array such as ["a1","b2"]; StrList
					// turns it into keys, and each key's entry in attachments is read as a string
					// and parsed again into an object.
					String[] Strlist = StrList(jsimage);
					for(int j = 0;j < Strlist.length;j++){
						String attach = Strlist[j];
						MyLog.d("imagej",String.valueOf(j) + " "+ attach);
						String jsstr = StringUtil.getJsonString(js,attach);
						MyLog.d(TAG,StringUtil.getJsonString(js,attach));
						jsonObj = new JSONObject(jsstr);		
						parseAttachments(jsonObj);
					}  		
	    		}
	    		
	    		
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * rid and dbdateline must be numeric strings, otherwise Integer.parseInt throws and that post
	 * is skipped. dbdateline is put twice with the same value, so the row holds it once.
	 */
	private void parseBBSpostlist(JSONObject jsonObject) {
		try{
			
			final String pid = StringUtil.getJsonString(jsonObject, "pid");
			final String tid = StringUtil.getJsonString(jsonObject, "tid");
			final String first = StringUtil.getJsonString(jsonObject, "first");
			final String author = StringUtil.getJsonString(jsonObject, "author");
			final String authorid = StringUtil.getJsonString(jsonObject, "authorid");
			final String dateline = StringUtil.getJsonString(jsonObject, "dateline");
			final String message = StringUtil.getJsonString(jsonObject, "message");
			final String anonymous = StringUtil.getJsonString(jsonObject, "anonymous");
			final String attachment = StringUtil.getJsonString(jsonObject, "attachment");
			final String status = StringUtil.getJsonString(jsonObject, "status");
			final int rid = Integer.parseInt(StringUtil.getJsonString(jsonObject, "rid"));
			final String noticeauthormsg = StringUtil.getJsonString(jsonObject, "noticeauthormsg");
			final String noticeauthor = StringUtil.getJsonString(jsonObject, "noticeauthor");
			final String noticetrimstr = StringUtil.getJsonString(jsonObject, "noticetrimstr");
			final String replyauthor = StringUtil.getJsonString(jsonObject, "replyauthor");
			final String username = StringUtil.getJsonString(jsonObject, "username");
			final String adminid = StringUtil.getJsonString(jsonObject, "adminid");
			final String groupid = StringUtil.getJsonString(jsonObject, "groupid");
			final String memberstatus = StringUtil.getJsonString(jsonObject, "memberstatus");
			final String number = StringUtil.getJsonString(jsonObject, "number");
			final int dbdateline = Integer.parseInt(StringUtil.getJsonString(jsonObject, "dbdateline"));
			
			ContentValues res = new ContentValues();
			res.put("pid", pid);
			res.put("tid", tid);
			res.put("rid", rid);
			res.put("first", first);
			res.put("author", author);
			res.put("authorid", authorid);
			res.put("dateline", dateline);
			res.put("message", message);
			res.put("dbdateline", dbdateline);
			res.put("anonymous", anonymous);
			res.put("attachment", attachment);
			res.put("status", status);
			res.put("noticeauthormsg", noticeauthormsg);
			res.put("noticeauthor", noticeauthor);
			res.put("noticetrimstr", noticetrimstr);
			res.put("replyauthor", replyauthor);
			res.put("username", username);
			res.put("adminid", adminid);
			res.put("groupid", groupid);
			res.put("memberstatus", memberstatus);
			res.put("number", number);
			res.put("dbdateline", dbdateline);
			SelritraService.mTabCollection.bbsDetailTable.insert(res);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 论坛发表动弹
	 */
	private  void httpPostbbsitem(String url,int type){
	
		// Creates a thread in forum bbs_id with the typeid fixed in the URL built by run. The
		// message is summary followed by the accumulated picture text, and each stored post_param
		// becomes an empty-valued form field.
		try {
 			HttpPost httpPost = new HttpPost(url);
 			if(!StringUtil.isBlank(mPrefs.getString("username", "")))
 			{
 				String cook=mPrefs.getString("cookiepre", "");
 				String auth= mPrefs.getString("auth", "");
 				String saltkey=mPrefs.getString("saltkey", "");
 				httpPost.addHeader("cookie",cook+"auth="+auth+";"+cook+"saltkey="+saltkey);
 			}
			HttpClient httpClient = new DefaultHttpClient();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("subject",subject));
			params.add(new BasicNameValuePair("message",summary+attachments));
			params.add(new BasicNameValuePair("posttime",posttime));
			params.add(new BasicNameValuePair("usesig","1"));
			
			// formhash comes from the last forum list or detail fetch; with none stored an empty
			// value is sent.
			params.add(new BasicNameValuePair("formhash",mPrefs.getString("formhash","")));
			MyLog.d(TAG, "postList size="+postList.size());
			
			for(int i=0;i<postList.size();i++){
				params.add(new BasicNameValuePair(postList.get(i),""));
				MyLog.d(TAG, "postList="+postList.get(i));

			}
			// The pictures go with this post only.
			attachments = "";
			postList.clear();
			
			// The static lists were already emptied above, before execute, so a failed request
			// still drops the uploaded pictures from the next post.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			MyLog.d(TAG, response.toString());
			
			
			if(response.getStatusLine().getStatusCode() == 200){
				 InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String line;
				while((line = bufferedReader.readLine())  != null){
					builder.append(line);
				}
				MyLog.d(TAG, " bbs post json=" + builder.toString());
				
				String messageval;
				String messagestr;
				
				
				JSONObject json = new JSONObject(builder.toString());
				// The forum reply carries its result under Message; messageval and messagestr are
				// forwarded unchanged to the handler.
				JSONObject message = json.getJSONObject("Message");
			
				messageval = StringUtil.getJsonString(message, "messageval");
				messagestr = StringUtil.getJsonString(message, "messagestr");
				
				ContentValues res = new ContentValues();
				res.put("messageval", messageval);
				res.put("messagestr", messagestr);
				ActionFactory.handleAction(res, type, mService);
			}
			else {
				MyLog.d(TAG, "post failed");
			}
			
		}catch(Exception e){
              e.printStackTrace();
 		}
	
	}
	
	
	/*
	 * 论坛回复
	 */
	private  void httpReplybbs(String url,int type){
	
		// Replies to thread tid. Reply pictures come from the static reply lists and are cleared
		// before sending, as in httpPostbbsitem.
		try {
 			HttpPost httpPost = new HttpPost(url);
 			if(!StringUtil.isBlank(mPrefs.getString("username", "")))
 			{
 				String cook=mPrefs.getString("cookiepre", "");
 				String auth= mPrefs.getString("auth", "");
 				String saltkey=mPrefs.getString("saltkey", "");
 				httpPost.addHeader("cookie",cook+"auth="+auth+";"+cook+"saltkey="+saltkey);
 				MyLog.d(TAG,"cookiepre="+cook);
 			}
			HttpClient httpClient = new DefaultHttpClient();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The body is summary, which holds the request's message value, followed by the text
			// gathered by reply picture uploads.
			params.add(new BasicNameValuePair("message",summary+replyAttachs));
			params.add(new BasicNameValuePair("posttime",posttime));
			params.add(new BasicNameValuePair("usesig","1"));
			params.add(new BasicNameValuePair("attachnew[147][description]",""));
			MyLog.d(TAG, "replyList="+replyList.size());
			for(int i=0;i<replyList.size();i++){
				
				params.add(new BasicNameValuePair(replyList.get(i),""));
			}
			replyAttachs = "";
			replyList.clear();
			
			// A non-"0" rid turns the reply into a quote: pid fills repquote, reppid and reppost,
			// and the notice fields read in run are passed back as they came.
			if(!rid.equals("0")){
				params.add(new BasicNameValuePair("rid",rid));
				params.add(new BasicNameValuePair("repquote",pid));
				params.add(new BasicNameValuePair("reppid",pid));
				params.add(new BasicNameValuePair("reppost",pid));
				params.add(new BasicNameValuePair("noticeauthormsg",mNoticeauthormsg));
				params.add(new BasicNameValuePair("noticeauthor",mNoticeauthor));
				params.add(new BasicNameValuePair("noticetrimstr",mNoticetrimstr));
			}
			
			// formhash is added last and must come from an earlier forum list or detail fetch.
			params.add(new BasicNameValuePair("formhash",mPrefs.getString("formhash","")));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			
			
			if(response.getStatusLine().getStatusCode() == 200){
				 InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();
				String line;
				while((line = bufferedReader.readLine())  != null){
					builder.append(line);
				}
				MyLog.d(TAG, " bbs reply json=" + builder.toString());
				
				String messageval;
				String messagestr;
				
				
				JSONObject json = new JSONObject(builder.toString());
				JSONObject message = json.getJSONObject("Message");
			
				messageval = StringUtil.getJsonString(message, "messageval");
				messagestr = StringUtil.getJsonString(message, "messagestr");
				
				ContentValues res = new ContentValues();
				res.put("messageval", messageval);
				res.put("messagestr", messagestr);
				ActionFactory.handleAction(res, type, mService);
			}
			else {
				MyLog.d(TAG, "post failed");
			}
			
		}catch(Exception e){
              e.printStackTrace();
 		}
	
	}
	
	
	
	/**
	 * One attachment row with its post, thread and uploader ids; dbdateline must parse as an int,
	 * or the row is skipped.
	 */
	private void parseAttachments(JSONObject jsonObject){
		try {
			final String pid = StringUtil.getJsonString(jsonObject, "pid");
			final String tid = StringUtil.getJsonString(jsonObject, "tid");
			final String aid = StringUtil.getJsonString(jsonObject, "aid");
			final String uid = StringUtil.getJsonString(jsonObject, "uid");
			final String attachment = StringUtil.getJsonString(jsonObject, "attachment");
			final String url = StringUtil.getJsonString(jsonObject, "url");
			final int dbdateline = Integer.parseInt(StringUtil.getJsonString(jsonObject, "dbdateline"));
			
			ContentValues res = new ContentValues();
			res.put("pid", pid);
			res.put("tid", tid);
			res.put("aid", aid);
			res.put("uid", uid);
			res.put("attachment", attachment);
			res.put("url", url);
			res.put("dbdateline",dbdateline);
			
			SelritraService.mTabCollection.attachmentsTable.insert(res);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Splits the text of a JSON string array without a JSON parser. It drops the outer brackets,
	 * sizes the result as commas plus one, appends a comma, then repeatedly cuts up to the next
	 * comma and strips that item's first and last character, its quotes. For ["a1","b2"], the
	 * inner text has one comma, so two slots, filled with a1 and then b2. Items must be
	 * double-quoted and contain no commas.
	 */
	public String[] StrList(String ValStr)
	{
		ValStr = ValStr.substring(1,ValStr.length()-1);
		String[] returnStr=new String[ValStr.length()+1-ValStr.replace(",", "").length()];
		ValStr=ValStr+",";
		int i=0;
		// For [] the inner text is empty, so the array has one slot; the appended comma sits at
		// index 0, the loop never runs and that slot stays null.
		while (ValStr.indexOf(',')>0) {
			returnStr[i] = ValStr.substring(1,ValStr.indexOf(',')-1);
			ValStr = ValStr.substring(ValStr.indexOf(',')+1, ValStr.length());
			i++;
		}
		    return returnStr;
	}
	
	/**
	 * 
	 *论坛上传图片
	 *@param  url 
	 */
	
	
	private void postBBSPictrue(String url,int type){
		// Uploads mFileSrc as the Filedata part with the stored ucid and imghash. A non-blank 200
		// reply has its data.message appended to attachments and its data.post_param added to
		// postList, where the next thread post picks them up.
		HttpPost httpPost = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		File file=new File(mFileSrc);
		MyLog.d(TAG, "bbs image path="+file.getAbsolutePath());
		
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		FileBody fileBody = new FileBody(file);
		entity.addPart("Filedata", fileBody);
		try {
			// If either text part cannot be built, the error is logged and the upload is still
			// sent without that part.
			entity.addPart("uid", new StringBody(mUcid));
			entity.addPart("hash", new StringBody(mImageHash));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		
		try {
			HttpResponse response = client.execute(httpPost);
			MyLog.d(TAG, "bbs image code="+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader bufIn = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line;
				String codeStr = "";
				
				while ((line = bufIn.readLine()) != null) {
					codeStr += line; 
					
				}
				MyLog.d(TAG, "Line: "+ codeStr);
				if(!StringUtil.isBlank(codeStr)){
					JSONObject js = new JSONObject(codeStr);
					JSONObject data = js.getJSONObject("data");
					String msg = StringUtil.getJsonString(data, "message");
					String post_param = StringUtil.getJsonString(data, "post_param");
					attachments +=msg;
					postList.add(post_param);
				}
                // The raw reply is forwarded even when blank, so the handler gets a callback for
                // every 200 response.
                ContentValues res = new ContentValues();
                res.put("codeStr", codeStr);
                ActionFactory.handleAction(res, type, mService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
/**
 * Same upload as postBBSPictrue, but the results go to replyAttachs and replyList, which only
 * httpReplybbs consumes, so thread and reply pictures never mix.
 */
private void replyBBSPictrue(String url,int type){
		HttpPost httpPost = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		File file=new File(mFileSrc);
		MyLog.d(TAG, "bbs image path="+file.getAbsolutePath());
		
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		FileBody fileBody = new FileBody(file);
		entity.addPart("Filedata", fileBody);
		try {
			entity.addPart("uid", new StringBody(mUcid));
			entity.addPart("hash", new StringBody(mImageHash));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		
		try {
			HttpResponse response = client.execute(httpPost);
			MyLog.d(TAG, "bbs image code="+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader bufIn = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line;
				String codeStr = "";
				
				while ((line = bufIn.readLine()) != null) {
					codeStr += line; 
					
				}
				MyLog.d(TAG, "Line: "+ codeStr);
				if(!StringUtil.isBlank(codeStr)){
					JSONObject js = new JSONObject(codeStr);
					JSONObject data = js.getJSONObject("data");
					String msg = StringUtil.getJsonString(data, "message");
					String post_param = StringUtil.getJsonString(data, "post_param");
					// Each successful reply upload adds to the text and parameter list the next
					// reply sends; several uploads before one reply are all included.
					replyAttachs +=msg;
					replyList.add(post_param);
				}
                ContentValues res = new ContentValues();
                res.put("codeStr", codeStr);
                ActionFactory.handleAction(res, type, mService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
