/*
 * Lists the user's favorites from SelritraService.mTabCollection.getFavoriteList(). When there are
 * rows, it hides the empty-state text and builds a ListView inside mContentLL. Its adapter binds
 * each row through bindListView, which caches the row's values in mItemMap under catid and tags
 * the row view's content description with that catid. A tap opens WebPageView with the row's id
 * and url. A long press records mSelectedItem, which the context menu uses to delete that favorite
 * and rebuild the list. The shared cursor cur is closed and requeried by setupListView and closed
 * in onDestroyView.
 */
package com.selritra.coc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.selritra.coc.R;
import com.selritra.coc.activity.WebPageView;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.table.FavoriteTable;
import com.selritra.coc.utils.BitmapUtil;
import com.selritra.coc.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class Video_Fragment extends Fragment {
	private static final String TAG = "Video_Fragment";
	private LinearLayout mContentLL;
	private TextView wordTextView;
	
	private Video_Fragment mContext;
	private Cursor cur;
	private LayoutInflater mInflater;
	private ListView mListView;
	public FavoriteTable favoriteTable;
	private FavoriteItemListAdapter mAdapter;
	protected boolean isFirstClick = true;
	private HashMap<String, SoftReference<Bitmap>> mAvatarMap = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Row maps keyed by the catid string that bindListView puts in each row's content description.
	 * Each map also keeps the last View bound for it under "View".
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
	public LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Set by a row tap or long press and read when the context menu is built and chosen. While it
	 * is null, no menu items are inflated.
	 */
	private HashMap<String, Object> mSelectedItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by setupListView to inflate the ListView without a parent.
		mInflater = getActivity().getLayoutInflater();
		
		mContext = this;
		initMemoryCache();
	}
	
	private void initMemoryCache() {
		//Get max available VM memory, exceeding this amount will throw an
		//OutOfMemory exception. Stored in kilobytes as LruCache takes an
		//int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		//Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				//The cache size will be measured in kilobytes rather than
				//number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Only cache-driven evictions, including evictAll, recycle the bitmap.
				if(evicted){
					if(oldValue != null && !oldValue.isRecycled()){
						oldValue.recycle();
					}
					
				}
			}
			
			
		};
	}
	
	private void recycleAllBitmaps(){
		if(mMemoryCache != null && mMemoryCache.size() > 0){
			mMemoryCache.evictAll();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleAllBitmaps();
		// cur is the list's cursor, or the empty one read when there is no list.
		cur.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video, container, false);
		// FindViewById初始化組件
		wordTextView = (TextView) v.findViewById(R.id.word);
		mContentLL = (LinearLayout) v.findViewById(R.id.ll_content);
		mListView = (ListView) v.findViewById(R.id.lv_alpha_content);
		// Kept in cur even when it has no rows, so onDestroyView still has a cursor to close.
		cur = SelritraService.mTabCollection.getFavoriteList();
		MyLog.d(TAG, "cur.getcount=" + cur.getCount());
		// With zero favorites the empty-state text stays visible and no adapter is built.
		if (cur.getCount() != 0) {
			wordTextView.setVisibility(View.GONE);
			setupListView();
		}

		return v;
	}
	
	/**
	 * Closes the adapter's cursor if it is still open and drops the adapter. The adapter is
	 * cleared only when it had a cursor.
	 */
	private void closeCursor() {
		if (mAdapter != null) {
			if(mAdapter.getCursor()!=null){
				if (!mAdapter.getCursor().isClosed()){
					mAdapter.getCursor().close();
				}
				mAdapter = null;
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// A long press first runs the long-click listener, which sets mSelectedItem, so the item
		// is normally known by the time this runs.
		if(mSelectedItem == null){
			MyLog.d(TAG,"mSelectedItem is null!");
		}else{
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.lists_context_menu_del, menu);
			
		}
		
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bRet = true;
		
		// The delete and the list rebuild run before the switch, so they happen for any menu item
		// that reaches this method. Rows whose "catid" equals the selected id are removed from the
		// "favorite" table.
		String id=mSelectedItem.get("id").toString();
		MyLog.d(TAG, "id="+id);
		SelritraService.mTabCollection.db.delete("favorite", "catid=?", new String[]{id+""});
		// This fresh cursor is used only for the count. setupListView closes it and queries again.
		cur = SelritraService.mTabCollection.getFavoriteList();
		if (cur.getCount() != 0) {
			wordTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			wordTextView.setVisibility(View.VISIBLE);
		}
		// The list is rebuilt even with no rows left, so the deleted row disappears from view.
		setupListView();
		BitmapUtil.showToast(mContext.getActivity(), R.string.favorite_del);
		
		// item_favorite only logs and returns true. Other ids return the superclass result.
		switch(item.getItemId()){
		case R.id.item_favorite:
			MyLog.d(TAG, "favorite");
			
			
			break;
		default:
			
			bRet = super.onContextItemSelected(item);
			break;
		}
		
		return bRet;
	}
	/**
	 * Closes the previous cursors before querying again, then swaps a freshly inflated
	 * ListView into mContentLL in place of whatever was there.
	 */
	private void setupListView() {
		// Order matters: the adapter's old cursor is closed first, then the caller's counting
		// cursor, and only then is a new one opened.
		closeCursor();
		// The cursor read by the caller to count the favorites is done with.
		cur.close();
		cur = SelritraService.mTabCollection.getFavoriteList();
		// The layout argument goes to the superclass, but newView inflates mItemLayoutId, which
		// the constructor also sets to item_strategy.
		mAdapter = new FavoriteItemListAdapter(getActivity(),
				R.layout.item_strategy, cur);
		
		mListView = null;
		// A new ListView replaces any earlier one, so listeners and the adapter are attached fresh
		// on each rebuild.
		mListView = (ListView) mInflater.inflate(R.layout.listview_custom, null);
		mContentLL.removeAllViews();
		mContentLL.addView(mListView);
		// addView gives the parentless list default LinearLayout params, so getLayoutParams is
		// non-null only after addView. Its height is then set to fill the container.
		mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long rowId) {
				
				// The content description is the row's "id", set in bindListView. Rows without one
				// are ignored.
				if (view.getContentDescription() != null) {
					// The tapped row's cached map is found through its catid and also becomes the
					// context-menu target.
					mSelectedItem=mItemMap.get(view.getContentDescription().toString());
					String id=mSelectedItem.get("id").toString();
					String url=mSelectedItem.get("url").toString();
					MyLog.d(TAG, "url="+url);
					Intent it = new Intent(getActivity(), WebPageView.class);
					it.putExtra("target_id", id);
					it.putExtra("target_url", url);
					it.putExtra("Portrait", false);
					getActivity().startActivity(it);
				}
			}
		});
		// Registers this fragment so that a long press on a row calls onCreateContextMenu.
		mListView.setOnCreateContextMenuListener(this);
		
		mListView.setCacheColorHint(0);
		// The framework will not save or restore this list's view state.
		mListView.setSaveEnabled(false);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(view.getContentDescription()!=null){
					mSelectedItem=mItemMap.get(view.getContentDescription().toString());
				}
				// Returning false leaves the long press unconsumed, so the list goes on to show
				// the context menu.
				return false;
			}
		});
	}

	/**
	 * Cursor adapter that inflates item_strategy for each row and delegates binding to the
	 * fragment's bindListView.
	 */
	public class FavoriteItemListAdapter extends ResourceCursorAdapter {

		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;

		public FavoriteItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);

			// The context must be an Activity, because the cast here fails otherwise.
			mContext = (Activity) context;
			mItemLayoutId = R.layout.item_strategy;
			mInflater = mContext.getLayoutInflater();
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated against the parent without attaching, so the list can attach and recycle
			// the row itself.
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@Override
		public void bindView(View rl, Context context, Cursor cur) {
			bindListView(rl,context,cur);
		}

	}

	
	/**
	 * Builds a row map from the cursor's "_id", "catid", "catname" (stored as "title"), "style"
	 * and "url" columns. It then sets the row's title text and tags the row with its catid.
	 */
	public void bindListView(View rl, Context context, Cursor cur){
		int lid = StringUtil.parseNull(Integer.valueOf(cur.getInt(cur.getColumnIndex("_id"))));
		String id = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catid")));

		HashMap<String, Object> item = mItemMap.get(lid);
		if (item == null) {
			lid = StringUtil.parseNull(Integer.valueOf(cur
					.getInt(cur.getColumnIndex("_id"))));
			id = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("catid")));
			String title = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("catname")));
			String style = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("style")));
			String url = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("url")));

			item = new HashMap<String, Object>();
			item.put("_id", lid);
			item.put("id", id);
			item.put("title", title);
			item.put("style", style);
			item.put("url", url);
			// Stored under catid, the same key the click handlers read back from the content
			// description.
			mItemMap.put(id, item);
		} else {
			lid = (Integer) item.get("_id");
			id = (String) item.get("id");
			String specialid = (String) item.get("specialid");
			String title = (String) item.get("title");
			String style = (String) item.get("style");
			String typeid = (String) item.get("typeid");	
			String thumb = (String) item.get("thumb");
			String thumbpath = (String) item.get("thumbpath");
			String keywords = (String) item.get("keywords");
			String description = (String) item.get("description");
			String url = (String) item.get("url");
			String curl = (String) item.get("curl");
			String listorder = (String) item.get("listorder");
			String userid = (String) item.get("userid");
			String username = (String) item.get("username");
			String inputtime = (String) item.get("inputtime"); 
			String updatetime = (String) item.get("updatetime"); 
			String searchid = (String) item.get("searchid");
			String islink = (String) item.get("islink"); 
			String isdata = (String) item.get("isdata"); 
			String videoid = (String) item.get("videoid");
		}
		MyLog.d(TAG, "Bind View lid : " + lid + " title " + item.get("title")
				+ " thumb " + item.get("thumb") + " url " + item.get("url"));

		item.put("View", rl);
		// The click and long-click listeners rely on this tag to find the row's map. Only the
		// title is set on the row; the thumbnail view is looked up but not filled.
		rl.setContentDescription(id);
		ImageView view = (ImageView) rl.findViewById(R.id.iv_thumb);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText((String) item.get("title"));

	}
	
	
	
	
}
