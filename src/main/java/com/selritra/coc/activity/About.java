/*
 * Sets up the about screen. After the parent onCreate, it inflates the about layout, looks up the
 * two image views and attaches a click listener to each. The activity keeps a reference to itself
 * and holds no other state.
 */
package com.selritra.coc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selritra.coc.R;

public class About extends AbstractView{
	
	private static final String TAG = "About";
	private About mContext = null;
	
	private ImageView mWeibo;
	private ImageView mWeixin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.about);
		mWeibo = (ImageView)findViewById(R.id.sina_care);
		mWeixin = (ImageView)findViewById(R.id.weixin_care);
		
		mWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
}
