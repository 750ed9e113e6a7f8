/*
 * Shows the stored comments of one gallery, then asks the service for newer ones, and lets the
 * user post a comment. Requests go out as "mfcocUIAction" broadcasts carrying an ActionType and
 * catid, which UIActionReceiver hands to an UploadConn thread. Results come back through the
 * receiver registered here. refreshGetList reads the stored comments into a SimpleCursorAdapter.
 * Each swap closes the cursor it replaces, and onDestroy closes the last one.
 */
package com.selritra.coc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.BitmapUtil;
import com.selritra.coc.utils.StringUtil;

/**
 * The comments of one gallery (catid): the stored ones at once, fresh ones when they arrive, and
 * a field to post one.
 */
public class CommentActivity extends AbstractView {
	private static final String TAG = "CommentActivity";
	private CommentActivity mContext;
	private String catid;
	private EditText mContent;
	private ListView mListView;
	private SimpleCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.comment);
		// Registered before fillData sends its request, so a refresh broadcast that answers it is
		// not missed.
		registerReceivers(ActionType.REFRESH_GET_POST, "mfcocActionGetRefresh", "mfcocActionPostRefresh");
		catid = getIntent().getStringExtra("catid");
		mContent = (EditText) findViewById(R.id.et_comment);
		mListView = (ListView) findViewById(R.id.lv_comment);
		// No cursor yet; refreshGetList supplies it. Flags 0 register no content observer, so the
		// list changes only when a new cursor is swapped in.
		mAdapter = new SimpleCursorAdapter(mContext, R.layout.item_comment, null,
				new String[] { "username", "content", "format_time" },
				new int[] { R.id.tv_name, R.id.tv_content, R.id.tv_time }, 0);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank comment shows a toast and sends nothing. The field is cleared right
				// after the broadcast, and the list itself is not changed here.
				String content = mContent.getText().toString().trim();
				if (StringUtil.isBlank(content)) {
					BitmapUtil.showToast(mContext, R.string.isnull);
					return;
				}
				Intent intent = new Intent("mfcocUIAction");
				intent.putExtra("ActionType", 16);
				intent.putExtra("catid", catid);
				intent.putExtra("content", content);
				mContext.sendBroadcast(intent);
				mContent.setText("");
			}
		});
		refreshGetList();
		fillData();
	}

	/**
	 * Asks the service for the newest comments (ActionType 17).
	 */
	public void fillData() {
		Intent intent = new Intent("mfcocUIAction");
		intent.putExtra("ActionType", 17);
		intent.putExtra("catid", catid);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Shows the comments stored for catid.
	 */
	public void refreshGetList() {
		// The adapter takes ownership of this cursor; it stays open while shown.
		Cursor cur = SelritraService.mTabCollection.getComment(catid);
		MyLog.d(TAG, "comments=" + cur.getCount());
		// swapCursor hands back the old cursor without closing it, so it is closed here to avoid
		// leaking one cursor per refresh.
		Cursor old = mAdapter.swapCursor(cur);
		if (old != null) {
			old.close();
		}
	}

	@Override
	public void onDestroy() {
		// changeCursor, unlike swapCursor, closes the cursor it replaces, which releases the last
		// one shown.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}
}
