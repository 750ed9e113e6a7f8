/*
 * Shows the entries of one category as a scrolling list or a thumbnail grid, chosen by the content
 * type in the launching intent, and opens a web page or a picture slideshow when an entry is
 * tapped. onCreate reads the category extras, then refreshGrid either builds the view from the
 * service's content cursor via setUpList or broadcasts a fetch request when that cursor is empty.
 * Both inner cursor adapters bind rows by building a field map per row, storing it in mItemMap
 * under its catid and putting that catid in the row view's content description, so click,
 * long-press and context-menu code can find the record. Thumbnails go through one LRU bitmap cache
 * shared by both adapters. In onDestroy the receiver is unregistered, the cache is emptied and the
 * adapter cursors are closed.
 */
package com.selritra.coc.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.LruCacheImageViewLoaderForActivity;
import com.selritra.coc.utils.StringUtil;

import java.util.HashMap;

/**
 * The two adapters are non-static inner classes, so they read and write this activity's mItemMap,
 * mMemoryCache and bindListView directly.
 */
public class NoChildListActivity extends AbstractView {

    public String TAG = "nochildlistactivity";

    /**
     * Content types from the target_cont_type extra: word and data entries share the plain text
     * row, picture-word and video entries share the thumbnail row, and only the picture type uses
     * the grid.
     */
    private static final int TYPE_WORD = 1;
    private static final int TYPE_PICWORD = 2;
    private static final int TYPE_PICTRUE = 3;
    private static final int TYPE_DATA = 4;
    private static final int TYPE_VIDEO = 5;
    
    public NoChildListActivity mContext = null;
    private LayoutInflater mInflater = null;
    
    private GridView mGridView = null;
    private ListView mListView = null;
    private TextView mTextView = null;
    private String catId = null;
    private int cType;
    /**
     * Content style from the intent: 0 opens a tapped entry in WebPageView, 1 in PictureSlideView,
     * and any other value makes a tap do nothing.
     */
    private int cStyle;
    private LinearLayout mContentLL;
    
    private ActionReceiver mReceiver = null;
    
    private ItemListAdapter listAdapter = null;
    private ItemGridAdapter gridAdapter = null;
    
    /**
     * Thumbnail cache handed to the image loader by both adapters; its budget and entry sizes are
     * both counted in kilobytes by initMemoryCache.
     */
    public LruCache<String,Bitmap> mMemoryCache;

    private String id = null;
    private String sCatId = null;
    private String catName;
    /**
     * Per-row records keyed by catid; each row view's content description holds the same catid,
     * which is how the click handlers map a view back to its record.
     */
    private HashMap<String,HashMap<String,Object>> mItemMap = new HashMap<String,HashMap<String,Object>>();
    /**
     * Record of the last tapped or long-pressed row; the context menu is only inflated while it is
     * set, and onContextItemSelected reads it without a null check.
     */
    private HashMap<String,Object> mSelectedItem = null;
    

	private void initMemoryCache(){
	    // Heap limit in kilobytes with one eighth given to the cache: a 64 MB heap gives 65536 KB
	    // and a cache of 8192 KB.
	    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    int cacheSize = maxMemory / 8;
	    mMemoryCache = new LruCache<String,Bitmap>(cacheSize){
	        @Override
	        protected int sizeOf(String key, Bitmap value) {
	            // Entry cost in kilobytes to match the budget unit: a 200x150 ARGB_8888 bitmap has
	            // 800 bytes per row, so 800*150/1024 counts as 117.
	            return value.getRowBytes() * value.getHeight() / 1024;
	        }
	        @Override
	        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue){
	            // Only entries evicted once the activity is destroyed are recycled; one pushed out
	            // earlier may still be shown by a row. A bitmap replaced by put() or taken out by
	            // remove() reaches here with evicted false and is left alone.
	            if(evicted && isDestroyed() && oldValue!=null && (!oldValue.isRecycled())){
	                oldValue.recycle();
	            }
	        }
	    };
	}
	
	private void recyleAllBitmaps(){
		// evictAll passes each entry to entryRemoved with evicted true, so whether the bitmaps get
		// recycled depends on isDestroyed at the moment of the call.
		if(mMemoryCache!=null && mMemoryCache.size()>0){
			mMemoryCache.evictAll();
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		mContext = this;
        
        setContentView(R.layout.video_list);
        
        mTextView = (TextView) findViewById(R.id.tv_title);
        mContentLL = (LinearLayout)findViewById(R.id.ll_content);
        mInflater = getLayoutInflater();
        
        Intent intent = getIntent();    
        // catId selects the content list that both refreshGrid and setUpList query from the
        // service.
        catId = intent.getStringExtra("target_catid");
        // When the extras are missing, the type defaults to TYPE_WORD and the style to 0 (web
        // page).
        cType= intent.getIntExtra("target_cont_type",TYPE_WORD);
    	cStyle= intent.getIntExtra("target_cont_style",0);
    	catName= intent.getStringExtra("target_catname");
    	mTextView.setText(catName);
        
        MyLog.d(TAG, "catid=" + catId + " type=" + cType + " style=" + cStyle);
        // Rows that use mMemoryCache are bound during layout, after onCreate returns, so the cache
        // built by initMemoryCache below exists by then.
        refreshGrid();

        initMemoryCache();
        registerReceivers();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    private void unregisterReceivers() {
		// The null check and reset let this run more than once without unregistering the same
		// receiver twice.
		if (null != mReceiver) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
    private void registerReceivers() {
		// The receiver is created once and reused if registerReceivers runs again.
		if (null == mReceiver) {
			mReceiver = ReceiverFactory
					.create(ActionType.REFRESH_PICTURE);
		}
		// Registers for the network-failure and grid-refresh broadcasts; how they are handled is
		// decided by the receiver ReceiverFactory returns.
		IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
		filter.addAction("mfcocActionGridRefresh");
		mContext.registerReceiver(mReceiver, filter);
	}
    
    /**
     * Closes the cursor of whichever adapter exists and drops that adapter, so setUpList can
     * attach a new cursor without the old one staying open; an adapter whose cursor is null is
     * kept.
     */
    private void closeCursor() {
        if (null != this.listAdapter && null != this.listAdapter.getCursor()) {
            if (!this.listAdapter.getCursor().isClosed())
                this.listAdapter.getCursor().close();

            this.listAdapter = null;
        }
        if (null != this.gridAdapter && null != this.gridAdapter.getCursor()) {
            this.gridAdapter.getCursor().close();
            this.gridAdapter = null;
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // mSelectedItem is set by the long-press listeners, which run before the framework asks
        // for this menu because they return false.
        if(mSelectedItem == null){
        	MyLog.d(TAG, "mSelectedItem is null!");
        }
        else{
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.lists_context_menu, menu);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean result = true;

    	// Any chosen menu item adds the selected category to favorites before the switch runs;
    	// mSelectedItem is non-null here because the menu is only inflated when it is set.
    	String catid = mSelectedItem.get("catid").toString();
        ContentValues cv = new ContentValues();
    	cv.put("catid", catid);
        SelritraService.mTabCollection.favoriteTable.insert(cv);

    	// Re-reads the favorite table and shows the success toast only if a row for this catid is
    	// found.
    	Cursor cur = SelritraService.mTabCollection.checkFavoriteItem(catid);
    	if(cur.getCount() != 0){
   		 	Toast.makeText(getApplicationContext(), R.string.favorite_suc, Toast.LENGTH_SHORT).show();
    	}
    	cur.close();
    	
        switch (item.getItemId()) {
            case R.id.item_favorite:
            	MyLog.d(TAG, "favorite");
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }
    
    /**
     * Replaces the content area with a fresh list or grid for the given type, attaches an adapter
     * over a new content cursor for catId, and wires tap and long-press handling; contstyle is
     * captured by the tap handlers to pick the target activity. For an unknown type each switch
     * only logs and the content area keeps its old view.
     */
    public void setUpList(int type, final int contstyle){
    	MyLog.d(TAG, "setupList()");
    	switch(type)
    	{
    	case TYPE_WORD:
    	case TYPE_PICWORD:
    	case TYPE_DATA:
    	case TYPE_VIDEO:
             mListView = null;
             mListView = (ListView)mInflater.inflate(R.layout.listview_custom, null);           
             mContentLL.removeAllViews();
             mContentLL.addView(mListView);	
             break;
         case TYPE_PICTRUE:
             mGridView = null;
             mGridView = (GridView)mInflater.inflate(R.layout.gridview_custom, null);           
             mContentLL.removeAllViews();
             mContentLL.addView(mGridView);
             break;
         default:
        	MyLog.d(TAG, "no such type");
        	break;
    	}
        // Old adapter cursors are closed before the new query; the new cursor then belongs to the
        // adapter and is closed later by closeCursor.
        closeCursor();
        Cursor cur = SelritraService.mTabCollection.getContentList(catId);
        switch(type)
        {
        // Data entries reuse the word layout and video entries the picture-word layout, so the
        // list adapter receives only TYPE_WORD or TYPE_PICWORD from here.
        case TYPE_WORD:
        case TYPE_DATA:
	        listAdapter = new ItemListAdapter(mContext, R.layout.item_word, cur , TYPE_WORD);
	        mListView.setAdapter(listAdapter);
	        mListView.setFastScrollEnabled(true);
	        MyLog.d(TAG, "the items count=" + cur.getCount() );
	        break;
        case TYPE_PICWORD:
        case TYPE_VIDEO:
        	listAdapter = new ItemListAdapter(mContext, R.layout.item_strategy, cur , TYPE_PICWORD);
        	mListView.setAdapter(listAdapter);
	        mListView.setFastScrollEnabled(true);
	        MyLog.d(TAG, "the items count=" + cur.getCount() );
	        break;
        case TYPE_PICTRUE:
	        gridAdapter = new ItemGridAdapter(mContext, R.layout.item_grid, cur);
	        mGridView.setAdapter(gridAdapter);
	        mGridView.setFastScrollEnabled(true);
	        break;
       default:
        	MyLog.d(TAG, "no such type");
        	break;
       }

        switch(type)
        {
        case TYPE_WORD:
        case TYPE_PICWORD:
        case TYPE_DATA:
        case TYPE_VIDEO:
        	mListView.setOnItemClickListener(new OnItemClickListener(){
        		@Override
        		public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
        			// The content description is the catid set during binding, which is the key
        			// into mItemMap.
        			mSelectedItem = mItemMap.get((v.getContentDescription().toString()));		
        			String catid = mSelectedItem.get("catid").toString();
        			String parentid = mSelectedItem.get("parentid").toString();
        			MyLog.d(TAG, "parent=" + parentid);
        			String url = mSelectedItem.get("url").toString();
        			String catName = mSelectedItem.get("catname").toString();

        			MyLog.d(TAG, "url=" + url + " catname=" + catName + "  catid=" + catid + "  style=" + contstyle);

        			// Style 0 opens the entry's URL in WebPageView; style 1 opens PictureSlideView
        			// with the catid and parent id; other styles start nothing.
        			if(contstyle == 0){

        				Intent it = new Intent(mContext,WebPageView.class);
        				it.putExtra("target_catid", catid);
        				it.putExtra("target_url", url);
        				MyLog.d(TAG, url);
        				it.putExtra("target_catname", catName);
        				it.putExtra("Portrait", true);
        				startActivity(it);

        			}else if(contstyle == 1){
        				Intent it = new Intent(mContext,PictureSlideView.class);
        				it.putExtra("target_catid", catid);
        				it.putExtra("parentid", parentid);
        				startActivity(it);

        			}

        		}
        	});
        	// Registers the activity for context menus, so a long press shows the favorite menu
        	// built in onCreateContextMenu.
        	mListView.setOnCreateContextMenuListener(this);
        	mListView.setCacheColorHint(0);
        	mListView.setSaveEnabled(false);

        	// Returning false leaves the long press unconsumed so the context menu follows, with
        	// mSelectedItem already pointing at this row's record.
        	mListView.setOnItemLongClickListener(new OnItemLongClickListener(){
        		@Override
        		public boolean onItemLongClick(
        				AdapterView<?> parent, View v, int position,	long id) {
        			// A row without a content description keeps the previous selection.
        			if(v.getContentDescription() != null){
        				mSelectedItem = mItemMap.get(v.getContentDescription().toString());
        			}
        			return false;
        		}
        	});
        	break;
        case TYPE_PICTRUE:
        	mGridView.setOnItemClickListener(new OnItemClickListener(){
        		@Override
        		public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
        			mSelectedItem = mItemMap.get((v.getContentDescription().toString()));
        			String catid = mSelectedItem.get("catid").toString();
        			String parentid = mSelectedItem.get("parentid").toString();
        			// The grid, unlike the list, appends format=json to the stored URL with no
        			// separator before passing it on.
        			String url = mSelectedItem.get("url").toString()+ "format=json";
        			String catName = mSelectedItem.get("catname").toString();
        			MyLog.d(TAG, "url=" + url + "  atname=" + catName + "  catid=" + catid + "  style=" + contstyle);

        			if(contstyle == 0){

        				Intent it = new Intent(mContext,WebPageView.class);
        				it.putExtra("target_catid", catid);
        				it.putExtra("target_url", url);
        				it.putExtra("target_catname", catName);
        				it.putExtra("Portrait", true);
        				startActivity(it);

        			}else if(contstyle == 1){
        				Intent it = new Intent(mContext,PictureSlideView.class);
        				it.putExtra("target_catid", catid);
        				it.putExtra("parentid", parentid);
        				startActivity(it);
        			}

        		}
        	});
        	mGridView.setOnCreateContextMenuListener(this);
        	mGridView.setCacheColorHint(0);
        	mGridView.setSaveEnabled(false);

        	mGridView.setOnItemLongClickListener(new OnItemLongClickListener(){
        		@Override
        		public boolean onItemLongClick(
        				AdapterView<?> parent, View v, int position,	long id) {
        			if(v.getContentDescription() != null){
        				mSelectedItem = mItemMap.get(v.getContentDescription().toString());
        			}
        			return false;
        		}
        	});
        	break;
		default:
			MyLog.d(TAG, "no such type");
			break;	      	  
        }
    }

    /**
     * Empties the bitmap cache after the superclass onDestroy; entryRemoved recycles the evicted
     * bitmaps only if isDestroyed reports true at that point.
     */
    public void onDestroyView() {
        super.onDestroy();
        recyleAllBitmaps();
    }
    
    /**
     * Binds one list row at the cursor's current position: builds the row's field map, stores it
     * in mItemMap, links the view to it and fills the widgets for the given type.
     * ItemListAdapter.bindView calls it for each row shown, including recycled row views.
     */
    public void bindListView(View rl, Context context, Cursor cur, int type){

        HashMap<String,Object> item = null;
        
        int lid = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));
        item = mItemMap.get(lid);
        String catid;
        String parentid;
        String arrchildid;
        String url;
        String catname;
        String image;
        String conttype;
        String contstyle;
        String child;
        
        // Each column value goes through StringUtil.parseNull before being stored; the record is
        // kept under catid, so a later row with the same catid replaces the earlier record.
        if(item == null){
        	
        	catid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catid")));
        	parentid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("parentid")));
        	arrchildid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("arrchildid")));
        	url = StringUtil.parseNull(cur.getString(cur.getColumnIndex("url")));
        	catname = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catname")));
        	image = StringUtil.parseNull(cur.getString(cur.getColumnIndex("image")));
        	conttype = StringUtil.parseNull(cur.getString(cur.getColumnIndex("cont_type")));
        	contstyle = StringUtil.parseNull(cur.getString(cur.getColumnIndex("cont_style")));
        	child = StringUtil.parseNull(cur.getString(cur.getColumnIndex("child")));

            item = new HashMap<String,Object>();
            item.put("catid", catid);
            item.put("parentid", parentid);
            item.put("arrchildid", arrchildid);
            item.put("url", url);
            item.put("catname", catname);
            item.put("image", image);
            item.put("cont_type", conttype);
            item.put("cont_style", contstyle);
            item.put("child", child);
                    		
            mItemMap.put(catid, item);
        }else{
           	lid = (Integer)item.get("_id");
        	catid = (String) item.get("catid");
        	parentid = (String) item.get("parentid");
        	arrchildid = (String) item.get("arrchildid");
        	url = (String) item.get("url");
        	catname = (String) item.get("catname");
        	image = (String) item.get("image");
        	conttype = (String) item.get("cont_type");
        	contstyle = (String) item.get("cont_style");
        	child =  (String) item.get("child");
        }
        MyLog.d(TAG, "Bind View lid : " + lid + " catid " + catid + " parentid " + parentid + " url " + url );
        
        // Storing the view in the record and the catid in the view links them both ways; a
        // recycled row view takes the catid of the row it is bound to now.
        item.put("View", rl);
        rl.setContentDescription(catid);
        
        switch(type)
        {
        case TYPE_WORD:
        	TextView tv_name = (TextView)rl.findViewById(R.id.tv_wordname);
            tv_name.setText(catname);
            break;
        case TYPE_PICWORD:
        case TYPE_VIDEO:
        	ImageView image_icon = (ImageView) rl.findViewById(R.id.iv_thumb);
            // The placeholder bitmap is decoded on each bind and handed to the loader together
            // with the cache.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.picture);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Target size is the screen width less 18 px by 193 dp, halved when passed on: at 1080
            // px wide and density 3.0 that is 1062 by 579, passed as 531 by 289.
            int pixelw = metrics.widthPixels - 18;
	        final float scale = mContext.getResources().getDisplayMetrics().density;
	        int pixelh = (int) (193 * scale);
	        MyLog.d(TAG, "pixelw=" + pixelw + " pixelh=" + pixelh);
            

            LruCacheImageViewLoaderForActivity.loadImage(
                    mContext, 
                    image_icon, 
                    image, 
                    mMemoryCache, 
                    bitmap, 
                    pixelw/2, 
                    pixelh/2);

            TextView tv_name1 = (TextView)rl.findViewById(R.id.tv_name);
            tv_name1.setText(catname);
            break;
        default:
			MyLog.d(TAG, "no such type");
			break;	 
        }
    }
    
/**
 * Cursor adapter for the list: it inflates a row layout picked from its type and leaves binding to
 * the activity's bindListView.
 */
public class ItemListAdapter extends ResourceCursorAdapter {

    private LayoutInflater mInflater = null;
    private Activity mContext = null;
    
    private int mType = -1;
    private int mItemLayoutId = 0;
    
    
    
    /**
     * The layout argument goes to the superclass, but newView inflates the mItemLayoutId picked
     * here; a type with no case leaves it at 0.
     */
    public ItemListAdapter(Context context, int layout, Cursor c, int type) {
        super(context, layout, c);
        this.mContext = (Activity)context;
        mType = type;
        
        switch(type)
        {
        case TYPE_WORD:
        	mItemLayoutId = R.layout.item_word;
        	break;
        case TYPE_PICWORD:
        case TYPE_VIDEO:
        	mItemLayoutId = R.layout.item_strategy;
        	break;
       default:
        	MyLog.d(TAG, "no such type");
        	break;
        }
        
        mInflater = mContext.getLayoutInflater(); 
    }
    
    @Override
    public void setViewResource(int layout) {
        super.setViewResource(layout);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // 装载列表项结构
        return mInflater.inflate(mItemLayoutId, parent, false);
    }

    @Override
    public void bindView(View rl, Context context, Cursor cur) {
        // Forwards the adapter's type to bindListView, which decides the widgets to fill; an
        // unknown type binds nothing and only logs.
        switch(mType)
        {
        case TYPE_WORD:
        	bindListView(rl, context, cur,TYPE_WORD);
        	MyLog.d(TAG, "mType="+mType);
        	break;
        case TYPE_PICWORD:
        	bindListView(rl, context, cur,TYPE_PICWORD);
        	MyLog.d(TAG, "mType="+mType);
        	break;
        case TYPE_VIDEO:
        	bindListView(rl, context, cur,TYPE_VIDEO);
        	MyLog.d(TAG, "mType="+mType);
			break;
       default:
        	MyLog.d(TAG, "no such type");
        	break;
        }	 

    }
    
}

/**
 * Cursor adapter for the picture grid; it builds and stores row records the same way bindListView
 * does, then requests a fixed-size thumbnail.
 */
public class ItemGridAdapter extends ResourceCursorAdapter {

    public static final int STRATEGY1_VIEW = 0;
    public static final int STRATEGY2_VIEW = 1;
    
    
    private LayoutInflater mInflater = null;
    private Activity mContext = null;
    
    private int mItemLayoutId = 0;
    
    public ItemGridAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
        this.mContext = (Activity)context;

        mItemLayoutId = R.layout.item_grid;

        
        mInflater = mContext.getLayoutInflater();
    }
    
    @Override
    public void setViewResource(int layout) {
        super.setViewResource(layout);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // 装载列表项结构
        return mInflater.inflate(mItemLayoutId, parent, false);
    }

    /**
     * Binds one grid cell with the same record building and catid linking as bindListView, then
     * sets the thumbnail and the name label.
     */
    @Override
    public void bindView(View rl, Context context, Cursor cur) {
        
        HashMap<String,Object> item = null;
        
        int lid = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));
        item = mItemMap.get(lid);
        String catid;
        String parentid;
        String arrchildid;
        String url;
        String catname;
        String image;
        String conttype;
        String contstyle;
        String child;
        
        if(item == null){
        	
        	catid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catid")));
        	parentid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("parentid")));
        	arrchildid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("arrchildid")));
        	url = StringUtil.parseNull(cur.getString(cur.getColumnIndex("url")));
        	catname = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catname")));
        	image = StringUtil.parseNull(cur.getString(cur.getColumnIndex("image")));
        	conttype = StringUtil.parseNull(cur.getString(cur.getColumnIndex("cont_type")));
        	contstyle = StringUtil.parseNull(cur.getString(cur.getColumnIndex("cont_style")));
        	child = StringUtil.parseNull(cur.getString(cur.getColumnIndex("child")));

            item = new HashMap<String,Object>();
            item.put("catid", catid);
            item.put("parentid", parentid);
            item.put("arrchildid", arrchildid);
            item.put("url", url);
            item.put("catname", catname);
            item.put("image", image);
            item.put("cont_type", conttype);
            item.put("cont_style", contstyle);
            item.put("child", child);
                    		
            mItemMap.put(catid, item);
        }else{
           	lid = (Integer)item.get("_id");
        	catid = (String) item.get("catid");
        	parentid = (String) item.get("parentid");
        	arrchildid = (String) item.get("arrchildid");
        	url = (String) item.get("url");
        	catname = (String) item.get("catname");
        	image = (String) item.get("image");
        	conttype = (String) item.get("cont_type");
        	contstyle = (String) item.get("cont_style");
        	child =  (String) item.get("child");
        }
        MyLog.d(TAG, "Bind View lid : " + lid + " catid " + catid + " parentid " + parentid + " url " + url + " type ="+ conttype + " image ="+image);
        item.put("View", rl);
        rl.setContentDescription(catid);
        
        ImageView image_icon = (ImageView) rl.findViewById(R.id.iv_thumb);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.picture);
        
        // Thumbnails are requested at 82 by 63 dp; at density 2.0 that is 164 by 126 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int pixelw = (int) (82 * scale);
        int pixelh = (int) (63 * scale);

        LruCacheImageViewLoaderForActivity.loadImage(
                mContext, 
                image_icon, 
                image, 
                mMemoryCache, 
                bitmap, 
                pixelw, 
                pixelh);

        TextView tv_name = (TextView)rl.findViewById(R.id.tv_name);
        tv_name.setText(catname);

        
    }
    
}

    /**
     * Builds the view only when the service already holds content for catId; otherwise it
     * broadcasts a fetch request carrying action type 14, the catid and the style, and leaves the
     * content area as it is. This probe cursor is closed in both cases, since setUpList runs its
     * own query.
     */
    public void refreshGrid(){
    	Cursor cur = SelritraService.mTabCollection.getContentList(catId);
	    	
    	if(cur.getCount() != 0){
    		setUpList(cType, cStyle);
    	}
    	else{
    		// no cached content yet: ask the service to fetch the list
    	   	Intent it = new Intent("mfcocUIAction");
	    	it.putExtra("ActionType", 14);
	    	it.putExtra("catid", catId);
	    	it.putExtra("cont_style", cStyle);
	    	mContext.sendBroadcast(it);
	    	MyLog.d(TAG, "sendBroadcast suc");
    	}
    	cur.close();

    }

    /**
     * Unregisters the receiver, then empties the bitmap cache and closes the adapter cursors after
     * the superclass destroy; evicting here lets entryRemoved see isDestroyed as true and recycle
     * each cached bitmap.
     */
    @Override
    public void onDestroy() { // 窗口销毁时
    	MyLog.d(TAG,"onDestroy()!");
		unregisterReceivers();
        super.onDestroy();
        recyleAllBitmaps();
        closeCursor();
    }

}
