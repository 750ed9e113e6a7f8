/*
 * Shows a horizontally swiped gallery of pictures for one category entry stored in the local
 * database, followed by one extra page that links to the next sibling category under the same
 * parent. onCreate splits the incoming key into two query parts and, when rows already exist,
 * builds the URL and caption arrays through refreshGetList. showView then builds the layout, wires
 * the bottom bar and adds one placeholder ImageView per picture plus the trailing page. A page
 * listener loads each picture lazily through the shared LruCache. The current page survives
 * rotation through pageGet and the retained non-configuration instance.
 */
package com.selritra.coc.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.coc.R;
import com.selritra.coc.component.DynamicHorizontalScrollLayout;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.LruCacheImageViewLoaderForActivity;
import com.selritra.coc.utils.StringUtil;

import java.util.ArrayList;

public class PictureSlideView extends AbstractView {
	public static final int LOADING = 1001;
	private static final String TAG = "PictureSlideView";
	public static CookieManager cookieManager;
	private static final String ua = "SelriTraAPP_RADISH";

	private ActionReceiver mReceiver = null;

	private DynamicHorizontalScrollLayout scrollLayout;
	private TextView mPictureCount;

	/**
	 * One ImageView per picture, indexed like imageUrls and textAlt; created in showView.
	 */
	private ImageView[] mScrollLayoutImageView = null;
	private LinearLayout mBack, mFavor, mZan, mShare, mComment;
	private View view;

	/**
	 * catid is the full key from the intent, split into sCatId and id for picture queries;
	 * parentid selects the list of sibling categories.
	 */
	private String catid, sCatId, id, newCatid, parentid;

	private ProgressDialog mDownloadProgressDialog = null;

	private PictureSlideView mContext;
	private String[] imageUrls, textAlt, titles;

	/**
	 * Parallel arrays of the sibling categories under parentid, in cursor order, used to find the
	 * category after catid.
	 */
	private String[] mCatid, catName;

	private ArrayList<String> imageThumbUrls2 = new ArrayList<>();
	private ArrayList<String> imageUrls2 = new ArrayList<>();

	public LruCache<String, Bitmap> mMemoryCache;
	private TextView pictureText, title;
	private Button mBackButton, mSaveButton;
	private RelativeLayout imgRev;

	/**
	 * pageGet tracks the page on screen and is what gets retained on rotation; pageGetFirst is the
	 * page to open at, 0 unless a retained value was restored.
	 */
	private static int pageGet;
	private int pageGetFirst;

	private Toast mToast;
	
	private void initMemoryCache() {
		// Budget is one eighth of the maximum heap, in KB, to match sizeOf: a 64 MB heap gives
		// 65536 KB, so cacheSize is 8192 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes converted to KB, e.g. a 640x480 ARGB_8888 bitmap has 2560 row bytes, so
				// 2560 * 480 / 1024 = 1200 KB.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			// Only bitmaps evicted once the activity is destroyed are recycled; one pushed out
			// earlier may still be shown by its page, and one replaced through put is left alone.
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				if (evicted && isDestroyed() && oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}
		};
	}

	private void recycleAllBitmaps() {
		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			// evictAll reports every entry to entryRemoved with evicted set to true, so whether
			// bitmaps are recycled depends on the isDestroyed check there.
			mMemoryCache.evictAll();
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, which setOrientation performs a few lines later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		registerReceivers();
		initMemoryCache();
		setOrientation();
		// After a rotation this is the Integer returned by onRetainNonConfigurationInstance; on a
		// fresh start it is null and pageGetFirst stays 0.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			MyLog.d(TAG, "objectData");
			pageGetFirst = (Integer) data;
		}
		MyLog.d(TAG, "pageGetFirst=" + pageGetFirst);
		// Seeds pageGet so that a rotation before any swipe still keeps the starting page.
		pageGet = pageGetFirst;
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		catid = getIntent().getStringExtra("target_catid"); // 傳過來的target_id
		MyLog.d(TAG, "catid=" + catid);
		// The extra must contain a "-" separator; a missing extra throws NullPointerException, and
		// a key without "-" makes spid[1] throw ArrayIndexOutOfBoundsException.
		String[] spid = catid.split("-");
		sCatId = spid[0];
		id = spid[1];
		MyLog.d(TAG, "sCatId=" + sCatId);
		MyLog.d(TAG, "splitId=" + id);
		Cursor cur = SelritraService.mTabCollection.getPictureSlide(sCatId, id);
		MyLog.d(TAG, "cur.getcount=" + cur.getCount());
		MyLog.d(TAG, "sCatId=" + sCatId);
		MyLog.d(TAG, "id=" + id);
		// With rows already stored the slide shows at once; otherwise a request with ActionType 18
		// is broadcast, and PictureSlideViewReceiver calls refreshGetList when the refresh action
		// arrives.
		if (cur.getCount() != 0) {
			refreshGetList();
		} else {
			Intent intent = new Intent("mfcocUIAction");
			intent.putExtra("ActionType", 18);
			intent.putExtra("id", id);
			intent.putExtra("catid", sCatId);
			mContext.getApplicationContext().sendBroadcast(intent);
		}
		cur.close();
	}
	   //旋转前
	@Override
	public Object onRetainNonConfigurationInstance() {
		MyLog.d(TAG, "pageGet="+pageGet);
		return pageGet;
	}


	private void unregisterReceivers() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);

			mReceiver = null;
		}
	}

	private void registerReceivers() {
		// The receiver is created once and reused; it is registered at the start of onCreate and
		// released in onDestroy.
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_GET_PICTURE_SLIDE);
		}
		IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
		filter.addAction("mfcocActionGetPictureSlideRefresh");
		mContext.registerReceiver(mReceiver, filter);
	}

	public void refreshGetList() {
		MyLog.d(TAG, "refreshGetList()");
		Cursor cur = SelritraService.mTabCollection.getPictureSlide(sCatId, id);
		MyLog.d(TAG, "cur.getcount=" + cur.getCount() + " sCatId=" + sCatId);
		// Rows are read in cursor order, so index i of imageUrls and textAlt refers to the same
		// row.
		cur.moveToFirst();
		imageUrls = new String[cur.getCount()];
		textAlt = new String[cur.getCount()];
		for (int i = 0; i < cur.getCount(); i++) {
			String urlTemp = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("url")));
			String alt = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("alt")));
			MyLog.d(TAG, "urlTemp=" + urlTemp);
			// Appends a fixed suffix to every URL, e.g. ".../a.jpg" becomes ".../a.jpg!w640".
			imageUrls[i] = urlTemp + "!w640";
			textAlt[i] = alt;
			cur.moveToNext();
		}

		showView();
		cur.close();

	}

	private void showView() {
		MyLog.d(TAG, "showView");
		// setContentView runs again here, so every view looked up afterwards belongs to the fresh
		// layout, including when the list is built after a broadcast.
		setOrientation();
		mBack = (LinearLayout) findViewById(R.id.ll_bottom_back);
		mFavor = (LinearLayout) findViewById(R.id.ll_bottom_favor);
		mZan = (LinearLayout) findViewById(R.id.ll_bottom_zan);
		mShare = (LinearLayout) findViewById(R.id.ll_bottom_share);
		mShare.setVisibility(View.INVISIBLE);
		mComment = (LinearLayout) findViewById(R.id.ll_bottom_comment);

		// Favorite state is keyed on the full catid, not on sCatId.
		Cursor isfavor = SelritraService.mTabCollection
				.checkFavoriteItem(catid);
		MyLog.d(TAG, "isfavor.getCount()=" + isfavor.getCount());
		if (isfavor.getCount() != 0) {
			mFavor.setSelected(true);
		} else {
			mFavor.setSelected(false);
		}
		isfavor.close();

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	
		mFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Toggles the favorite: an existing row is deleted; otherwise one is inserted and
			// queried again, and only a confirmed insert shows success and selects the button.
			Cursor cur= SelritraService.mTabCollection.checkFavoriteItem(catid);
				if (cur.getCount() != 0) {
					SelritraService.mTabCollection.db.delete(
							"favorite",
							"catid" + "=" + "?",
							new String[] { catid });
					showToast(R.string.favorite_cancel);
					mFavor.setSelected(false);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("catid", catid);
					SelritraService.mTabCollection.favoriteTable.insert(cv);
					MyLog.d(TAG, "iscatid=" + catid);
					Cursor isF = SelritraService.mTabCollection
							.checkFavoriteItem(catid);
					MyLog.d(TAG, "isF.getCount()=" + isF.getCount());
					if (isF.getCount() != 0) {
						showToast(R.string.favorite_suc);
						mFavor.setSelected(true);
					}
					isF.close();
				}
				cur.close();
			}
		});

		mZan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(R.string.waiting_update);
			}
		});

		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(R.string.waiting_update);
			}
		});

		mComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PictureSlideView.this, CommentActivity.class);
				intent.putExtra("catid", catid);
				startActivity(intent);
			}
		});

		scrollLayout = (DynamicHorizontalScrollLayout) findViewById(R.id.ScrollLayoutDemo);
		mPictureCount = (TextView) findViewById(R.id.tvPictureCount);
		pictureText = (TextView) findViewById(R.id.pic_title);
		imgRev = (RelativeLayout) findViewById(R.id.img_rev);

		scrollLayout.setOutBoundary(true);

		// The trailing page is added after the pictures, so its page index equals
		// imageUrls.length.
		mScrollLayoutImageView = new ImageView[imageUrls.length];
		view = getLayoutInflater().inflate(R.layout.picture_next, null);
		// loadCatNames must run after view is inflated, since it fills the category name inside
		// that page.
		loadCatNames();
		for (int i = 0; i < imageUrls.length; i++) {
			mScrollLayoutImageView[i] = new ImageView(mContext);
			// Placeholder shown until the loader replaces it.
			mScrollLayoutImageView[i].setImageResource(R.drawable.picture);
			scrollLayout.addView(mScrollLayoutImageView[i]);
		}
		scrollLayout.addView(view);

		// Loads the first picture, places the scroller directly on it and fills the labels; if the
		// retained page is the trailing page, setContentPicture does nothing and setCurrentPage
		// hides the labels.
		setContentPicture(pageGetFirst);
		scrollLayout.mCurrentScreen = pageGetFirst;
		setCurrentPage(pageGetFirst);
		scrollLayout
				.setPageListener(new DynamicHorizontalScrollLayout.PageListener() {
					@Override
					public void page(int page) {
						MyLog.d(TAG, "page=" + page);
						// With 5 pictures, pages 0 to 4 show pictures and page 5 is the
						// next-category page.
						if (page < imageUrls.length) {
							pageGet = page;
							pictureText.setVisibility(View.VISIBLE);
							imgRev.setVisibility(View.VISIBLE);
							setCurrentPage(page);
							setContentPicture(page);

						} else {
							pageGet = page;
							pictureText
									.setVisibility(View.INVISIBLE);
							imgRev.setVisibility(View.GONE);
							mPictureCount.setText("");
							RelativeLayout rlClick = (RelativeLayout) view
									.findViewById(R.id.rl_click);
							// The click listener is set again each time the trailing page is
							// reached, replacing the previous one.
							rlClick.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MyLog.d(TAG, "onclick");
									Cursor cur = SelritraService.mTabCollection
											.getContentList(parentid);
									// Finds catid among the siblings; when a next one exists,
									// opens a new PictureSlideView for it with the same parentid
									// and finishes this one.
									for (int i = 0; i < cur.getCount(); i++) {
										if (catid.equals(mCatid[i])
												&& (i + 1) < cur.getCount()) {
											String[] spid = mCatid[i+1].split("-");
											sCatId = spid[0];
											id = spid[1];
											newCatid = mCatid[i + 1];
											MyLog.d(TAG, "shortCatid=" + sCatId);
											MyLog.d(TAG, "shortId=" + id);
											MyLog.d(TAG, "newcatid=" + newCatid);
											Intent intent = new Intent(
													PictureSlideView.this,
													PictureSlideView.class);
											intent.putExtra("target_catid",
													newCatid);
											intent.putExtra("parentid", parentid);
											startActivity(intent);
											finish();

										} else if(catid.equals(mCatid[cur.getCount()-1])){
											showToast(R.string.end_page);
										}
									}
									cur.close();
								}
							});
						}
					}
				});
	}

	/**
	 * Fills catName and mCatid from the parent's content list and writes the next sibling's name
	 * into the trailing page; if catid is last or absent, the label keeps its layout text.
	 */
	private void loadCatNames() {
		MyLog.d(TAG, "loadCatNames()");
		// get the catName and get the catname base on the catid

		TextView tvCatName = (TextView) view
				.findViewById(R.id.pic_catname);
			
			parentid = getIntent().getStringExtra("parentid");
			MyLog.d(TAG, "par=" + parentid);
			Cursor cur = SelritraService.mTabCollection
					.getContentList(parentid);
			MyLog.d(TAG, "cur.getCount()=" + cur.getCount());
			cur.moveToFirst();

			catName = new String[cur.getCount()];
			mCatid = new String[cur.getCount()];
			for (int i = 0; i < cur.getCount(); i++) {
				String catname = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("catname")));
				String cat_id = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("catid")));
				
					MyLog.d(TAG, "catname=" + catname);
				
				catName[i] = catname;
				mCatid[i] = cat_id;
				cur.moveToNext();
			}
			for (int x = 0; x < cur.getCount(); x++) {
				if (catid.equals(mCatid[x])) {
					if ((x + 1) < cur.getCount()) {
						MyLog.d(TAG, "catName=" + catName[x + 1]);
						tvCatName.setText(catName[x + 1]);
					}
				}

			}
		
		cur.close();
	}

	private void setContentPicture(int page) {
		if (page < imageUrls.length) {
			Bitmap bitmap = null;
			if (imageUrls == null) {
				MyLog.d(TAG, "imageUrl is null");
			} else {

				MyLog.d(TAG, "setContentPicture page " + page + " imageurl "
						+ imageUrls[page]);
				// Placeholder passed to the loader while the real image is fetched.
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.picture);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Target size is half of (screen width minus 18 px) by half of 193 dp, e.g. 1080
				// px wide at density 3 gives 1062 by 579, so the loader gets 531 by 289.
				int pixelw = metrics.widthPixels - 18;
				final float scale = mContext.getResources()
						.getDisplayMetrics().density;
				int pixelh = (int) (193 * scale);
				MyLog.d(TAG, "pixelw=" + pixelw + " pixelh=" + pixelh);
				LruCacheImageViewLoaderForActivity.loadImage(mContext,
						mScrollLayoutImageView[page], imageUrls[page],
						mMemoryCache, bitmap, pixelw / 2, pixelh / 2);
			}
		}
	}

	/**
	 * The counter is 1-based: page 2 of 5 shows "3/5".
	 */
	protected void setCurrentPage(int page) {
		if (page < imageUrls.length) {
			mPictureCount.setText((page + 1) + "/" + imageUrls.length);
			pictureText.setText(textAlt[page]);
			MyLog.d(TAG, "setCurrentPage page " + page + " imageurl "
					+ imageUrls[page]);
		} else {
			pictureText.setVisibility(View.INVISIBLE);
			imgRev.setVisibility(View.GONE);
			mPictureCount.setText("");

		}
	}

	@Override
	public void onDestroy() {
		MyLog.d(TAG, "onDestroy()!");
		// Unregisters first so no refresh broadcast can rebuild the views while bitmaps are being
		// evicted.
		unregisterReceivers();
		recycleAllBitmaps();
		super.onDestroy();
	}

	/**
	 * Reuses a single Toast, so quick taps replace its text rather than queuing new toasts.
	 */
	public void showToast(int res) {
		mToast.setText(res);
		mToast.show();
	

	}
	/**
	 * Chooses the layout by orientation; an orientation that is neither landscape nor portrait
	 * sets no layout.
	 */
	public void setOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.horizontal_picture_slide);
			MyLog.d(TAG, "hor");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.picture_slide);
			MyLog.d(TAG, "ver");
		}
	}
}
