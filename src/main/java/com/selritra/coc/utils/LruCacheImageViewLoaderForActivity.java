package com.selritra.coc.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * Shows the cached bitmap of a url, or the placeholder while LruImageAsyncTaskForAcitivity fetches
 * it at about width x height.
 */
public class LruCacheImageViewLoaderForActivity {

	public static void loadImage(Activity activity, ImageView imageView, String url,
			LruCache<String, Bitmap> cache, Bitmap placeholder, int width, int height) {
		// Uses the same cache check as the fragment loader. On a miss, this task is also handed
		// the cache, width and height.
		if (LruCacheImageViewLoader.showCached(imageView, url, cache, placeholder)) {
			new LruImageAsyncTaskForAcitivity(activity, imageView, cache, width, height).execute(url);
		}
	}
}
