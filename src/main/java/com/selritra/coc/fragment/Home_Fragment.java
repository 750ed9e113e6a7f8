/*
 * Builds the home screen: a row of four header buttons, a paging banner of head pictures with page
 * dots, and a list of quick links, all inside one fragment. Header button labels, images and click
 * targets come from SharedPreferences keys suffixed 0 to 3. The banner and list rows come from
 * cursors returned by SelritraService.mTabCollection. onCreateView wires the header buttons and
 * then starts CreateTask, whose main-thread completion runs updateFast to build the banner and
 * list. Bitmaps go through one LruCache that recycles what it evicts, and onDestroyView empties
 * that cache and closes the list cursor.
 */
package com.selritra.coc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import com.selritra.coc.activity.AllStrategyActivity;
import com.selritra.coc.activity.NoChildListActivity;
import com.selritra.coc.activity.SearchView;
import com.selritra.coc.activity.WebPageView;
import com.selritra.coc.component.DynamicHorizontalScrollLayout;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.LruCacheImageViewLoaderForActivity;
import com.selritra.coc.utils.LruImageAsyncTask;
import com.selritra.coc.utils.StringUtil;

import java.util.HashMap;

public class Home_Fragment extends Fragment {
	private static final String TAG = "Home_Fragment";
	/**
	 * Holds this fragment itself, so inner listeners and tasks reach getActivity() and
	 * getResources() through it.
	 */
	private Home_Fragment mContext;
	protected boolean isFirstClick = true;
	private LinearLayout mContentLL,mContentLL1;// headpic ll
	private RelativeLayout mHeader1,mHeader2,mHeader3,mHeader4,mHeadmore;// first header every button
	private RelativeLayout mInner1,mInner2,mInner3,mInner4;//inflate
	private RelativeLayout mRe1,mRe2;
	private ImageView mImage1,mImage2,mImage3,mImage4;
	private TextView mText1,mText2,mText3,mText4;
	private TextView mLine;
	private SelritraService mService;
	private LinearLayout searchLL;// serch button
	private ListView mListView;
	private ItemListAdapter listAdapter;
	private Toast mToast;
	/**
	 * Maps a row's catid to the values read for that row plus its bound view; bindView fills it
	 * and the click handlers look rows up by the view's content description.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, Object> mSelectedItem = null;
	private ActionReceiver mReceiver = null;
	private DynamicHorizontalScrollLayout scrollLayout;
	private int mPageCount;
	private ImageView[] mScrollLayoutImageView;
	private ImageView mLittlePointImageView;
	private LinearLayout mLittlePointLayout;
	private int pageGetFirst = 0;
	private LayoutInflater mInflater;
	private String[] imageUrls, redirectStrings,redirecttypeStrings;
	/**
	 * Public so the image loaders can share the cache. It is replaced by initMemoryCache, which
	 * runs in both onCreate and onCreateView.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
	private SharedPreferences mPrefs;
	public Home_Fragment() {		
	}
	/**
	 * Sizes the cache in kilobytes: maxMemory is divided by 1024 to give KB, and an eighth of that
	 * is the budget. For example, a 64 MB heap gives 65536 KB and a cache of 8192 KB.
	 */
	private void initMemoryCache(){
		final int memClass = (int) (Runtime.getRuntime().maxMemory()/1024);
		final int cacheSize = memClass / 8;		
		mMemoryCache = new LruCache<String,Bitmap>(cacheSize){
				    @Override
				    protected int sizeOf(String key, Bitmap bitmap){
					 	// Returns a bitmap's weight in KB to match the budget's unit. For example,
					 	// a 640x360 ARGB_8888 bitmap has 2560 row bytes, so 2560 * 360 / 1024 =
					 	// 900 KB.
					 	return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			        }
			       
			        @Override
			        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			            // Recycles only when the entry is evicted, which includes evictAll. An
			            // entry replaced by a put for the same key arrives with evicted false and
			            // is left alone.
			            if (evicted && oldValue!=null && !oldValue.isRecycled()){//evicted and bitmap not recycled
			            	oldValue.recycle();
			            }
			        }	    	
		};		
	}
	
	/**
	 * evictAll reaches entryRemoved with evicted set for each entry, so every cached bitmap is
	 * recycled here. The size check skips that work when the cache is null or empty.
	 */
	private void recyleAllBitmaps(){
		if(mMemoryCache!=null && mMemoryCache.size()>0){
			mMemoryCache.evictAll();//clear all bitmaps
			MyLog.d("Home recycle", "recycled bitmap");
		}
		System.gc();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Takes the inflater from the host activity, which updateFast later uses to inflate the
		// banner header and the list view.
		mInflater = getActivity().getLayoutInflater();
		super.onCreate(savedInstanceState);
		// registerReceivers and initMemoryCache also run in onCreateView. The receiver is guarded
		// by a null check, so it is registered only once, but each call to initMemoryCache builds
		// a fresh cache.
		registerReceivers();
		initMemoryCache();
	}
	
	/**
	 * Closes the adapter's cursor if it is still open and then drops the adapter. When there is no
	 * adapter or no cursor, nothing is changed.
	 */
	private void closeCursor(){
		if(null!=listAdapter && null!=listAdapter.getCursor()){
			if(!listAdapter.getCursor().isClosed()){
				listAdapter.getCursor().close();	
			}
			listAdapter=null;
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home, container, false);
		registerReceivers();
		initMemoryCache();
		searchLL = (LinearLayout) v.findViewById(R.id.ll_search);
		searchLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SearchView.class);
				startActivity(i);
			}
		});

		mContentLL = (LinearLayout) v.findViewById(R.id.ll_content);
		mContentLL1 = (LinearLayout) v.findViewById(R.id.ll_content2);
		// Holds the per-slot header settings. Keys ending in 0 to 3 belong to header_1 to header_4
		// in that order.
		mPrefs = getActivity().getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
		mHeader1 = (RelativeLayout) v.findViewById(R.id.header_1);// first head of the page
		mHeader2 = (RelativeLayout) v.findViewById(R.id.header_2);
		mHeader3 = (RelativeLayout) v.findViewById(R.id.header_3);
		mHeader4 = (RelativeLayout) v.findViewById(R.id.header_4);
		
		// Each header slot gets its own inflated head_button. Child 0 is taken as the icon and
		// child 1 as the label, so the layout must keep that child order.
		mInner4 = (RelativeLayout) mInflater.inflate(R.layout.head_button,null);
		mHeader4.addView(mInner4);
		mImage4 = (ImageView) mInner4.getChildAt(0);
		mText4 = (TextView) mInner4.getChildAt(1);
		
		mInner3 = (RelativeLayout) mInflater.inflate(R.layout.head_button,null);
		mHeader3.addView(mInner3);
		mImage3 = (ImageView) mInner3.getChildAt(0);
		mText3 = (TextView) mInner3.getChildAt(1);
		
		mInner2 = (RelativeLayout) mInflater.inflate(R.layout.head_button,null);
		mHeader2.addView(mInner2);
		mImage2 = (ImageView) mInner2.getChildAt(0);
		mText2 = (TextView) mInner2.getChildAt(1);
    	
		mInner1 = (RelativeLayout) mInflater.inflate(R.layout.head_button,null);
		mHeader1.addView(mInner1);
		mImage1 = (ImageView) mInner1.getChildAt(0);
		mText1 = (TextView) mInner1.getChildAt(1);
		
		mHeader1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// A redirect type of "1" opens a category and "0" opens a web page. For a
						// category, child "1" opens AllStrategyActivity and "0" opens
						// NoChildListActivity, and any other value does nothing. cont_type and
						// cont_style go through Integer.parseInt, so a non-numeric stored value
						// throws NumberFormatException.
						String redirectType = mPrefs.getString("bprefredirect_type0", "1");
						if(redirectType.equals("1")){
							String catid = mPrefs.getString("bprefrediret0", "1");
							String child = mPrefs.getString("child0", "1");
							int cType = Integer.parseInt(mPrefs.getString("cont_type0", "0"));
							int cStyle = Integer.parseInt(mPrefs.getString("cont_style0", "1"));
							String catName = mPrefs.getString("bprefname0", "1");
							MyLog.d(TAG, "redirect=" + catid + " type=" + cType
									+ " style=" + cStyle + " name=" + catName);
							if (child.equals("1")) {
								Intent it = new Intent(getActivity(),
										AllStrategyActivity.class);
								it.putExtra("target_catid", catid);
								it.putExtra("target_cont_type", cType);
								it.putExtra("target_catname", catName);
								startActivity(it);
							} else if (child.equals("0")) {
								Intent it = new Intent(getActivity(),
										NoChildListActivity.class);
								it.putExtra("target_catid", catid);
								it.putExtra("target_cont_style", cStyle);
								it.putExtra("target_cont_type", cType);
								it.putExtra("target_catname", catName);
								startActivity(it);
							}
						}else if (redirectType.equals("0")) {
							Intent it = new Intent(getActivity(),
									WebPageView.class);
							it.putExtra("target_url", mPrefs.getString(
									"bprefrediret0", "1"));
							it.putExtra("isvisible", true);
							it.putExtra("Portrait", true);
							startActivity(it);
						}

					}

				});
		
		mHeader2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String redirectType = mPrefs.getString("bprefredirect_type1", "1");
				if (redirectType.equals("1")) {
					String catid = mPrefs.getString("bprefrediret1", "1");
					MyLog.d(TAG, "redirect=" + catid);
					String child = mPrefs.getString("child1", "1");
					int cType = Integer
							.parseInt(mPrefs.getString("cont_type1", "1"));
					int cStyle = Integer.parseInt(mPrefs.getString(
							"cont_style1", "1"));
					String catName = mPrefs.getString("bprefname1", "1");
					if (child.equals("1")) {
						Intent it = new Intent(getActivity(),
								AllStrategyActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					} else if (child.equals("0")) {
						Intent it = new Intent(getActivity(),
								NoChildListActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_style", cStyle);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					}
				} else if (redirectType.equals("0")) {
						String url = mPrefs.getString("bprefrediret1", "1");
						MyLog.d(TAG, "head button2 url="+url);
						// Pulls two ids out of the stored query string. With "catid=12&id=34", the
						// last "=" gives id "34". Cutting three characters before that "=" removes
						// "&id" and leaves "catid=12", whose last "=" gives "12". The extra is
						// then "12-34". The string must end in a three-letter key before its last
						// "=", or the substring indexes go wrong.
						int index = url.lastIndexOf("=");
						String id = url.substring(index + 1);
						MyLog.d(TAG, "idHome=" + id);
						String str = url.substring(0, index - 3);
						int ind = str.lastIndexOf("=");
						String sCatid = str.substring(ind + 1);
						MyLog.d(TAG, "catidHome=" + sCatid);
						String catid_id = sCatid + "-" + id; 
						MyLog.d(TAG, "catid_idHome=" + catid_id);
						Intent it = new Intent(getActivity(),
								WebPageView.class);
						it.putExtra("target_url", url);
						it.putExtra("target_catid",catid_id);
						// This slot's page opens with isvisible false, while slots 1, 3 and 4 pass
						// true.
						it.putExtra("isvisible", false);
						it.putExtra("Portrait", true);
						startActivity(it);
				}
			}
		});
		
		mHeader3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {// pic3
				String redirectType = mPrefs.getString("bprefredirect_type2", "1");
				if (redirectType.equals("1")) {
					String catid = mPrefs.getString("bprefrediret2", "1");
					String child = mPrefs.getString("child2", "1");
					int cType = Integer.parseInt(mPrefs.getString("cont_type2",
							"1"));
					int cStyle = Integer.parseInt(mPrefs.getString(
							"cont_style2", "1"));
					String catName = mPrefs.getString("bprefname2", "1");
					if (child.equals("1")) {
						Intent it = new Intent(getActivity(),
								AllStrategyActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					} else if (child.equals("0")) {
						Intent it = new Intent(getActivity(),
								NoChildListActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_style", cStyle);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					}
				} else if (redirectType.equals("0")) {
					Intent it = new Intent(getActivity(),WebPageView.class);
					it.putExtra("target_url", mPrefs.getString("bprefrediret2","1"));
					it.putExtra("isvisible", true);
					it.putExtra("Portrait", true);
					startActivity(it);
				}
			}
		});
		
		mHeader4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {// pic4
				String redirectType = mPrefs.getString("bprefredirect_type3", "1");
				if (redirectType.equals("1")) {
					String catid = mPrefs.getString("bprefrediret3", "1");
					String child = mPrefs.getString("child3", "1");
					int cType = Integer.parseInt(mPrefs.getString("cont_type3","1"));
					int cStyle = Integer.parseInt(mPrefs.getString("cont_style3","1"));
					String catName = mPrefs.getString("bprefname3", "1");
					if (child.equals("1")) {
						Intent it = new Intent(getActivity(),
								AllStrategyActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					} else if (child.equals("0")) {
						Intent it = new Intent(getActivity(),
								NoChildListActivity.class);
						it.putExtra("target_catid", catid);
						it.putExtra("target_cont_style", cStyle);
						it.putExtra("target_cont_type", cType);
						it.putExtra("target_catname", catName);
						startActivity(it);
					}
				} else if (redirectType.equals("0")) {
					Intent it = new Intent(getActivity(),WebPageView.class);
					it.putExtra("target_url", mPrefs.getString("bprefrediret3","1"));
					it.putExtra("isvisible", true);
					it.putExtra("Portrait", true);
					startActivity(it);
				}
			}
		});
		// The task does no background work. Its onPostExecute runs updateFast on the main thread
		// after onCreateView has returned the view.
		new CreateTask().execute();
		return v;
	}

	/**
	 * onPostExecute is the only step with an effect. doInBackground returns null, and that result
	 * is ignored.
	 */
	public class CreateTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... arg0) {
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			updateFast();
		}
	}

	/**
	 * Rebuilds the banner header and the quick-link list from scratch on each call. Banner pages
	 * come from showHeadPic, the header labels and images come from the prefs, and the list uses a
	 * new cursor after closeCursor has released the old one.
	 */
	public void updateFast() {
		mHeadmore = (RelativeLayout) mInflater.inflate(R.layout.home_header_more, null);
	    scrollLayout = (DynamicHorizontalScrollLayout) mHeadmore.findViewById(R.id.sl_dynamic_horizontal);
	    scrollLayout.setOutBoundary(false);
	    mLittlePointLayout = (LinearLayout) mHeadmore.findViewById(R.id.ll_littlepoint);
	    showHeadPic();
	    scrollLayout.setVisibility(View.VISIBLE);
	    // mPrefs is assigned in onCreateView too, so a header click before this point finds it.
	    mPrefs = mContext.getActivity().getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
	    
	    Bitmap image3 = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.tongguan);
		Bitmap image8 = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.paota);
		Bitmap image9 = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.daoju);
		Bitmap image10 = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.xinde);
		// Each header gets its label from bprefnameN and its image from bprefimageN, loaded by
		// LruImageAsyncTask into the matching icon.
		mText4.setText(mPrefs.getString("bprefname3",""));
		new LruImageAsyncTask(mContext, mImage4).execute(mPrefs.getString("bprefimage3", "1"));
		mText3.setText(mPrefs.getString("bprefname2",""));
		new LruImageAsyncTask(mContext, mImage3).execute(mPrefs.getString("bprefimage2", "1"));
		mText2.setText(mPrefs.getString("bprefname1",""));
		new LruImageAsyncTask(mContext, mImage2).execute(mPrefs.getString("bprefimage1", "1"));
		mText1.setText(mPrefs.getString("bprefname0",""));
		new LruImageAsyncTask(mContext, mImage1).execute(mPrefs.getString("bprefimage0", "1"));
		mListView = null;
		mListView = (ListView) mInflater.inflate(R.layout.listview_custom, null);
		mListView.setDivider(null);
		// Clears the container first, so a repeated call leaves one list rather than stacking
		// them.
		mContentLL1.removeAllViews();
		mContentLL1.addView(mListView);
		// getLayoutParams is only non-null after addView, so the height is forced to MATCH_PARENT
		// only at this point.
		mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		// The banner is added as a list header before setAdapter. On older platform versions,
		// addHeaderView throws if it is called after an adapter is set.
		mListView.addHeaderView(mHeadmore);
		closeCursor();
		// The new cursor becomes owned by listAdapter, and closeCursor on the next rebuild or in
		// onDestroyView closes it.
		Cursor cur = SelritraService.mTabCollection.getFastList();
		MyLog.d(TAG, "fast items count ="+cur.getCount());
		listAdapter = new ItemListAdapter(getActivity(), R.layout.fastlink, cur);
		mListView.setAdapter(listAdapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				// A row without a content description, such as the header view, is not a link. An
				// unknown catid leaves mSelectedItem null.
				if(view.getContentDescription()==null)
					return;
				mSelectedItem = mItemMap.get(view.getContentDescription().toString());
				String catid = mSelectedItem.get("catid").toString();
				String url = mSelectedItem.get("url").toString();
				MyLog.d(TAG, "url="+url);
				Intent it = new Intent(getActivity(),WebPageView.class);
				it.putExtra("target_catid", catid);
				it.putExtra("target_url", url);
				it.putExtra("Portrait", false);
				getActivity().startActivity(it);
			}
		});
		// Registers this fragment for context menus, and the long-click handler below sets
		// mSelectedItem first. Returning false lets the long press continue to the context menu.
		mListView.setOnCreateContextMenuListener(this);
		mListView.setCacheColorHint(0);
		mListView.setSaveEnabled(false);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
				if(view.getContentDescription()!=null)
				mSelectedItem = mItemMap.get(view.getContentDescription().toString());
				return false;
			}
		});
	}
	
	/**
	 * Reads the head-picture rows into three parallel arrays of image URL, redirect and redirect
	 * type. It then builds one placeholder page per row and loads only the current page's image at
	 * first. With zero rows, the cursor is closed and no pages are built.
	 */
	private void showHeadPic() {
			Cursor c = SelritraService.mTabCollection.getHeadPic();// get headpic from table
			// One page hides the dots. More than one shows them. Zero leaves the dot layout's
			// visibility unchanged.
			if (c.getCount()==1) {
				mLittlePointLayout.setVisibility(View.GONE);
			} else if (c.getCount()>1) {
				mLittlePointLayout.setVisibility(View.VISIBLE);
			}
			mPageCount = c.getCount();
			MyLog.d(TAG, "headpic cur.getcount="+ c.getCount());
			if (c.getCount()==0) {
				c.close();
				return ;
			}
			
			c.moveToFirst();
			imageUrls = new String[c.getCount()];
			redirectStrings = new String[c.getCount()];
			redirecttypeStrings = new String[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				String urlTemp = StringUtil.parseNull(c.getString(c.getColumnIndex("image")));
				String redirect = StringUtil.parseNull(c.getString(c.getColumnIndex("redirect")));
				String redirect_type = StringUtil.parseNull(c.getString(c.getColumnIndex("redirect_type")));
				// Every image URL gets the same fixed suffix appended before it is loaded.
				imageUrls[i] = urlTemp+"!w640";
				MyLog.d(TAG, "imageUrls="+imageUrls[i]);
				redirectStrings[i] = redirect;
				redirecttypeStrings[i] = redirect_type;
				c.moveToNext();
			}
			c.close();
			mScrollLayoutImageView = new ImageView[imageUrls.length];
			DisplayMetrics metrics = new DisplayMetrics(); 
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  
			int pixelw = metrics.widthPixels; 
			// The banner is screen-wide with a 16:9 shape. For example, a width of 1080 gives 1080
			// * 9 / 16 = 607 px, because integer division drops the .5.
			int trueH = pixelw*9/16;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(pixelw, trueH);
			RelativeLayout.LayoutParams paramR = new RelativeLayout.LayoutParams(pixelw, trueH);
			scrollLayout.setLayoutParams(paramR);
			
			scrollLayout.removeAllViews();
			for (int i = 0; i < imageUrls.length; i++) {
				mScrollLayoutImageView[i] = new ImageView(getActivity());					
				// Each page starts with the placeholder drawable. The real image replaces it when
				// setContentPicture runs for that page.
				mScrollLayoutImageView[i].setImageResource(R.drawable.picture);
				mScrollLayoutImageView[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				mScrollLayoutImageView[i].setLayoutParams(params);
				scrollLayout.addView(mScrollLayoutImageView[i]);
			}
			
			// pageGetFirst is 0 in this code, so the banner opens on its first page.
			scrollLayout.mCurrentScreen = pageGetFirst;
			setCurrentPage(pageGetFirst);
			setContentPicture(scrollLayout.mCurrentScreen);
			
			// Every page gets the same listener. The handler reads mCurrentScreen, so the index it
			// uses is the page showing at click time.
			View.OnClickListener headClick = new View.OnClickListener() {

				public void onClick(View v) {
					final int k = scrollLayout.mCurrentScreen;
		            
					// Type "0" opens redirectStrings[k] as a web page. Type "1" treats it as a
					// catid and reads child, cont_type, cont_style and catname from that
					// category's row. The row is read through moveToFirst, so the catid is
					// expected to exist.
					if(redirecttypeStrings[k].equals("0")){
						Intent it = new Intent(getActivity(), WebPageView.class);
						it.putExtra("target_url", redirectStrings[k]);
						MyLog.d(TAG, "headpic url="+redirectStrings[k]);
						it.putExtra("isvisible", false);
						it.putExtra("Portrait", true);
						startActivity(it);
					}else if (redirecttypeStrings[k].equals("1")) {
						String catid = redirectStrings[k];
						Cursor c = SelritraService.mTabCollection.getItem(catid);
						c.moveToFirst();
						String child = c.getString(c.getColumnIndex("child"));
						int cType = Integer.parseInt(c.getString(c.getColumnIndex("cont_type")));
						int cStyle = Integer.parseInt(c.getString(c.getColumnIndex("cont_style")));
						String catName = c.getString(c.getColumnIndex("catname"));
						c.close();
						if (child.equals("1")) {
							Intent it = new Intent(getActivity(),
									AllStrategyActivity.class);
							it.putExtra("target_catid", catid);
							it.putExtra("target_cont_type", cType);
							it.putExtra("target_catname", catName);
							startActivity(it);
						} else if (child.equals("0")) {
							Intent it = new Intent(getActivity(),NoChildListActivity.class);
							it.putExtra("target_catid", catid);
							it.putExtra("target_cont_style", cStyle);
							it.putExtra("target_cont_type", cType);
							it.putExtra("target_catname", catName);
							startActivity(it);
						}
					}
				}
			};
			for (ImageView page : mScrollLayoutImageView) {
				page.setOnClickListener(headClick);
			}
			// On each page change, the dots are redrawn and that page's image is loaded. Images
			// are therefore fetched lazily, one page at a time, as pages are shown.
			scrollLayout.setPageListener(new DynamicHorizontalScrollLayout.PageListener() {
		        public void page(int page) {
		            setCurrentPage(page);
		            setContentPicture(page);
		            MyLog.d(TAG, "page="+page);
		        }
	        });
	}

	/**
	 * page must be within 0 to imageUrls.length - 1. The null check covers the case where no head
	 * pictures have been read yet.
	 */
	private void setContentPicture(int page) {
		if (imageUrls != null) {
			new LruImageAsyncTask(mContext,mScrollLayoutImageView[page]).execute(imageUrls[page]);
		}
	}
	
	protected void setCurrentPage(int page) {
		// Recreates every dot on each call rather than updating the old ones. With zero pages the
		// loop adds nothing, and with exactly one page the dots are not touched.
		if (mPageCount != 1) {
	        mLittlePointLayout.removeAllViews();
			// One dot a page; the dot whose id matches the page is highlighted.
			for (int i = 0; i < mPageCount; i++) {
				mLittlePointImageView = new ImageView(mContext.getActivity());
				mLittlePointImageView.setBackgroundResource(R.drawable.bg_img_item);
				mLittlePointImageView.setId(i);
				if (mLittlePointImageView.getId() == page){
					mLittlePointImageView.setBackgroundResource(R.drawable.bg_img_item_true);
				}
				mLittlePointLayout.addView(mLittlePointImageView);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		MyLog.d(TAG, "onDestroy()!");	
		// The receiver lives as long as the fragment rather than its view, so it is unregistered
		// here and not in onDestroyView.
		unregisterReceivers();
		super.onDestroy();
		MyLog.d("Home recycle destroy", "recycled bitmap");
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Releases view-bound resources. It recycles all cached bitmaps and closes the list
		// cursor, which updateFast recreates when a new view is built.
		recyleAllBitmaps();
		closeCursor();
		MyLog.d("Home recycle destroyview", "recycled bitmap");
	}
	
	private void unregisterReceivers() {
		if (mReceiver != null) {
			mContext.getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * The factory's REFRESH_HOME receiver listens for the network-fail and home-refresh broadcasts.
	 */
	private void registerReceivers() {
		// Registered once, when the receiver is made, so a recreated view does not add it again.
		if (mReceiver == null) {
			mReceiver = ReceiverFactory
					.create(ActionType.REFRESH_HOME);
			IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
			filter.addAction("mfcocActionHomeRefresh");
			mContext.getActivity().registerReceiver(mReceiver, filter);
		}
	}

	public void showToast(int res) {
		// Builds a new Toast on each call and keeps only the latest one in mToast.
		mToast = Toast.makeText(mContext.getActivity(), "", Toast.LENGTH_SHORT);
		mToast.setText(res);
		mToast.show();
	}
	
	/**
	 * Binds quick-link rows from the fast-list cursor. Each row's catid is set as its view's
	 * content description, and that value is the key the list click handlers use to look the row
	 * up in mItemMap.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;
		
		public ItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mContext = (Activity) context;
			// The row layout is fixed to fastlink whatever layout id is passed to the constructor.
			mItemLayoutId = R.layout.fastlink;
			mInflater = mContext.getLayoutInflater();
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates with the parent so the layout's own params apply, and passes false because
			// the ListView attaches rows itself.
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@Override
		public void bindView(View rl, Context context, Cursor cur) {
			int lid;
			String thumb;
			String catid,url;
			lid = StringUtil.parseNull(Integer.valueOf(cur.getInt(cur.getColumnIndex("_id"))));
			HashMap<String, Object> item = mItemMap.get(lid);
			String title = "";
			// On a cache miss, the row's columns are read, null-parsed with StringUtil.parseNull
			// and stored in mItemMap under the catid.
			if (item == null) {
				catid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catid")));
				url = StringUtil.parseNull(cur.getString(cur.getColumnIndex("url")));
				title = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catname")));
				thumb = StringUtil.parseNull(cur.getString(cur.getColumnIndex("thumb")));
				item = new HashMap<String, Object>();
				item.put("catid", catid);
				item.put("url", url);
				item.put("catname", title);
				item.put("thumb", thumb);
				mItemMap.put(catid, item);
			} else {
				lid = (Integer) item.get("_id");
				String id = (String) item.get("id");
				catid = (String) item.get("catid");
				url = (String) item.get("url");
				title = (String) item.get("catname");
				thumb = (String) item.get("thumb");
			}
			
			MyLog.d(TAG, "Bind View lid : " + lid + " catid " + catid + " url "+ url);
			// The bound view is stored with the row's values, so the latest view bound for a catid
			// replaces the earlier one.
			item.put("View", rl);
			
			rl.setContentDescription(catid);
			ImageView image_icon = (ImageView) rl.findViewById(R.id.iv_thumb);
			Bitmap bitmap =  BitmapFactory.decodeResource(mContext.getResources(), R.drawable.picture);
			DisplayMetrics metrics = new DisplayMetrics(); 
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  
			float scale = mContext.getResources().getDisplayMetrics().density;
			// The thumbnail spans the screen width minus 70 dp and uses a 16:9 shape. For example,
			// a width of 1080 at density 3 gives 1080 - 210 = 870 px wide and 870 * 9 / 16 = 489
			// px high, with side margins of 105 px and a bottom margin of 60 px.
			int pixelw = metrics.widthPixels-(int)(70*scale); 
			int trueH = pixelw*9/16;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixelw, trueH);
			params.setMargins((int)(35*scale), (int)(35*scale), (int)(35*scale), (int)(20*scale));
			image_icon.setLayoutParams(params);
			// Loads the thumbnail at the computed size through the fragment's shared cache,
			// showing the placeholder bitmap until the real image is set.
			LruCacheImageViewLoaderForActivity.loadImage(mContext,image_icon,thumb,mMemoryCache,bitmap,pixelw,trueH);
			
			TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
			tv_name.setText(title);
		}
	}

}
