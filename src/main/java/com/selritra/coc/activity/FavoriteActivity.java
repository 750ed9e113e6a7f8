/*
 * Adds Video_Fragment as the whole content of the screen, but only on a fresh start, so recreation
 * keeps the restored fragment instead of stacking a second one.
 */
package com.selritra.coc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selritra.coc.fragment.Video_Fragment;

/**
 * Hosts Video_Fragment, the list of favourites.
 */
public class FavoriteActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new Video_Fragment()).commit();
		}
	}
}
