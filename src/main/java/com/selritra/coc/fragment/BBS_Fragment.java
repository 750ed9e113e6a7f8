/*
 * Shows a forum thread list and lets the user open a thread or start a new post. The list is
 * requested on view creation and on every resume, with a loading panel shown. updateBBSlist then
 * swaps a new ListView over a cursor from SelritraService.mTabCollection into the layout, and
 * removetip hides the panel. The inner ItemListAdapter caches each row's fields in mItemMap under
 * the thread id and stores that id as the row view's content description, which is how a click
 * finds the fields it passes to PostsContentActivity. The receiver lives from onCreate to
 * onDestroy, while the cursor and cached thumbnails are released in onDestroyView.
 */
package com.selritra.coc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.coc.R;
import com.selritra.coc.activity.LoginActivity;
import com.selritra.coc.activity.PostActivity;
import com.selritra.coc.activity.PostsContentActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.DateUtil;
import com.selritra.coc.utils.LruCacheImageViewLoaderForActivity;
import com.selritra.coc.utils.StringUtil;

import java.util.HashMap;

public class BBS_Fragment extends Fragment {
	private static final String TAG = "BBS_Fragment";

	private SharedPreferences mPrefs;
	/**
	 * Self-reference set first in onCreate; used to reach the host activity for receiver
	 * registration and broadcasts.
	 */
	private BBS_Fragment mContext;

	/**
	 * Bitmap cache handed to the image loader; capacity and entry sizes are both counted in
	 * kilobytes.
	 */
	public LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Row field maps keyed by thread id; filled in bindView and read back by the click listener
	 * through the row's content description.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();

	private HashMap<String, Object> mSelectedItem = null;

	private LinearLayout mContentLL;
	private RelativeLayout mLoad;

	private ListView mListView;

	private ItemListAdapter listAdapter;

	/**
	 * A single toast is reused so a new message replaces the text of the shown one instead of
	 * queueing another toast.
	 */
	private Toast mToast;

	private RelativeLayout mFavoriteRL;
	private RelativeLayout mImagePost;
	private RelativeLayout mSelfMsg;
	private RelativeLayout mMessageRL;
	private RelativeLayout mSettingRL;

	/**
	 * Created lazily and set back to null on unregistering, so a later registerReceivers builds a
	 * new one.
	 */
	private ActionReceiver mReceiver = null;

	private LayoutInflater mInflater;

	/**
	 * Capacity is one eighth of the maximum heap in kilobytes; for example a 64 MB heap gives
	 * 65536 / 8 = 8192 KB.
	 */
	private void initMemoryCache() {
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Returns kilobytes to match the capacity; a 400x300 ARGB_8888 bitmap has 1600 row
				// bytes, so 1600 * 300 / 1024 = 468.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// evictAll reports entries as evicted, so recyleAllBitmaps recycles every cached
				// bitmap; an entry replaced by put or taken out with remove is passed with evicted
				// false and is not recycled here.
				if (evicted && oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}

		};

	}

	private void recyleAllBitmaps() {
		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			mMemoryCache.evictAll();
		}
	}

	/**
	 * Closes the adapter's cursor if still open and drops the adapter, so updateBBSlist and
	 * onDestroyView can both call it in any order.
	 */
	private void closeCursor() {
		if (listAdapter != null && listAdapter.getCursor() != null) {
			if (!listAdapter.getCursor().isClosed()) {
				listAdapter.getCursor().close();
			}
			listAdapter = null;
		}
	}

	/**
	 * Listens for the network-failure and list-ready actions on the host activity; each
	 * registration must be paired with unregisterReceivers, done in onDestroy.
	 */
	private void registerReceivers() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_GET_BBSLIST);
		}
		IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
		filter.addAction("mfcocActionGetBbslist");
		mContext.getActivity().registerReceiver(mReceiver, filter);

	}

	private void unregisterReceivers() {
		if (mReceiver != null) {
			mContext.getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before registerReceivers below, which reaches the activity through mContext.
		mContext = this;
		mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		super.onCreate(savedInstanceState);
		mInflater = getActivity().getLayoutInflater();
		mContext.getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		registerReceivers();
		initMemoryCache();
		mPrefs = getActivity().getSharedPreferences("PrefName", Activity.MODE_PRIVATE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bbs, container, false);
		mContentLL = (LinearLayout) v.findViewById(R.id.ll_main);
		mImagePost = (RelativeLayout) v.findViewById(R.id.rl_post);
		mLoad = (RelativeLayout) v.findViewById(R.id.ll_load);

		mLoad.setVisibility(View.VISIBLE);
		mImagePost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing or empty stored username counts as not logged in, so the user is sent
				// to log in instead of to the post screen.
				if (mPrefs.getString("username",
						"").equals("")) {
					showToast(R.string.login_first);
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivity(it);
				} else {
					Intent it = new Intent(getActivity(), PostActivity.class);
					startActivity(it);
				}
			}

		});
		// onResume sends the same request again, so a first display issues two requests.
		sendBBSlist();

		return v;
	}

	/**
	 * Asks the service to fetch the forum list.
	 */
	public void sendBBSlist() {
		Intent intent = new Intent("mfcocUIAction");
		intent.putExtra("ActionType",
				9);
		// Goes through the host activity, so the fragment must be attached when this runs.
		mContext.getActivity().sendBroadcast(intent);

	}

	/**
	 * Rebuilds the list from scratch each call: any previous views in mContentLL are dropped, the
	 * old cursor is closed before querying again, and a fresh adapter and click listener are
	 * attached.
	 */
	public void updateBBSlist() {
		mListView = null;
		mContentLL.removeAllViews();

		mListView = (ListView) mInflater.inflate(R.layout.listview_custom,
				null);

		mContentLL.addView(mListView);
		// Layout params exist only after addView, since the list was inflated without a parent.
		mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		closeCursor();
		Cursor cur = SelritraService.mTabCollection.getBBSList();
		MyLog.d(TAG, "bbslist item count=" + cur.getCount());
		listAdapter = new ItemListAdapter(getActivity(),
				R.layout.bbslist_item, cur);
		mListView.setAdapter(listAdapter);
		mListView.setFastScrollEnabled(true);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The content description holds the row's tid, written in bindView, which
						// is the key into mItemMap.
						mSelectedItem = mItemMap.get(view.getContentDescription().toString());

						String tid = mSelectedItem.get("tid").toString();
						String replies = mSelectedItem.get("replies").toString();
						String time = mSelectedItem.get("dbdateline").toString();
						String title = mSelectedItem.get("subject").toString();
						Intent it = new Intent(getActivity(),
								PostsContentActivity.class);
						it.putExtra("tid", tid);
						it.putExtra("time", time);
						it.putExtra("replies", replies);
						it.putExtra("title", title);
						startActivity(it);
					}
				});

	}

	public void showToast(int res) {
		mToast.setText(res);
		mToast.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Thumbnails and the cursor go with the view; the receiver stays until onDestroy.
		recyleAllBitmaps();
		closeCursor();
	}

	@Override
	public void onDestroy() {
		MyLog.d(TAG, "onDestroy()!");
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendBBSlist();
		mLoad.setVisibility(View.VISIBLE);
	}

	public void removetip() {
		mLoad.setVisibility(View.GONE);
	}

	/**
	 * newView always inflates bbslist_item whatever layout the constructor was given.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {
		private LayoutInflater mInflater = null;
		private int mItemLayoutId = 0;
		private Activity mContext = null;

		public ItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mItemLayoutId = R.layout.bbslist_item;
			mInflater = getActivity().getLayoutInflater();
			mContext = (Activity) context;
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
		public void bindView(View rl, Context context, Cursor cur) {
			HashMap<String, Object> item;

			int lid = StringUtil.parseNull(cur.getInt(cur
					.getColumnIndex("_id")));

			item = mItemMap.get(lid);
			String tid;
			String subject;
			String summary;
			String author;
			String replies;
			String dbdateline;
			String thumb;

			// On a cache miss every field is read from the current cursor row through
			// StringUtil.parseNull, then the map is stored under tid for the click listener.
			if (item == null) {
				tid = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("tid")));
				subject = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("subject")));
				summary = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("summary")));
				author = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("author")));
				replies = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("replies")));
				dbdateline = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("dbdateline")));
				thumb = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("thumb")));

				item = new HashMap<String, Object>();
				item.put("tid", tid);
				item.put("subject", subject);
				item.put("summary", summary);
				item.put("author", author);
				item.put("replies", replies);
				item.put("dbdateline", dbdateline);
				item.put("thumb", thumb);

				mItemMap.put(tid, item);

			} else {
				lid = (Integer) item.get("_id");
				tid = (String) item.get("tid");
				subject = (String) item.get("subject");
				summary = (String) item.get("summary");
				author = (String) item.get("author");
				replies = (String) item.get("replies");
				dbdateline = (String) item.get("dbdateline");
				thumb = (String) item.get("thumb");
			}

			MyLog.d(TAG, "Bind View lid : " + lid + " catid " + tid
					+ "  author=" + author + "  title=" + subject + "  replies="
					+ replies + "  time=" + dbdateline + "  thumb=" + thumb
					+ " summary=" + summary);

			// The tid written here is what onItemClick uses to find this row's map.
			item.put("View", rl);
			rl.setContentDescription(tid);

			ImageView image_icon = (ImageView) rl.findViewById(R.id.iv_image);

			Bitmap bitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.picture);

			// For a 1080 px wide screen at density 3: pixelw = 1080 - 120 = 960, pixelh = 960 * 9
			// / 16 = 540, margins 45, 36, 0 and 30 px, and the loader is asked for 480x270.
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			float scale = mContext.getResources().getDisplayMetrics().density;
			// The image should be a 16:9 icon.
			int pixelw = metrics.widthPixels - (int) (40 * scale);
			int pixelh = pixelw * 9 / 16;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixelw, pixelh);
			params.setMargins((int) (15 * scale), (int) (12 * scale), 0,
					(int) (10 * scale));
			image_icon.setLayoutParams(params);
			image_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image_icon.setAdjustViewBounds(true);

			if (StringUtil.isBlank(thumb)) {
				image_icon.setVisibility(View.GONE);
			} else {
				// Set explicitly because a recycled row view may have been hidden for a blank
				// thumb.
				image_icon.setVisibility(View.VISIBLE);
				// thumb is a relative path appended to a fixed base address; the decoded
				// placeholder and the shared cache go with it.
				LruCacheImageViewLoaderForActivity.loadImage(mContext,
						image_icon, "http://bbs.example/" + thumb, mMemoryCache,
						bitmap, pixelw / 2, pixelh / 2);
			}

			TextView tv_summary = (TextView) rl.findViewById(R.id.tv_summary);
			tv_summary.setText(summary);

			TextView tv_name = (TextView) rl.findViewById(R.id.tv_title);
			tv_name.setText(subject);

			TextView tv_replies = (TextView) rl.findViewById(R.id.tv_replies);
			tv_replies.setText(replies + "  ");

			TextView tv_time = (TextView) rl.findViewById(R.id.tv_time);
			// dbdateline is taken as seconds and must parse as a long; times 1000 gives
			// milliseconds for DateUtil.
			long mCurrentTime = System.currentTimeMillis();
			MyLog.d(TAG, "base=" + mCurrentTime);
			String time = DateUtil.getDisplaytime(
					Long.parseLong(dbdateline) * 1000, mCurrentTime, mContext);
			tv_time.setText(time + "  ");

			TextView tv_author = (TextView) rl.findViewById(R.id.tv_author);
			tv_author.setText(author + "  ");

		}

	}

}
