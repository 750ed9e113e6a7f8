/*
 * Searches the stored category list (getStrategyList) for names holding the keyword, ignoring
 * case. The matches are shown as a plain list. mResults and the adapter's name list are filled in
 * the same order, so a tapped position indexes straight into mResults. open then picks the target
 * screen from the row's child value. This screen registers no receiver, so the onDestroy inherited
 * from AbstractView has nothing to unregister.
 */
package com.selritra.coc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.BitmapUtil;
import com.selritra.coc.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Searches the stored categories and articles by name and opens a result as the Guides screens
 * do.
 */
public class SearchView extends AbstractView {
	private static final String TAG = "SearchView";
	private SearchView mContext;
	private EditText mKeyword;
	private ListView mListView;
	/**
	 * One map per match, keyed by the six columns copied in search; rebuilt on every search.
	 */
	private ArrayList<HashMap<String, String>> mResults = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.search);
		mKeyword = (EditText) findViewById(R.id.et_search);
		mListView = (ListView) findViewById(R.id.lv_search);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = mKeyword.getText().toString().trim();
				if (StringUtil.isBlank(keyword)) {
					BitmapUtil.showToast(mContext, R.string.isnull);
				} else {
					search(keyword);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mResults.get(position));
			}
		});
	}

	private void search(String keyword) {
		// Results of the previous search are dropped before the new scan.
		mResults.clear();
		ArrayList<String> names = new ArrayList<String>();
		// Both sides are lowercased with the same locale, so "Wall" matches "Stone walls".
		String key = keyword.toLowerCase(Locale.getDefault());
		Cursor cur = SelritraService.mTabCollection.getStrategyList();
		while (cur.moveToNext()) {
			String catname = StringUtil.parseNull(cur.getString(cur.getColumnIndex("catname")));
			if (catname.toLowerCase(Locale.getDefault()).contains(key)) {
				HashMap<String, String> item = new HashMap<String, String>();
				// These columns are copied so that open can work without the cursor, which is
				// closed below.
				for (String column : new String[] { "catid", "catname", "child", "cont_type",
						"cont_style", "url" }) {
					item.put(column, StringUtil.parseNull(cur.getString(cur.getColumnIndex(column))));
				}
				mResults.add(item);
				names.add(catname);
			}
		}
		cur.close();
		MyLog.d(TAG, "keyword=" + keyword + " results=" + names.size());
		// A new adapter is set each time, so an empty result shows an empty list.
		mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_search, names));
	}

	/**
	 * child "1" lists sub-categories, "0" lists articles; an article, which has no child value,
	 * opens its url.
	 */
	private void open(HashMap<String, String> item) {
		String child = item.get("child");
		Intent it;
		// "1" opens the category screen with only its content type; "0" opens the article list
		// with style and type; any other value opens the url in a portrait WebPageView.
		if (child.equals("1")) {
			it = new Intent(mContext, AllStrategyActivity.class);
			it.putExtra("target_cont_type", Integer.parseInt(item.get("cont_type")));
		} else if (child.equals("0")) {
			it = new Intent(mContext, NoChildListActivity.class);
			it.putExtra("target_cont_style", Integer.parseInt(item.get("cont_style")));
			it.putExtra("target_cont_type", Integer.parseInt(item.get("cont_type")));
		} else {
			it = new Intent(mContext, WebPageView.class);
			it.putExtra("target_url", item.get("url"));
			it.putExtra("Portrait", true);
		}
		// Every target gets the catid and catname, whatever screen is chosen.
		it.putExtra("target_catid", item.get("catid"));
		it.putExtra("target_catname", item.get("catname"));
		startActivity(it);
	}
}
