package com.selritra.coc.utils;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * Shows the cached bitmap of a url, or the placeholder while LruImageAsyncTask fetches it.
 */
public class LruCacheImageViewLoader {

	public static void loadImage(Fragment fragment, ImageView imageView, String url,
			LruCache<String, Bitmap> cache, Bitmap placeholder, int width, int height) {
		// The cached bitmap or the placeholder is set at once on the calling thread. Only a cache
		// miss on a non-blank url starts a fetch.
		if (showCached(imageView, url, cache, placeholder)) {
			new LruImageAsyncTask(fragment, imageView).execute(url);
		}
	}

	/**
	 * Shows the cached bitmap of url, else the placeholder; true when url is still to be fetched.
	 */
	static boolean showCached(ImageView imageView, String url, LruCache<String, Bitmap> cache,
			Bitmap placeholder) {
		// A null or blank url never reaches the cache, so it shows the placeholder and fetches
		// nothing.
		Bitmap cached = StringUtil.isBlank(url) ? null : cache.get(url);
		imageView.setImageBitmap(cached != null ? cached : placeholder);
		return cached == null && !StringUtil.isBlank(url);
	}
}
