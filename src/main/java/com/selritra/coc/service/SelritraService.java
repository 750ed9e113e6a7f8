package com.selritra.coc.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.service.action.ActionFactory;
import com.selritra.coc.table.TableCollection;
import com.selritra.coc.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that keeps the strategy database open, listens for UI broadcasts and turns
 * HTTP results into table rows and result broadcasts.
 */
public class SelritraService extends IntentService{

	private static final String TAG = "SelritraService";
	private ActionReceiver uiActionRec = null;
	private int actiontype;
	
	private HttpResponse mHttpResponse = null;
	private HttpEntity mHttpEntity = null;
	/**
	 * Static, so the open table collection is shared by every instance and reachable through
	 * getAllTables(); it is null until onCreate() has run.
	 */
	public static TableCollection mTabCollection = null;
	/** Set in onDestroy, so the worker leaves onHandleIntent and its thread ends. */
	private volatile boolean mDestroyed = false;
	
	public SelritraService() {
		// A null name is passed to IntentService, which uses it only to name its worker thread.
		super(null);
		MyLog.d(TAG, "Constructor");
	}

	public SelritraService(String name) {
		super(name);
		MyLog.d(TAG, "Constructor");
	}
	
	//@return null if the client does not require IBinder -return means that clients can't bind to the service.
	@Override                                                                                
	public IBinder onBind(Intent intent) {
		MyLog.d(TAG, "onBind()");
		return super.onBind(intent);
	}
	
	//call when service is first created().use onCreate() to perform any set up that is required before onStartCommand() or onBind() is called.
	//Note : this method is not called when the service has already been created, so you must be sure to use both methods to account for each. 
	@Override
	public void onCreate() {
		MyLog.d(TAG, "onCreate()");
		super.onCreate();
		
		// A collection left over from an earlier service instance is closed before a new one is
		// opened, so two connections to the database are never open at once.
		if (null != mTabCollection)
		{
			closeDataBase();
		}
		// The database is opened before the receivers are registered, so a UI broadcast can't
		// reach the service while the tables are still null.
		openDatabaseAndTable();
		
		/*
		 * 1. Open or create the strategy table.
		 * 2. register receiver(s)
		 */
		registerAllReceivers();
	}
	
	private void registerAllReceivers() {
		MyLog.d(TAG, "registerreceivers");
		// register receiver(s) here
		if (uiActionRec == null)
		{
			uiActionRec =
			ReceiverFactory.create(ActionType.UI_ACTION);
		}
		// UI components talk to the service through broadcasts with this action string, not by
		// binding.
		IntentFilter uiActionIntentFilter = new IntentFilter("mfcocUIAction");
		registerReceiver(uiActionRec, uiActionIntentFilter);
	}
	
	private void unregisterAllReceivers() {
		// unregister receiver(s) here
		if (uiActionRec != null)
		{
			unregisterReceiver(uiActionRec);
			// Cleared so a second unregister does nothing instead of throwing for a receiver that
			// is no longer registered.
			uiActionRec = null;
		}
	}
	
	//call when service is started using startService(). than onStartCommand().
	//you are responsible for stopping the service when it's done by calling 
	//stopSelf()  or stopService()
	//note : wouldn't need to implement this method if use IntentService.
	@Override
	public void onStart(Intent intent, int startId) {
		MyLog.d(TAG, "onStart()");
		super.onStart(intent, startId);
	}
	//call when the service is started by other compoent.use onStartCommand()
	//to create and start others thread where the work can be done outside of
	//the UI thread and may take long running opreations,for example, an HTTP call.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.d(TAG, "onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	//if enabled is "true", your intent will redelivered to you service.
	@Override
	public void setIntentRedelivery(boolean enabled) {
		MyLog.d(TAG, "setIntentRedelivery()");
		super.setIntentRedelivery(enabled);
	}
	
	public TableCollection getAllTables()
	{
		return mTabCollection;
	}
	
	/**
	 * This deletes the whole "strategy" database file, not single tables, and returns false if
	 * there was no such file.
	 */
	public boolean deleteTables(final Context context)
	{
		return context.deleteDatabase("strategy");
	}
	/*
	 * This method will not return until the service is stopped. In the mean time,
	 * upper layer(=UI layer) should communicate with the service layer by broadcast
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		MyLog.d(TAG, "onHandleIntent");
		// This loop runs until onDestroy, so the worker thread stays busy and any later start
		// intents queue behind this one without ever being handled.
		while (!mDestroyed)
		{
			try {
				Thread.sleep(1000);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	private void HttpTest()
	{
		//Get request.
		HttpGet httpRequest = new HttpGet("http://portal.example/api.php?op=partition&device=android&package_name=com.selritra.radish");
		HttpClient httpClient = new DefaultHttpClient();
		InputStream in = null;
		try
		{
			mHttpResponse = httpClient.execute(httpRequest);
			mHttpEntity = mHttpResponse.getEntity();
			in = mHttpEntity.getContent();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// The response is joined line by line with the line breaks dropped; this is fine for
			// JSON, where line breaks are only whitespace.
			String line = "";
			String jsonResult = "";
			while ((line = reader.readLine()) != null)
			{
				jsonResult += line; 
			}
			MyLog.d(TAG, jsonResult);
			
			ContentValues res = new ContentValues();
			res.put("JsonStringResult",jsonResult);
			
			// Rows are written to the tables before the result is broadcast, so listeners that
			// read the tables see the new data.
			getHomeList(res);
			ActionFactory.handleAction(res, actiontype, this);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally {
			if (null != in)
			{
				try {
				in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void getHomeList(ContentValues v) {
		try
		{
			 	
			String str = v.getAsString("JsonStringResult");
	    	JSONObject jsonObject = new JSONObject(str);   
	    	JSONObject data = jsonObject.getJSONObject("data");
	    	
            JSONArray categories = data.getJSONArray("category");  
            JSONArray positions = data.getJSONArray("position");

            for (int i = 0; i < categories.length(); i++) {  
            	parDevice(categories.getJSONObject(i));
            	// "child" is compared as a string: "0" means a leaf, "1" means the nested "childs"
            	// array is imported too, and any other value skips the children.
            	if (!categories.getJSONObject(i).getString("child").equals("0"))
            	{
            		if (categories.getJSONObject(i).getString("child").equals("1"))  //有子菜单
            		{
		            	JSONArray js = categories.getJSONObject(i).getJSONArray("childs");
		            	for (int j=0; j < js.length(); j++){
		            		parDevice(js.getJSONObject(j));
		            	}
            		}
            	}
            	
            } 
	            // Position entries go to the fastlink table only after all categories and their
	            // children are in the strategy table.
	            for (int i=0; i<positions.length(); i++)
	            {
	            	parse(positions.getJSONObject(i));
	            }
		} catch(Exception e){
			MyLog.e(TAG, "SelritraService - run():" + e.toString(), e);
		}
	}
	private void parse(JSONObject jsonObj)
	{
		try{
			String catid = StringUtil.getJsonString(jsonObj, "catid");
         	String id = StringUtil.getJsonString(jsonObj, "id");
         	String url = StringUtil.getJsonString(jsonObj, "url");
         	String title = StringUtil.getJsonString(jsonObj, "title");
         	String thumb = StringUtil.getJsonString(jsonObj, "thumb");
         	String modelid = StringUtil.getJsonString(jsonObj, "modelid");
         	ContentValues cv = new ContentValues();
         	cv.put("catid", catid);
         	cv.put("id", id);
         	cv.put("url", url);
         	cv.put("title", title);
         	cv.put("thumb", thumb);
         	cv.put("modelid", modelid);
         	// Depends on openDatabaseAndTable() having run; if mTabCollection is null this throws
         	// NullPointerException, which is not a JSONException and so propagates to the caller.
         	mTabCollection.fastlinkTable.insert(cv);
         	MyLog.d(TAG, "id=" + id+" and url=" +url+"and title="+title+" and thumb=" + thumb);
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	private void parDevice(JSONObject jsonObj){
		try{
			String catid = StringUtil.getJsonString(jsonObj, "catid");
			String parentid = StringUtil.getJsonString(jsonObj, "parentid");
			String arrparentid = StringUtil.getJsonString(jsonObj, "arrparentid");
			String child = StringUtil.getJsonString(jsonObj, "child");
			String arrchildid = StringUtil.getJsonString(jsonObj, "arrchildid");
			String catname = StringUtil.getJsonString(jsonObj, "catname");
			String type = StringUtil.getJsonString(jsonObj, "type");
			String modeid = StringUtil.getJsonString(jsonObj, "modeid");
			String siteid = StringUtil.getJsonString(jsonObj, "siteid");
			String module = StringUtil.getJsonString(jsonObj, "module");
			String style = StringUtil.getJsonString(jsonObj, "style");
			String image = StringUtil.getJsonString(jsonObj, "image");
			String description = StringUtil.getJsonString(jsonObj, "description");
			
			String cont_type = StringUtil.getJsonString(jsonObj, "cont_type");
			String url = StringUtil.getJsonString(jsonObj, "url");
			String cont_style = StringUtil.getJsonString(jsonObj, "cont_style");
			
			
			ContentValues cv = new ContentValues();
         	cv.put("catid", catid);
         	cv.put("parentid", parentid);
         	cv.put("arrparentid", arrparentid);
         	cv.put("child", child);
         	cv.put("arrchildid", arrchildid);
         	cv.put("catname", catname);
         	cv.put("type", type);
         	cv.put("modeid", modeid);
         	cv.put("siteid", siteid);
         	cv.put("module", module);
         	cv.put("style", style);
         	cv.put("image", image);
         	cv.put("description", description);
         	cv.put("cont_type", cont_type);
         	cv.put("cont_style", cont_style);
         	cv.put("url", url);
         	// One row per category object, so importing the same response twice inserts the same
         	// rows again.
         	mTabCollection.strategyTable.insert(cv);
         	MyLog.d(TAG, "cv="+cv);
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Open the database and its tables
	 */
	public void openDatabaseAndTable() {
		// The previous collection is replaced without being closed; onCreate() closes it before
		// calling this.
		mTabCollection=new TableCollection(this);
		mTabCollection.openDatabase();
	}
	/**
	 * Close the database
	 */
	private void closeDataBase() {
		mTabCollection.closeDataBase();
		mTabCollection = null;
	}
	/*
	 * Unregister all registered receivers.
	 */
	@Override     
	public void onDestroy() {
		MyLog.d(TAG, "Service - onDestory()");
		// The receivers and the worker are released here; the database stays open in the static
		// field until the next onCreate().
		unregisterAllReceivers();
		mDestroyed = true;
		super.onDestroy();
	}
}
