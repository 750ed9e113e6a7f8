/*
 * Downloads an image, caches it as a file on external storage, and decodes it scaled down towards
 * a target width and height. The file is decoded twice: a bounds-only pass reads the image size,
 * and a second pass decodes with a sample size worked out from that size. On success,
 * onPostExecute puts the bitmap into the caller's LruCache under the URL and then shows it. Any
 * exception ends in a null result, which onPostExecute skips apart from logging.
 */
package com.selritra.coc.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.selritra.coc.log.MyLog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片并缓存到SD卡，按目标宽高缩放后显示到ImageView
 */
public class LruImageAsyncTaskForAcitivity extends AsyncTask<String, Void, Bitmap> {
	private Activity mContext;
	private String imageUrl;
	private ImageView mImageView;
	private File imagefile;
	private int w;
	private int h;
	private LruCache<String, Bitmap> mLruCache;
	/**
	 * vwidth and vheight divide the image size below, so a zero value throws inside the try block
	 * and the task yields null.
	 */
	public LruImageAsyncTaskForAcitivity(Activity context, ImageView imageView,LruCache<String, Bitmap> lrucache,int vwidth,int vheight) {
		mContext = context;
		mImageView = imageView;
		mLruCache = lrucache;
		w=vwidth;
		h=vheight;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		imageUrl = params[0];
		try {

			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream stream = conn.getInputStream();
			// 根据URL得到文件名称
			String md5 = StringUtil.encodeByMD5(imageUrl);
			// 存在SD卡根目录下的 mfcoc/mfcoc image 目录
			File path = new File(Environment.getExternalStorageDirectory(),
					"mfcoc/mfcoc image");
			imagefile = new File(path, md5);
			if (!path.exists()) {
				path.mkdirs();
			}
			BitmapUtil.copy(stream, imagefile);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// With this flag set, decodeFile only fills outWidth and outHeight and returns no
			// bitmap.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagefile.getAbsolutePath(),opt);
			// 计算缩放比例
			int rw = opt.outWidth / w;
			// Integer division rounds down: a 1000x600 image for a 300x300 view gives rw=3 and
			// rh=2.
			int rh = opt.outHeight / h;
			int finalResult = 1;
			// The larger ratio wins, 3 in that example, so scaling follows the dimension that
			// overshoots most.
			finalResult = rw > rh ? rw : rh;
			// An image smaller than the target gives a ratio of 0, and this branch clamps it to 1,
			// which means no subsampling.
			if (finalResult > 1) {
				opt.inSampleSize = finalResult;
			} else {
				opt.inSampleSize = 1;
			}
			// The flag must be cleared here, or the second decode would again return only bounds.
			opt.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(imagefile.getAbsolutePath(), opt);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		MyLog.d("LruImageAsyncTaskForAcitivity", "result="+(result==null));
		if (result != null) {
			// The cache key is the full URL, not the MD5 file name.
			mLruCache.put(imageUrl, result);
			mImageView.setImageBitmap(result);
			MyLog.d("LruImageAsyncTaskForAcitivity", "resultw="+result.getWidth()+" resulth="+result.getHeight());
		}
	}
}
