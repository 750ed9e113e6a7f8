package com.selritra.coc.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * An empty view for each tab; the tab's fragment is what shows.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// A fresh, empty view for each tag, built with the context given at construction.
		return new View(mContext);
	}
}
