/*
 * Shows the child entries of one category, whose id comes from the launching intent, as a list or
 * a grid. onCreate registers a broadcast receiver, builds a bitmap memory cache and calls
 * setUpList. setUpList queries SelritraService.mTabCollection for the category's rows; if there
 * are none, it broadcasts a load request instead of building a view. Binding a row stores its
 * fields in mItemMap under its catid and tags the row view with that catid. The click handlers use
 * that tag to find the row and open either a leaf list or another instance of this activity.
 * onDestroy empties the cache, closes the adapter cursors and unregisters the receiver.
 */
package com.selritra.coc.activity;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.LruCacheImageViewLoaderForActivity;
import com.selritra.coc.utils.StringUtil;

import java.util.HashMap;

public class AllStrategyActivity extends AbstractView {

	public String TAG = "allstrategyactivity";
	public AllStrategyActivity mContext;
	private ListView mListView;
	private GridView mGridView;
	private TextView mTextView;
	private LinearLayout mContentLL;
	private ActionReceiver mReceiver = null;
	private LayoutInflater mInflater = null;
	private String parentId;
	/**
	 * Row data keyed by catid. Each key is also written into the row view's content description,
	 * so the click handlers can get from a view back to its row.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
	/**
	 * Row last clicked or long-pressed. It is kept after the handler returns, so the context menu,
	 * whose listener is this activity, can refer to it.
	 */
	private HashMap<String, Object> mSelectedItem = null;
	// 内存缓存
	public LruCache<String, Bitmap> mMemoryCache;

	
	/**
	 * Only one of the two adapters is built per setUpList call, depending on the content type.
	 * closeCursor releases whichever one holds a cursor.
	 */
	private ItemListAdapter listAdapter;
	private ItemGridAdapter gridAdapter;
	/**
	 * Values of the target_cont_type extra. WORD and DATA share the word layout, PICWORD and VIDEO
	 * share the strategy layout, and PICTURE alone uses the grid.
	 */
	private static final int TYPE_WORD = 1;
	private static final int TYPE_PICWORD = 2;
	private static final int TYPE_PICTURE = 3;
	private static final int TYPE_DATA = 4;
	private static final int TYPE_VIDEO = 5;

	/**
	 * Sizes the cache at one eighth of the heap limit, counted in KB. For example, a 64 MB limit
	 * is 65536 KB, which gives an 8192 KB budget. Because sizeOf also reports KB, the two units
	 * match.
	 */
	private void initMemoryCache() {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division means a bitmap below 1 KB counts as zero. A 320-pixel-wide
				// ARGB_8888 image has 1280 row bytes; at 193 rows that is 247040 bytes, or 241 KB.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Only bitmaps evicted once the activity is destroyed are recycled. Bitmaps pushed
				// out earlier, replaced by put or removed explicitly stay alive, because a view may
				// still be drawing them.
				if (evicted && isDestroyed()) {
					if (oldValue != null && !oldValue.isRecycled()) {
						oldValue.recycle();
					}
				}
			}
		};
	}

	// 回收缓存中的所有图片
	private void recyleAllBitmaps() {
		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			mMemoryCache.evictAll();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.video_list);
		// The receiver is registered before setUpList runs, so a refresh or failure broadcast
		// caused by setUpList's own load request can be received.
		registerReceivers();
		mTextView = (TextView) findViewById(R.id.tv_title);
		mContentLL = (LinearLayout) findViewById(R.id.ll_content);
		mInflater = getLayoutInflater();
		initMemoryCache();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		parentId = intent.getStringExtra("target_catid");
		MyLog.d(TAG, "catid=" + parentId);
		// A launch without this extra is treated as a word list.
		int contType = intent.getIntExtra("target_cont_type",
				TYPE_WORD);
		String catname = intent.getStringExtra("target_catname");
		mTextView.setText(catname);
		setUpList(contType);
	}

	/**
	 * Runs before each new adapter is built and again on destroy. Only the list branch checks
	 * whether the cursor is already closed. Each adapter reference is cleared after its cursor is
	 * handled, so a second call does nothing.
	 */
	private void closeCursor() {
		if (listAdapter != null) {
			if ((listAdapter.getCursor() != null)) {
				if (!listAdapter.getCursor().isClosed()) {
					listAdapter.getCursor().close();
				}
				// The adapter is dropped only when it held a cursor.
				listAdapter = null;
			}
		}
		if (gridAdapter != null && gridAdapter.getCursor() != null) {
			gridAdapter.getCursor().close();
			gridAdapter = null;
		}
	}

	/**
	 * Clearing the field makes the second call harmless, since both onDestroyView and onDestroy
	 * call this method.
	 */
	private void unregisterReceivers() {
		if (null != mReceiver) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * The factory is asked for a receiver only once. Later calls reuse that receiver with a filter
	 * that covers the network-failure and child-refresh actions.
	 */
	private void registerReceivers() {
		
			if (mReceiver == null) {
				mReceiver = ReceiverFactory
						.create(ActionType.REFRESH_CHILD);
			}
			IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
			filter.addAction("mfcocActionChildrefresh");
			mContext.registerReceiver(mReceiver, filter);
		
	}

	/**
	 * Works in three passes over the type. The first inflates and installs the container, the
	 * second creates the adapter that takes over the cursor, and the third wires the click
	 * handlers. It calls closeCursor first, so any earlier cursor is released before the new
	 * query.
	 */
	public void setUpList(int type) {

		MyLog.d(TAG, "setupList()");
		closeCursor();
		Cursor cur = SelritraService.mTabCollection
				.getContentList(parentId);
		
		// An empty result means no local data for this category. A request carrying ActionType 25,
		// the catid and the type goes out, the views are left as they are, and the cursor is
		// closed here because no adapter takes it.
		if(cur.getCount()==0){
			// 本地没有数据时请求服务加载子分类
			Intent it = new Intent("mfcocUIAction");
			it.putExtra("ActionType", 25);
			it.putExtra("catid", parentId);
			it.putExtra("cont_type", type);
			mContext.sendBroadcast(it);
			cur.close();
		}else{

		// removeAllViews makes sure the new list or grid replaces any container left by an earlier
		// call instead of being stacked under it.
		switch (type) {
		case TYPE_WORD:
		case TYPE_PICWORD:
		case TYPE_DATA:
		case TYPE_VIDEO:
			mListView = null;
			mListView = (ListView) mInflater.inflate(R.layout.listview_custom, null);
			mContentLL.removeAllViews();
			mContentLL.addView(mListView);
			break;
		case TYPE_PICTURE:
			mGridView = null;
			mGridView = (GridView) mInflater.inflate(R.layout.gridview_custom, null);
			mContentLL.removeAllViews();
			mContentLL.addView(mGridView);
			break;
		default:
			MyLog.d(TAG, "no such type");
			break;
		}

		// DATA is bound as WORD and VIDEO as PICWORD, so ItemListAdapter only ever receives the
		// WORD or PICWORD type. From here the adapter owns the cursor until closeCursor.
		switch (type) {
		case TYPE_WORD:
		case TYPE_DATA:
			listAdapter = new ItemListAdapter(mContext, R.layout.item_word,
					cur, TYPE_WORD);
			mListView.setAdapter(listAdapter);
			mListView.setFastScrollEnabled(true);
			MyLog.d(TAG, "the items count=" + cur.getCount());
			break;
		case TYPE_PICWORD:
		case TYPE_VIDEO:
			listAdapter = new ItemListAdapter(mContext, R.layout.item_strategy,
					cur, TYPE_PICWORD);
			mListView.setAdapter(listAdapter);
			mListView.setFastScrollEnabled(true);
			MyLog.d(TAG, "the items count=" + cur.getCount());
			break;
		case TYPE_PICTURE:
			gridAdapter = new ItemGridAdapter(mContext, R.layout.item_grid, cur);
			mGridView.setAdapter(gridAdapter);
			mGridView.setFastScrollEnabled(true);
			MyLog.d(TAG, "the items count=" + cur.getCount());
			break;
		default:
			MyLog.d(TAG, "no such type");
			break;
		}
		
		
		switch (type) {
		case TYPE_WORD:
		case TYPE_PICWORD:
		case TYPE_DATA:
		case TYPE_VIDEO:
			// Resolves the tapped row through the view's content description (its catid). A child
			// value of "0" opens the leaf list together with the style. A value of "1" opens this
			// activity again one level deeper, without the style. Any other value does nothing.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					mSelectedItem = mItemMap.get(view.getContentDescription()
							.toString());
					String catid = mSelectedItem.get("catid").toString();
					String url = mSelectedItem.get("url").toString();
					int cType = Integer.parseInt(mSelectedItem.get("cont_type")
							.toString());
					int cStyle = Integer.parseInt(mSelectedItem.get("cont_style")
							.toString());
					String catName = mSelectedItem.get("catname").toString();
					String mChild = mSelectedItem.get("child").toString();
					MyLog.d(TAG, "url=" + url + "  atname=" + catName
							+ "  catid=" + catid + "  child=" + mChild
							+ "  style=" + cStyle);

					if (mChild.equals("0")) {
						Intent it = new Intent(mContext,
								NoChildListActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_style", cStyle);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					} else if (mChild.equals("1")) {
						Intent it = new Intent(mContext,
								AllStrategyActivity.class);
						
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						
						startActivity(it);
					}
				}
			});
			mListView.setOnCreateContextMenuListener(AllStrategyActivity.this);
			mListView.setCacheColorHint(0);
			mListView.setSaveEnabled(false);
			// Only records the pressed row. Returning false leaves the press unconsumed, so the
			// context menu registered above can still open.
			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent,
								View view, int position, long id) {
							if (view.getContentDescription() != null) {
								mSelectedItem = mItemMap.get(view
										.getContentDescription().toString());
							}
							return false;
						}
					});
			break;
			
		case TYPE_PICTURE:
			// Does the same as the list click handler, applied to the picture grid.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					mSelectedItem = mItemMap.get(view.getContentDescription()
							.toString());
					String catid = mSelectedItem.get("catid").toString();
					String url = mSelectedItem.get("url").toString();
					int cType = Integer.parseInt(mSelectedItem.get("cont_type")
							.toString());
					int cStyle = Integer.parseInt(mSelectedItem.get("cont_style")
							.toString());
					String catName = mSelectedItem.get("catname").toString();
					String mChild = mSelectedItem.get("child").toString();
					MyLog.d(TAG, "url=" + url + "  atname=" + catName
							+ "  catid=" + catid + "  child=" + mChild
							+ "  style=" + cStyle + "  stype=" + cType);

					if (mChild.equals("0")) {
						Intent it = new Intent(mContext,
								NoChildListActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_style", cStyle);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					} else if (mChild.equals("1")) {
						Intent it = new Intent(mContext,
								AllStrategyActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					}
				}
			});
			mGridView.setOnCreateContextMenuListener(AllStrategyActivity.this);
			mGridView.setCacheColorHint(0);
			mGridView.setSaveEnabled(false);
			mGridView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent,
								View view, int position, long id) {
							if (view.getContentDescription() != null) {
								mSelectedItem = mItemMap.get(view
										.getContentDescription().toString());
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
	}

	/**
	 * Empties the cache and unregisters the receiver but leaves the cursors open.
	 */
	public void onDestroyView() {
		super.onDestroy();
		recyleAllBitmaps();
		unregisterReceivers();
	}

	/**
	 * Recycles bitmaps, then closes cursors, then unregisters. Each step checks its own state, so
	 * running after onDestroyView does no harm.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		recyleAllBitmaps();
		closeCursor();
		unregisterReceivers();
	}

	/**
	 * Chooses the row layout from the type it is given; the layout passed to super is not used
	 * because newView is overridden. bindView sends every row to the outer bindListView, which
	 * fills the row and keeps mItemMap up to date.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {

		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mType = TYPE_WORD;
		private int mItemLayoutId = 0;

		public ItemListAdapter(Context context, int layout, Cursor c, int type) {
			super(context, layout, c);
			mContext = (Activity) context;
			mType = type;

			switch (type) {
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
			// Inflates with the parent so layout params apply, but does not attach. The adapter
			// view adds the row itself.
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			switch (mType) {
			case TYPE_WORD:
				bindListView(view, context, cur, TYPE_WORD);
				MyLog.d(TAG, "mType=" + mType);
				break;
				
			case TYPE_PICWORD:
				bindListView(view, context, cur, TYPE_PICWORD);
				MyLog.d(TAG, "mType=" + mType);
				break;
				
			case TYPE_VIDEO:
				bindListView(view, context, cur, TYPE_VIDEO);
				MyLog.d(TAG, "mType=" + mType);
				break;

			default:
				MyLog.d(TAG, "no such type");
				break;
			}

		}

	}

	/**
	 * Copies each column through StringUtil.parseNull into a new row map, files it under catid,
	 * keeps the row view in the map and tags the view with the catid. It then fills the text and,
	 * for picture rows, starts an image load through the shared memory cache.
	 */
	public void bindListView(View view, Context context, Cursor cur, int type) {
		HashMap<String, Object> item;
		int lid = StringUtil.parseNull(Integer.valueOf(cur.getInt(cur
				.getColumnIndex("_id"))));
		item = mItemMap.get(lid);

		String catid;
		String parentid;
		String url;
		String catname;
		String image;
		String conttype;
		String contstyle;
		String child;
		if (item == null) {
			catid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("catid")));
			parentid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("parentid")));
			String arrchildid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("arrchildid")));
			url = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("url")));
			catname = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("catname")));
			// The list appends this suffix to the image URL. The grid adapter uses the raw value.
			image = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("image")))+"!w640";
			conttype = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("cont_type")));
			contstyle = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("cont_style")));
			child = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("child")));
			item = new HashMap<String, Object>();

			item.put("catid", catid);
			item.put("parentid", parentid);
			item.put("arrchildid", arrchildid);
			item.put("url", url);
			item.put("catname", catname);
			item.put("image", image);
			item.put("cont_type", conttype);
			item.put("cont_style", contstyle);
			item.put("child", child);

			// If a later row has the same catid, it replaces the earlier entry, and clicks on
			// either view then resolve to the later data.
			mItemMap.put(catid, item);
		} else {
			lid = (Integer) item.get("_id");
			catid = (String) item.get("catid");
			parentid = (String) item.get("parentid");
			String arrchildid = (String) item.get("arrchildid");
			url = (String) item.get("url");
			catname = (String) item.get("catname");
			image = (String) item.get("image");
			conttype = (String) item.get("cont_type");
			contstyle = (String) item.get("cont_style");
			child = (String) item.get("child");
		}

		MyLog.d(TAG, "Bind View lid : " + lid + " catid " + catid
				+ " parentid " + parentid + " url " + url + " type=" + conttype);

		item.put("View", view);
		view.setContentDescription(catid);

		ImageView image_icon;
		TextView tv_name;
		
		

		switch (type) {
		case TYPE_WORD:
			tv_name = (TextView) view.findViewById(R.id.tv_wordname);
			tv_name.setText(catname);
			break;

		case TYPE_PICWORD:
		case TYPE_VIDEO:
			image_icon = (ImageView) view.findViewById(R.id.iv_thumb);
			// The placeholder drawable is decoded again for every bound row and handed to the
			// loader.
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.picture);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// The target width is the screen width minus 18 pixels, and the height is 193 dp
			// converted to pixels. At 1080 px wide and density 3, that gives 1062 × 579, and the
			// image is requested at half of that, 531 × 289.
			int pixelw = metrics.widthPixels - 18;
			// Density = (DPI/160)
			float scale = mContext.getResources().getDisplayMetrics().density;
			int pixelh = (int) (193*scale);
			MyLog.d(TAG, "pixelw="+pixelw+" pixelh="+pixelh);
			// 按一半尺寸加载图片
			LruCacheImageViewLoaderForActivity.loadImage(mContext, image_icon, image, mMemoryCache,
					bitmap, pixelw/2, pixelh/2);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(catname);
			break;
		default:
			MyLog.d(TAG, "no such type");
			break;
		}
	}
	
	/**
	 * Binds grid cells the same way bindListView binds list rows: it builds the row map, stores it
	 * under catid and tags the view. The difference is that the image URL is used unchanged and
	 * the thumbnail has a fixed size in dp.
	 */
	public class ItemGridAdapter extends ResourceCursorAdapter {

		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;

		public ItemGridAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mContext = (Activity) context;
			mItemLayoutId = R.layout.item_grid;
			mInflater = mContext.getLayoutInflater();
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			HashMap<String, Object> item;
			int lid = StringUtil.parseNull(Integer.valueOf(cur.getInt(cur
					.getColumnIndex("_id"))));
			item = mItemMap.get(lid);

			String catid;
			String parentid;
			String url;
			String catname;
			String image;
			String conttype;
			String contstyle;
			String child;
			if (item == null) {
				catid = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("catid")));
				parentid = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("parentid")));
				String arrchildid = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("arrchildid")));
				url = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("url")));
				catname = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("catname")));
				image = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("image")));
				conttype = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("cont_type")));
				contstyle = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("cont_style")));
				child = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("child")));
				item = new HashMap<String, Object>();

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
			} else {
				lid = (Integer) item.get("_id");
				catid = (String) item.get("catid");
				parentid = (String) item.get("parentid");
				String arrchildid = (String) item.get("arrchildid");
				url = (String) item.get("url");
				catname = (String) item.get("catname");
				image = (String) item.get("image");
				conttype = (String) item.get("cont_type");
				contstyle = (String) item.get("cont_style");
				child = (String) item.get("child");
			}

			MyLog.d(TAG, "Bind View lid : " + lid + " catid " + catid
					+ " parentid " + parentid + " url " + url + " image="
					+ image);

			item.put("View", view);
			view.setContentDescription(catid);

			ImageView image_icon = (ImageView) view
					.findViewById(R.id.iv_thumb);
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.picture);

			float scale = mContext.getResources().getDisplayMetrics().density;
			// 82 × 63 dp becomes pixels through the density. At density 2, that is 164 × 126.
			int pixelw = (int) (82*scale);
			int pixelh = (int) (63*scale);
			LruCacheImageViewLoaderForActivity
					.loadImage(mContext, image_icon, image, mMemoryCache, bitmap,
							pixelw, pixelh);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(catname);

		}

	}
}
