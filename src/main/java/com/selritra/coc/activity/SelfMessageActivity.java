/*
 * Shows the logged-in user's profile from the "PrefName" preferences and sends edits to the
 * service as "mfcocUIAction" broadcasts. Saving info sends ActionType 7 and changing the password
 * sends 6, each with the stored uid. A new portrait comes from the camera or the gallery and
 * passes through the crop screen. The cropped picture is saved and sent as ActionType 8. Answers
 * come through the receiver registered for the password, image and user-info actions. Logging out
 * deletes each stored login key and closes the screen.
 */
package com.selritra.coc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.utils.BitmapUtil;
import com.selritra.coc.utils.LruCacheImageViewLoaderForActivity;
import com.selritra.coc.utils.StorageHelper;
import com.selritra.coc.utils.StringUtil;
import com.selritra.coc.utils.SysUtil;

import java.io.File;
import java.io.IOException;

/**
 * The logged-in user's profile: portrait, address, sex and signature, password and log-out.
 */
public class SelfMessageActivity extends AbstractView {
	private static final String TAG = "SelfMessageActivity";
	/** What UploadConn.parseLogin stores; logging out forgets it. */
	private static final String[] LOGIN_KEYS = { "username", "portrait", "sex", "email",
			"address", "uid", "imghash", "session_id", "cookiepre", "auth", "saltkey",
			"weibo_state", "qq_state", "sign", "ucid" };
	/**
	 * Three distinct codes let onActivityResult tell a gallery pick, a camera shot and a crop
	 * apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int CROP_REQUEST_CODE = 2;
	private SelfMessageActivity mContext;
	private SharedPreferences mPrefs;
	private ImageView mPortrait;
	private EditText mAddress, mSex, mSign, mOldPassword, mNewPassword, mRePassword;
	/**
	 * File the camera writes to. It is set before the camera starts and read back when its result
	 * arrives.
	 */
	private File mFile;
	/**
	 * Default LruCache counts entries, so this holds up to 1024 bitmaps.
	 */
	public LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(1024);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.self_message);
		registerReceivers(ActionType.REFRESH_GET_POST_CHANGE_PASSWORD, "mfcocActionPostChangepassword",
				"mfcocActionPostImage", "mfcocActionUserinfoupload");
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		mPortrait = (ImageView) findViewById(R.id.iv_portrait);
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
		// The portrait address stored at login, loaded at 100 x 100 px; an empty preference gives
		// the loader an empty address.
		LruCacheImageViewLoaderForActivity.loadImage(mContext, mPortrait,
				mPrefs.getString("portrait", ""), mMemoryCache, placeholder, 100, 100);
		((TextView) findViewById(R.id.tv_name)).setText(mPrefs.getString("username", ""));
		mAddress = (EditText) findViewById(R.id.et_address);
		mSex = (EditText) findViewById(R.id.et_sex);
		mSign = (EditText) findViewById(R.id.et_sign);
		mAddress.setText(mPrefs.getString("address", ""));
		mSex.setText(mPrefs.getString("sex", ""));
		mSign.setText(mPrefs.getString("sign", ""));
		mOldPassword = (EditText) findViewById(R.id.et_old_password);
		mNewPassword = (EditText) findViewById(R.id.et_new_password);
		mRePassword = (EditText) findViewById(R.id.et_re_password);

		// Sends the trimmed fields as they are, blank ones included.
		findViewById(R.id.btn_save_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("mfcocUIAction");
				intent.putExtra("ActionType", 7);
				intent.putExtra("uid", mPrefs.getString("uid", ""));
				intent.putExtra("address", mAddress.getText().toString().trim());
				intent.putExtra("sex", mSex.getText().toString().trim());
				intent.putExtra("sign", mSign.getText().toString().trim());
				mContext.sendBroadcast(intent);
			}
		});
		findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old = mOldPassword.getText().toString().trim();
				String npassword = mNewPassword.getText().toString().trim();
				String nspassword = mRePassword.getText().toString().trim();
				// All three password fields must be filled; otherwise a toast shows and nothing is
				// sent.
				if (StringUtil.isBlank(old) || StringUtil.isBlank(npassword)
						|| StringUtil.isBlank(nspassword)) {
					BitmapUtil.showToast(mContext, R.string.isnull);
					return;
				}
				Intent intent = new Intent("mfcocUIAction");
				intent.putExtra("ActionType", 6);
				intent.putExtra("uid", mPrefs.getString("uid", ""));
				intent.putExtra("opassword", old);
				intent.putExtra("npassword", npassword);
				intent.putExtra("nspassword", nspassword);
				mContext.sendBroadcast(intent);
			}
		});
		mPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtil.photoListPopupwindow(mContext, v, new View.OnClickListener() {
					@Override
					public void onClick(View button) {
						// The camera starts only when the storage check passes; otherwise the tap
						// does nothing.
						if (button.getId() == R.id.tpCamera && StorageHelper.checkStorageState(mContext)) {
							File path = new File(Environment.getExternalStorageDirectory(), "mfcoc/mfcoc image/portrait");
							path.mkdirs();
							// A millisecond timestamp names the file, so each shot gets a new one.
							mFile = new File(path, System.currentTimeMillis() + ".jpg");
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							// With "output" set, the camera writes the picture to mFile, which is
							// why the camera case crops from mFile rather than from the returned
							// data.
							intent.putExtra("output", Uri.fromFile(mFile));
							startActivityForResult(intent, CAMERA_REQUEST_CODE);
						} else if (button.getId() == R.id.tpChoose) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, IMAGE_REQUEST_CODE);
						}
					}
				});
			}
		});
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = mPrefs.edit();
				for (String key : LOGIN_KEYS) {
					editor.remove(key);
				}
				// commit writes synchronously, so the keys are gone before the screen finishes.
				editor.commit();
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, shot or crop changes nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			crop(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			crop(Uri.fromFile(mFile));
			break;
		case CROP_REQUEST_CODE:
			// The crop screen returns the bitmap under "data" because cropIntent asks for
			// return-data.
			if (data != null && data.getExtras() != null) {
				savePortrait((Bitmap) data.getExtras().getParcelable("data"));
			}
			break;
		}
	}

	private void crop(Uri uri) {
		MyLog.d(TAG, "uri=" + uri);
		startActivityForResult(BitmapUtil.cropIntent(uri), CROP_REQUEST_CODE);
	}

	/** Saves the cropped picture, shows it and sends it as the new portrait (ActionType 8). */
	private void savePortrait(Bitmap bit) {
		try {
			// Saved under the portrait folder and shown at once, before the service answers. On
			// IOException it is only logged, so the view keeps the old picture and nothing is
			// sent.
			File file = BitmapUtil.saveJpeg(bit, "portrait");
			mPortrait.setImageBitmap(bit);
			Intent intent = new Intent("mfcocUIAction");
			intent.putExtra("ActionType", 8);
			intent.putExtra("file_src", file.getAbsolutePath());
			mContext.sendBroadcast(intent);
		} catch (IOException e) {
			MyLog.e(TAG, "savePortrait", e);
		}
	}
}
