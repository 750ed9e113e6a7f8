/*
 * Downloads an image over HTTP on a background thread and shows it in an ImageView on the UI
 * thread. The response body is written to a file on external storage named by the MD5 string of
 * the URL, and that file is decoded at full size into a Bitmap. doInBackground keeps the URL and
 * file in fields, while onPostExecute works only from its result argument. Any exception leaves
 * the result null, which onPostExecute only logs.
 */
package com.selritra.coc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.selritra.coc.log.MyLog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片并缓存到SD卡，然后显示到ImageView
 */
public class LruImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private Fragment mContext;
	private String imageUrl;
	private ImageView mImageView;
	private File imagefile;

	public LruImageAsyncTask(Fragment context, ImageView imageView) {
		mContext = context;
		mImageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument given to execute is read; this line sits before the try block,
		// so an empty argument list throws rather than returning null.
		imageUrl = params[0];
		Bitmap bmp=null;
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
			
			// The directory must exist before the copy below writes the file into it.
			if (!path.exists()) {
				path.mkdirs();
			}
			BitmapUtil.copy(stream, imagefile);
			bmp= BitmapFactory.decodeFile(imagefile.getAbsolutePath());
		} catch (Exception e) {
			// Logs the URL that failed to download or decode.
			MyLog.d("LruImageAsyncTask", imageUrl);
			e.printStackTrace();
		}
		return  bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			mImageView.setImageBitmap(result);
		} else {
			MyLog.d("LruImageAsyncTask", "result is null!");
		}
	}
}
