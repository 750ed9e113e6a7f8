/*
 * Shows the user's profile area: it reads the portrait and username from the private preferences
 * file "PrefName" and wires four rows to open other screens or show a toast. The portrait goes
 * through LruCacheImageViewLoader with this fragment's own bitmap cache, sized at an eighth of the
 * maximum heap and emptied in onDestroy. onCreate must run before onCreateView, because it sets
 * mContext, the toast and the cache that the view setup uses. onResume repeats the preference read
 * so that changes made while the fragment was away show on return.
 */
package com.selritra.coc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.coc.R;
import com.selritra.coc.activity.FavoriteActivity;
import com.selritra.coc.activity.LoginActivity;
import com.selritra.coc.activity.SelfMessageActivity;
import com.selritra.coc.activity.SettingActivity;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.LruCacheImageViewLoader;
import com.selritra.coc.utils.StringUtil;

public class Setting_Fragment extends Fragment {
	private static final String TAG = "Setting_Fragment";
	private RelativeLayout mSelfMsg, mMessageRL, mSettingRL, mFavoriteRL;
	/**
	 * Holds this fragment itself, set in onCreate, and is used to reach the hosting activity and
	 * its resources.
	 */
	private Setting_Fragment mContext;
	private TextView mName;
	private ImageView mPortrait;
	/**
	 * Created in onCreate, passed to LruCacheImageViewLoader.loadImage on each portrait load, and
	 * emptied in onDestroy.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
	private SharedPreferences mPrefs;
	private String image;
	/**
	 * Read in onCreateView and onResume; the self-message click handler checks it at click time,
	 * so it reflects the last read.
	 */
	private String name;
	/**
	 * A single Toast that showToast reuses, so repeated taps update one toast instead of creating
	 * a new one each time.
	 */
	private Toast mToast;
	/**
	 * Example: with a 64 MB heap limit, maxMemory is 65536 KB and cacheSize is 8192 KB.
	 */
	private void initMemoryCache() {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// Only removals that the cache makes itself, when it trims to fit or in evictAll,
				// recycle the bitmap. Replacing an entry through put or remove leaves the old
				// bitmap alone.
				if (evicted) {
					if (oldValue != null && !oldValue.isRecycled()) {
						oldValue.recycle();
					}

				}
			}
		};
	}
	private void recyleAllBitmaps(){
		// size() is the sum of sizeOf in kilobytes, not an entry count.
		if(mMemoryCache != null&& mMemoryCache.size()>0){
			mMemoryCache.evictAll();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// evictAll sends every entry through entryRemoved with evicted true, so each cached bitmap
		// is recycled.
		recyleAllBitmaps();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// The toast starts with empty text, and showToast fills it in before showing it.
		mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		super.onCreate(savedInstanceState);
		// The cache must exist before onCreateView hands it to the loader.
		initMemoryCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting, container, false);

		mSelfMsg = (RelativeLayout) v.findViewById(R.id.rl_self_msg);
		mMessageRL = (RelativeLayout) v.findViewById(R.id.rl_message);
		mSettingRL = (RelativeLayout) v.findViewById(R.id.rl_setting);
		mFavoriteRL = (RelativeLayout) v.findViewById(R.id.rl_favorite);
		mPortrait = (ImageView) v.findViewById(R.id.self_image);
		mName = (TextView) v.findViewById(R.id.tv_nick);

		// These are the same file and keys that onResume reads. Missing keys give an empty string,
		// which leads to the not-logged-in branch below.
		mPrefs = mContext.getActivity().getSharedPreferences("PrefName", Activity.MODE_PRIVATE);// 获取这个sharedPreferences
		image = mPrefs.getString("portrait", "");
		name = mPrefs.getString("username", "");
		MyLog.d(TAG, name);
		// A placeholder drawable is decoded here and passed to the loader with 50x50. onResume
		// passes a different drawable and 30x30.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.picture);
		LruCacheImageViewLoader.loadImage(mContext, mPortrait, image, mMemoryCache, bitmap, 50, 50);
		// A name that StringUtil.isBlank rejects shows the not-logged-in text instead.
		if (StringUtil.isBlank(name)) {
			mName.setText(R.string.tv_nologin);
		} else {
			mName.setText(name);
		}

		// 跳转的Activity对应界面
		mFavoriteRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(getActivity(), FavoriteActivity.class);
				startActivity(it);
			}
		});
		mSettingRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SettingActivity.class);
				startActivity(it);
			}
		});
		mSelfMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the login screen when no username was read, and the self-message screen
				// otherwise.
				if (StringUtil.isBlank(name)) {
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivity(it);
				} else {
					Intent it = new Intent(getActivity(), SelfMessageActivity.class);
					startActivity(it);
				}

			}
		});
		mMessageRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 这里放一个暂无消息
				showToast(R.string.no);

			}
		});

		return v;

	}

	/**
	 * res is a string resource id.
	 */
	public void showToast(int res) {
		mToast.setText(res);
		mToast.show();
	}
	 
	@Override
	public void onResume() {
	
		super.onResume();
		// onResume also runs right after onCreateView on first display, so the portrait is loaded
		// twice then, the second time with 30x30 and the portrait drawable.
		mPrefs = mContext.getActivity().getSharedPreferences("PrefName", Activity.MODE_PRIVATE);// 获取这个sharedPreferences
		image = mPrefs.getString("portrait", "");
		name = mPrefs.getString("username", "");
		MyLog.d(TAG, name);
		Bitmap portrait = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.portrait);
		LruCacheImageViewLoader.loadImage(mContext, mPortrait, image, mMemoryCache,portrait, 30, 30);
		if (StringUtil.isBlank(name)) {
			mName.setText(R.string.tv_nologin);
		} else {
			mName.setText(name);
		}
	}
}
