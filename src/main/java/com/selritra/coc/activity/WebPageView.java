package com.selritra.coc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.utils.StringUtil;

/**
 * Shows target_url in a WebView, with target_catname as the title when it is given.
 */
public class WebPageView extends AbstractView {
	private static final String TAG = "WebPageView";
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// SearchView sets Portrait for articles; without it the orientation follows the device.
		if (intent.getBooleanExtra("Portrait", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		String catname = intent.getStringExtra("target_catname");
		// A blank or absent catname keeps the screen's default title.
		if (!StringUtil.isBlank(catname)) {
			setTitle(catname);
		}
		setContentView(R.layout.web_page);
		mWebView = (WebView) findViewById(R.id.wv_page);
		// Links open inside this view rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = intent.getStringExtra("target_url");
		MyLog.d(TAG, "url=" + url);
		mWebView.loadUrl(url);
	}
}
