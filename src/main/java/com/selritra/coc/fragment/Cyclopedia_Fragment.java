/*
 * Lists content categories and opens the matching screen for a tapped one. onCreateView calls
 * upDateList, which puts a fresh ListView into mContentLL over the cursor from
 * SelritraService.mTabCollection.getContentList("1000"). The inner ItemListAdapter hands each row
 * to bindListView, which caches the row's columns in mItemMap under catid and writes catid into
 * the row's content description. A tap uses that id to fetch the map and chooses
 * NoChildListActivity or AllStrategyActivity by its child value. onDestroyView detaches the cursor
 * from the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.selritra.coc.R;
import com.selritra.coc.activity.AllStrategyActivity;
import com.selritra.coc.activity.NoChildListActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class Cyclopedia_Fragment extends Fragment {
	private static final String TAG = "Cyclopedia_Fragment";
	/**
	 * Row count of the latest query, used for logging.
	 */
	private int count;

	private ActionReceiver mReceiver = null;

	private Cyclopedia_Fragment mContext;

	private LinearLayout mContentLL;

	private ListView mListView;

	protected boolean isFirstClick = true;

	private LayoutInflater mInflater;

	private HashMap<String, SoftReference<Bitmap>> mAvatarMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Row field maps keyed by catid; filled in bindListView and read by both click listeners.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Set by a tap or a long press on a row.
	 */
	private HashMap<String, Object> mSelectedItem = null;

	private ItemListAdapter listAdapter;

	public LruCache<String, Bitmap> mMemoryCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getActivity().getLayoutInflater();
		mContext = this;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cyclopedia, container, false);
		mContentLL = (LinearLayout) v.findViewById(R.id.ll_content);

		upDateList();
		return v;
	}

	/**
	 * Each call inflates a new list and replaces whatever mContentLL held.
	 */
	public void upDateList() {
		mListView = null;

		mListView = (ListView) mInflater.inflate(R.layout.listview_custom,
				null);

		mContentLL.removeAllViews();
		mContentLL.addView(mListView);
		// Layout params exist only after addView, since the list was inflated without a parent.
		mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		Cursor cur = SelritraService.mTabCollection
				.getContentList("1000");
		count = cur.getCount();

		MyLog.d(TAG, "count=" + count);
		listAdapter = new ItemListAdapter(getActivity(),
				R.layout.item_strategy_list, cur);
		mListView.setAdapter(listAdapter);
		mListView.setFastScrollEnabled(true);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The content description holds the row's catid, written in bindListView.
						mSelectedItem = mItemMap.get(view
								.getContentDescription().toString());

						String catid = mSelectedItem.get("catid").toString();
						String url = mSelectedItem.get("url").toString();
						// cont_type and cont_style must be integer strings or parseInt throws.
						int cType = Integer.parseInt(mSelectedItem.get(
								"cont_type").toString());
						int cStyle = Integer.parseInt(mSelectedItem.get(
								"cont_style").toString());
						String catName = mSelectedItem.get("catname")
								.toString();
						String mChild = mSelectedItem.get("child").toString();

						MyLog.d(TAG, "url=" + url + "  atname=" + catName
								+ "  catid=" + catid + "  child=" + mChild
								+ "  style=" + cStyle);

						// child "0" opens the no-child list and also passes the style; child "1"
						// opens the strategy screen without it; any other value does nothing.
						if (mChild.equals("0")) {
							Intent it = new Intent(getActivity(),
									NoChildListActivity.class);
							it.putExtra("target_catid", catid);
							it.putExtra("target_cont_style",
									cStyle);
							it.putExtra("target_cont_type",
									cType);
							it.putExtra("target_catname",
									catName);
							startActivity(it);
						} else if (mChild.equals("1")) {
							Intent it = new Intent(getActivity(),
									AllStrategyActivity.class);
							it.putExtra("target_catid", catid);
							it.putExtra("target_cont_type",
									cType);
							it.putExtra("target_catname",
									catName);
							it.putExtra("target_catname",
									catName);
							startActivity(it);
						}

					}
				});
		// The long-click listener returns false, leaving the event unconsumed, so the context menu
		// still opens after the selection is stored.
		mListView.setOnCreateContextMenuListener(this);

		mListView.setCacheColorHint(0);
		// The list's state is not saved or restored; upDateList rebuilds it when the view is
		// created again.
		mListView.setSaveEnabled(false);

		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A row without a content description keeps the previous selection.
						if (view.getContentDescription() != null)
							mSelectedItem = mItemMap.get(view
									.getContentDescription().toString());

						return false;
					}
				});

	}

	/**
	 * The list's cursor goes with its view; a recreated view queries again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// changeCursor closes the old cursor; relies on upDateList having built listAdapter in
		// onCreateView.
		listAdapter.changeCursor(null);
	}

	/**
	 * newView always inflates item_strategy_list whatever layout the constructor was given.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mType = 1;
		private int mItemLayoutId = 0;

		public ItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mContext = (Activity) context;
			mItemLayoutId = R.layout.item_strategy_list;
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

		/**
		 * Delegates to the outer method so binding can fill the fragment's mItemMap.
		 */
		@Override
		public void bindView(View rl, Context context, Cursor cur) {
			bindListView(rl, context, cur);

		}

	}

	/**
	 * On a cache miss reads nine columns through StringUtil.parseNull and stores them under catid;
	 * only catname is shown, and the other fields serve the click listener.
	 */
	public void bindListView(View rl, Context context, Cursor cur) {

		HashMap<String, Object> item;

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

		if (item == null) {

			catid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("catid")));
			parentid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("parentid")));
			arrchildid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("arrchildid")));
			url = StringUtil.parseNull(cur.getString(cur.getColumnIndex("url")));
			catname = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("catname")));
			image = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("image")));
			conttype = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("cont_type")));
			contstyle = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("cont_style")));
			child = StringUtil.parseNull(cur
					.getString(cur.getColumnIndex("child")));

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
			arrchildid = (String) item.get("arrchildid");
			url = (String) item.get("url");
			catname = (String) item.get("catname");
			image = (String) item.get("image");
			conttype = (String) item.get("cont_type");
			contstyle = (String) item.get("cont_style");
			child = (String) item.get("child");
		}

		MyLog.d(TAG, "Bind View lid : " + lid + " catid " + catid
				+ " parentid " + parentid + " url " + url + " type=" + conttype);

		// The catid written here is what the click listeners use to find this row's map.
		item.put("View", rl);
		rl.setContentDescription(catid);

		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		tv_name.setText(catname);

	}

}
