/*
 * Hosts the app's four-tab main screen. Each tab is backed by a fragment in R.id.realtabcontent
 * instead of TabHost content. onCreate starts SelritraService and broadcasts a UI action. It then
 * builds the indicator views in findTabView, sets up the host, attaches the tab-change listener
 * and adds the tabs in initTab. On every tab change the listener opens one transaction in ft,
 * detaches all four fragments found by tag, and lets the matching isTab* method attach or add its
 * fragment and mark its indicator. The isTab* methods only work while ft holds that open
 * transaction.
 */
package com.selritra.coc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.coc.R;
import com.selritra.coc.fragment.BBS_Fragment;
import com.selritra.coc.fragment.Cyclopedia_Fragment;
import com.selritra.coc.fragment.Home_Fragment;
import com.selritra.coc.fragment.Setting_Fragment;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.service.FloatService;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.utils.DummyTabContent;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";
	private TabHost tabHost;
	private RelativeLayout tabIndicatorHome;
	private RelativeLayout tabIndicatorCyclopedia;
	private RelativeLayout tabIndicatorBBS;
	private RelativeLayout tabIndicatorSetting;
	private TabWidget tabWidget;
	private ImageView ivTabHome;
	private ImageView ivTabCyclopedia;
	private ImageView ivTabBBS;
	private ImageView ivTabSetting;
	private TextView tvTabHome;
	private TextView tvTabCyclopedia;
	private TextView tvTabBBS;
	private TextView tvTabSetting;
	private FragmentTransaction ft;
	private Home_Fragment homeFragment;
	private Cyclopedia_Fragment cyclopediaFragment;
	private Setting_Fragment settingFragment;
	private BBS_Fragment bbsFragment;
	private LinearLayout bottom_layout;
	private MainActivity mContext = null;
    private static Boolean isExit = false;
    private static Boolean hasTask = false;
    private RelativeLayout mAboutRL;
	/**
	 * Stays 0 until a known tab has been shown, so the fallback switch then takes its default case
	 * and shows home.
	 */
	private int mCurrentTab = 0;
	private final int TYPE_HOME = 1;
	private final int TYPE_CYCLOPEDIA = 2;
	private final int TYPE_SETTING = 3;
	private final int TYPE_BBS = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		startService(new Intent(mContext, SelritraService.class));
		Intent intent = new Intent("mfcocUIAction");
		intent.putExtra("ActionType", 13);
		mContext.sendBroadcast(intent);
		MyLog.d(TAG, "sendBroadcast suc");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		// One toast is created and reused, so repeated back presses replace its text instead of
		// queueing new toasts.
		mToast = Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT);
		findTabView();
		// setup must run after findTabView finds the host and before initTab adds tabs.
		tabHost.setup();
		final TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fm = getSupportFragmentManager();
				// Fragments are looked up by tag each time because the fields may be stale; the
				// tags must match those used in the isTab* add calls.
				homeFragment = (Home_Fragment) fm.findFragmentByTag("home");
				cyclopediaFragment = (Cyclopedia_Fragment) fm
						.findFragmentByTag("cyclopedia");
				bbsFragment = (BBS_Fragment) fm.findFragmentByTag("bbs");
				settingFragment = (Setting_Fragment) fm
						.findFragmentByTag("setting");
				// Stored in a field so the isTab* methods can add or attach to this same
				// transaction before the commit at the end.
				ft = fm.beginTransaction();
				if (homeFragment != null)
					ft.detach(homeFragment);
				if (cyclopediaFragment != null)
					ft.detach(cyclopediaFragment);
				if (bbsFragment != null)
					ft.detach(bbsFragment);
				if (settingFragment != null)
					ft.detach(settingFragment);
				if (tabId.equalsIgnoreCase("home")) {
					isTabHome();
					mCurrentTab = TYPE_HOME;
				} else if (tabId.equalsIgnoreCase("cyclopedia")) {
					isTabCyclopedia();
					mCurrentTab = TYPE_CYCLOPEDIA;
				} else if (tabId.equalsIgnoreCase("bbs")) {
					isTabBBS();
					mCurrentTab = TYPE_BBS;
				} else if (tabId.equalsIgnoreCase("setting")) {
					isTabSetting();
					mCurrentTab = TYPE_SETTING;
				} else {
					switch (mCurrentTab) {
					case TYPE_HOME:
						isTabHome();
						break;
					case TYPE_CYCLOPEDIA:
						isTabCyclopedia();
						break;
					case TYPE_SETTING:
						isTabSetting();
						break;
					case TYPE_BBS:
						isTabBBS();
						break;
					default:
						isTabHome();
						break;
					}
				}
				ft.commit();
			}
		};
		// Runs while no tab exists yet. The listener is attached before initTab so that any
		// selection made while adding tabs, or by the final setCurrentTab(0), goes through the
		// fragment swap.
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(tabChangeListener);
		initTab();
		tabHost.setCurrentTab(0);
	}

	/**
	 * Marks only the home indicator as selected. It attaches the existing home fragment, or adds a
	 * new one under tag "home" when the listener found none.
	 */
	public void isTabHome() {
		tabIndicatorHome.setSelected(true);
		tabIndicatorCyclopedia.setSelected(false);
		tabIndicatorBBS.setSelected(false);
		tabIndicatorSetting.setSelected(false);
		if (homeFragment == null) {
			ft.add(R.id.realtabcontent, new Home_Fragment(), "home");
		} else {
			ft.attach(homeFragment);
		}
	}

	private long mExitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下BACK两次（间隔不超过2秒）才退出
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			// For example, the first press compares against mExitTime 0, shows the toast and
			// records the time. A second press 1500 ms later finishes the activity. A press 2500
			// ms later only shows the toast again and resets the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000){
				showToast(R.string.exit);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
		return false;
	}   
	
	private Toast mToast;
	public void showToast(int res) {
		mToast.setText(res);
		mToast.show();
	}

	/**
	 * Same pattern as isTabHome for the cyclopedia fragment and tag.
	 */
	public void isTabCyclopedia() {
		if (cyclopediaFragment == null) {
			ft.add(R.id.realtabcontent, new Cyclopedia_Fragment(),
					"cyclopedia");
		} else {
			ft.attach(cyclopediaFragment);
		}
		tabIndicatorHome.setSelected(false);
		tabIndicatorCyclopedia.setSelected(true);
		tabIndicatorBBS.setSelected(false);
		tabIndicatorSetting.setSelected(false);
	}

	/**
	 * Same pattern for the bbs fragment and tag.
	 */
	public void isTabBBS() {
		if (bbsFragment == null) {
			ft.add(R.id.realtabcontent, new BBS_Fragment(), "bbs");
		} else {
			ft.attach(bbsFragment);
		}
		tabIndicatorHome.setSelected(false);
		tabIndicatorCyclopedia.setSelected(false);
		tabIndicatorBBS.setSelected(true);
		tabIndicatorSetting.setSelected(false);
	}

	/**
	 * Same pattern for the setting fragment and tag.
	 */
	public void isTabSetting() {
		if (settingFragment == null) {
			ft.add(R.id.realtabcontent, new Setting_Fragment(), "setting");
		} else {
			ft.attach(settingFragment);
		}
		tabIndicatorHome.setSelected(false);
		tabIndicatorCyclopedia.setSelected(false);
		tabIndicatorBBS.setSelected(false);
		tabIndicatorSetting.setSelected(true);
	}

	/**
	 * Inflates four indicator views from tab_indicator with the tab widget as layout parent but
	 * not attached. The code expects child 0 to be the icon and child 1 the label in that layout.
	 */
	public void findTabView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// The tab widget is taken as the second child of the host's first LinearLayout, so the
		// activity_main structure must keep that order.
		LinearLayout layout = (LinearLayout) tabHost.getChildAt(0);
		TabWidget tw = (TabWidget) layout.getChildAt(1);
		tabIndicatorHome = (RelativeLayout) LayoutInflater.from(MainActivity.this)
				.inflate(R.layout.tab_indicator, tw, false);
		tvTabHome = (TextView) tabIndicatorHome.getChildAt(1);
		ivTabHome = (ImageView) tabIndicatorHome.getChildAt(0);
		ivTabHome
				.setBackgroundResource(R.drawable.selector_home);
		tvTabHome.setText(R.string.button_home);
		tabIndicatorCyclopedia = (RelativeLayout) LayoutInflater.from(MainActivity.this)
				.inflate(R.layout.tab_indicator, tw, false);
		tvTabCyclopedia = (TextView) tabIndicatorCyclopedia.getChildAt(1);
		ivTabCyclopedia = (ImageView) tabIndicatorCyclopedia.getChildAt(0);
		ivTabCyclopedia
				.setBackgroundResource(R.drawable.selector_cyclopedia);
		tvTabCyclopedia.setText(R.string.button_cyclopedia);
		tabIndicatorBBS = (RelativeLayout) LayoutInflater.from(MainActivity.this)
				.inflate(R.layout.tab_indicator, tw, false);
		tvTabBBS = (TextView) tabIndicatorBBS.getChildAt(1);
		ivTabBBS = (ImageView) tabIndicatorBBS.getChildAt(0);
		ivTabBBS.setBackgroundResource(R.drawable.selector_bbs);
		tvTabBBS.setText(R.string.button_bbs);
		tabIndicatorSetting = (RelativeLayout) LayoutInflater.from(MainActivity.this)
				.inflate(R.layout.tab_indicator, tw, false);
		tvTabSetting = (TextView) tabIndicatorSetting.getChildAt(1);
		ivTabSetting = (ImageView) tabIndicatorSetting.getChildAt(0);
		ivTabSetting
				.setBackgroundResource(R.drawable.selector_setting);
		tvTabSetting.setText(R.string.home_self);
	}

	/**
	 * Tab tags here must match the ids the listener compares against. DummyTabContent fills the
	 * TabHost content slot, while the real screens live in the fragments.
	 */
	public void initTab() {
		TabHost.TabSpec tSpecHome = tabHost.newTabSpec("home");
		tSpecHome.setIndicator(tabIndicatorHome);
		tSpecHome.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecHome);
		TabHost.TabSpec tSpecCyclopedia = tabHost.newTabSpec("cyclopedia");
		tSpecCyclopedia.setIndicator(tabIndicatorCyclopedia);
		tSpecCyclopedia.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecCyclopedia);
		TabHost.TabSpec tSpecBBS = tabHost.newTabSpec("bbs");
		tSpecBBS.setIndicator(tabIndicatorBBS);
		tSpecBBS.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecBBS);
		TabHost.TabSpec tSpecSetting = tabHost.newTabSpec("setting");
		tSpecSetting.setIndicator(tabIndicatorSetting);
		tSpecSetting.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecSetting);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can track each
        // visit to this screen.
        MobclickAgent.onResume(this);  
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Starts FloatService; nothing in this class calls it.
	 */
	public void initFloatService() {
		Intent intent = new Intent(mContext, FloatService.class);
		startService(intent);
	}
}
