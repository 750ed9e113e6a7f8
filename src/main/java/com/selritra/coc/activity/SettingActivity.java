/*
 * Settings screen whose only handler opens the About screen from the rl_about row; it inherits
 * AbstractView but registers no receiver.
 */
package com.selritra.coc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selritra.coc.R;

/**
 * The settings screen; its one row opens About.
 */
public class SettingActivity extends AbstractView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, About.class));
			}
		});
	}
}
