/*
 * Shows a forum thread rebuilt from stored rows, then asks the service for fresh content
 * (ActionType 20). A reply runs as a chain of calls. The button freezes the message and its time,
 * resets mIndex and calls reReplyImage. Each call of reReplyImage uploads one queued picture. The
 * call after the last picture sends the reply itself, to the thread or to the post tapped last.
 * Pictures are queued by picking an image, cropping it and saving it as a JPEG whose path joins
 * mList. refresh rebuilds every view and resets the reply target.
 */
package com.selritra.coc.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.BitmapUtil;
import com.selritra.coc.utils.LruCacheImageViewLoaderForActivity;
import com.selritra.coc.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One forum thread: its posts with their pictures and the replies made to each, and a field to
 * reply to the thread or, after a tap on a post, to that post.
 */
public class PostsContentActivity extends AbstractView {
	private static final String TAG = "PostsContentActivity";
	/**
	 * Request codes tell onActivityResult whether a picked image or a cropped one has come back.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CROP_REQUEST_CODE = 1;
	private PostsContentActivity mContext;
	private SharedPreferences mPrefs;
	private String tid;
	private View mLoad;
	private LinearLayout mPosts;
	private EditText mReply;
	private TextView mPhotoNum;
	/** The post a reply goes to, its columns by name; null replies to the thread. */
	private ContentValues mReplyTo = null;
	/**
	 * Absolute paths of the cropped pictures waiting to go with the next reply; mIndex is the next
	 * one to upload.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private int mIndex = 0;
	/**
	 * Message and time are captured at the tap, so every call in the upload chain sends the same
	 * values.
	 */
	private String mMessage;
	private String posttime;
	/**
	 * Default LruCache counts each entry as one, so this holds up to 4096 bitmaps for the
	 * attachment loader.
	 */
	public LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(4096);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.posts_content);
		registerReceivers(ActionType.REFRESH_GET_BBSITEM_CONTENT, "mfcocActionGetBbsitemContent",
				"mfcocActionReplybbs", "mfcocActionReplybbspictrue");
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		tid = getIntent().getStringExtra("tid");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		mLoad = findViewById(R.id.ll_load);
		mPosts = (LinearLayout) findViewById(R.id.ll_posts);
		mReply = (EditText) findViewById(R.id.et_reply);
		mPhotoNum = (TextView) findViewById(R.id.tv_imagenumbers);
		findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No stored username means not logged in: the login screen opens and nothing is
				// sent.
				if (StringUtil.isBlank(mPrefs.getString("username", ""))) {
					BitmapUtil.showToast(mContext, R.string.login_first);
					startActivity(new Intent(mContext, LoginActivity.class));
				} else if (StringUtil.isBlank(mReply.getText().toString())) {
					BitmapUtil.showToast(mContext, R.string.isnull);
				} else {
					mMessage = mReply.getText().toString().trim();
					// Unix seconds as a string, e.g. 12345678 ms becomes "12345".
					posttime = "" + System.currentTimeMillis() / 1000;
					// The upload chain starts from the first queued picture.
					mIndex = 0;
					reReplyImage();
				}
			}
		});
		findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		});
		refresh();
		sendContentBroadcast();
	}

	/**
	 * Asks the service for the thread (ActionType 20).
	 */
	public void sendContentBroadcast() {
		Intent intent = new Intent("mfcocUIAction");
		intent.putExtra("ActionType", 20);
		intent.putExtra("tid", tid);
		mContext.sendBroadcast(intent);
	}

	public void removetip() {
		mLoad.setVisibility(View.GONE);
	}

	/**
	 * Uploads the reply's next picture (ActionType 24); once all are up, sends the reply (22).
	 */
	public void reReplyImage() {
		// Each call sends at most one picture and then returns, so the next picture waits for the
		// next call.
		if (mIndex < mList.size()) {
			Intent intent = new Intent("mfcocUIAction");
			intent.putExtra("ActionType", 24);
			intent.putExtra("file_src", mList.get(mIndex));
			mContext.sendBroadcast(intent);
			mIndex++;
			return;
		}
		Intent intent = new Intent("mfcocUIAction");
		intent.putExtra("ActionType", 22);
		intent.putExtra("message", mMessage);
		intent.putExtra("posttime", posttime);
		intent.putExtra("tid", tid);
		// rid 0 marks a reply to the thread. A tapped post replaces it with that post's rid and
		// copies its pid and notice columns as strings. ContentValues.getAsString gives null for a
		// column the row lacks.
		intent.putExtra("rid", 0);
		if (mReplyTo != null) {
			intent.putExtra("rid", mReplyTo.getAsInteger("rid"));
			for (String column : new String[] { "pid", "noticeauthor", "noticeauthormsg", "noticetrimstr" }) {
				intent.putExtra(column, mReplyTo.getAsString(column));
			}
		}
		MyLog.d(TAG, "reply tid=" + tid + " message=" + mMessage);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Clears the reply, its pictures and the counter once the forum has accepted the reply.
	 */
	public void replied() {
		mReply.setText("");
		mList.clear();
		mPhotoNum.setText("");
	}

	/**
	 * Lists the stored posts of the thread, each with its pictures and the replies made to it.
	 */
	public void refresh() {
		// Old views are dropped first so repeated refreshes don't duplicate posts.
		mPosts.removeAllViews();
		// One placeholder is decoded per refresh and shared by every picture of the thread.
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.picture);
		Cursor cur = SelritraService.mTabCollection.getBBSItemContent(tid);
		MyLog.d(TAG, "posts=" + cur.getCount());
		while (cur.moveToNext()) {
			View post = getLayoutInflater().inflate(R.layout.item_post, mPosts, false);
			final String pid = cur.getString(cur.getColumnIndex("pid"));
			final String author = cur.getString(cur.getColumnIndex("author"));
			((TextView) post.findViewById(R.id.tv_author)).setText(author);
			((TextView) post.findViewById(R.id.tv_time)).setText(cur.getString(cur.getColumnIndex("dateline")));
			((TextView) post.findViewById(R.id.tv_content)).setText(cur.getString(cur.getColumnIndex("message")));
			addPictures((ViewGroup) post.findViewById(R.id.ll_pictures), pid, placeholder);
			ViewGroup replies = (ViewGroup) post.findViewById(R.id.ll_replies);
			// The replies of a post are looked up by the thread and that post's rid.
			Cursor reply = SelritraService.mTabCollection.getReply(tid, cur.getInt(cur.getColumnIndex("rid")));
			while (reply.moveToNext()) {
				TextView text = new TextView(mContext);
				text.setTextColor(0xff424242);
				text.setText(reply.getString(reply.getColumnIndex("author")) + ": "
						+ reply.getString(reply.getColumnIndex("message")));
				replies.addView(text);
				// A reply's pictures go into the same group, right after its text.
				addPictures(replies, reply.getString(reply.getColumnIndex("pid")), placeholder);
			}
			reply.close();
			// The row is copied now because the cursor moves on and is closed; the click listener
			// keeps this copy as the reply target.
			final ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cur, row);
			post.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mReplyTo = row;
					mReply.setHint(getString(R.string.reply_to, author));
				}
			});
			mPosts.addView(post);
		}
		cur.close();
		// Rows kept by the old views are gone, so the reply falls back to the thread and its plain
		// hint.
		mReplyTo = null;
		mReply.setHint(R.string.reply_hint);
	}

	/**
	 * Adds the stored pictures of one post or reply to the group, 200 px each.
	 */
	private void addPictures(ViewGroup pictures, String pid, Bitmap placeholder) {
		Cursor attachments = SelritraService.mTabCollection.getAttachments(pid, tid);
		while (attachments.moveToNext()) {
			ImageView image = new ImageView(mContext);
			// Fixed 200 x 200 px, the same size the loader is asked to decode to.
			pictures.addView(image, new LinearLayout.LayoutParams(200, 200));
			// The picture address is a fixed base plus the row's url and attachment columns,
			// joined with nothing between them.
			String url = "http://bbs.example/" + attachments.getString(attachments.getColumnIndex("url"))
					+ attachments.getString(attachments.getColumnIndex("attachment"));
			LruCacheImageViewLoaderForActivity.loadImage(mContext, image, url, mMemoryCache, placeholder, 200, 200);
		}
		attachments.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop, or one with no data, leaves the queue unchanged.
		if (resultCode == RESULT_CANCELED || data == null) {
			return;
		}
		if (requestCode == IMAGE_REQUEST_CODE) {
			// The picked image's uri goes to the crop screen, whose result returns under
			// CROP_REQUEST_CODE.
			startActivityForResult(BitmapUtil.cropIntent(data.getData()), CROP_REQUEST_CODE);
		} else if (requestCode == CROP_REQUEST_CODE && data.getExtras() != null) {
			try {
				Bitmap bit = data.getExtras().getParcelable("data");
				// The crop result is saved to the bbs_pictrue folder and queued, and the counter
				// shows the queue size. On IOException it is logged and dropped, and the counter
				// stays as it was.
				mList.add(BitmapUtil.saveJpeg(bit, "bbs_pictrue").getAbsolutePath());
				mPhotoNum.setText(String.valueOf(mList.size()));
			} catch (IOException e) {
				MyLog.e(TAG, "save picture", e);
			}
		}
	}
}
