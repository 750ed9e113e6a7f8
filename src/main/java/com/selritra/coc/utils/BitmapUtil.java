package com.selritra.coc.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

	public static void showToast(Context context, int res) {
		Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes the whole stream to the file and closes both.
	 */
	public static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read gives -1 at the end of the stream, and more than 0 otherwise for a non-empty
			// buffer.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * The system's crop screen for a picture: square, 200 x 200, the result returned as "data".
	 */
	public static Intent cropIntent(Uri uri) {
		// Square, 200 x 200, and returned inline as "data" because return-data is set.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Saves the bitmap as a new JPEG in mfcoc/mfcoc image/folder on the external storage.
	 */
	public static File saveJpeg(Bitmap bit, String folder) throws IOException {
		File path = new File(Environment.getExternalStorageDirectory(), "mfcoc/mfcoc image/" + folder);
		path.mkdirs();
		// Named by the current millisecond.
		File file = new File(path, System.currentTimeMillis() + ".jpg");
		OutputStream out = new FileOutputStream(file);
		try {
			// 100 is the highest JPEG quality.
			bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			// Closed even when compress throws.
			out.close();
		}
		return file;
	}
}
