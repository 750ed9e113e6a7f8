/*
 * Robolectric tests for MainActivity's Home tab and what it opens: shortcut headers, banner pages,
 * quick links, search and web pages, plus a failed start and the SelritraService worker thread.
 * Most tests go through home(), which waits for the home data so shortcuts, banner and links are
 * filled from the stub servers before they are read. Opened screens are checked either by the
 * intent from getNextStartedActivity, or by taking the started activity with AppHost.next and
 * reading its WebView's last loaded URL. The @After method stops the stub servers after every
 * test.
 */
package com.selritra.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;

import com.selritra.coc.activity.AllStrategyActivity;
import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.activity.NoChildListActivity;
import com.selritra.coc.activity.SearchView;
import com.selritra.coc.activity.WebPageView;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.stubs.StubServers;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home tab: its data, shortcuts, banner, quick links, search and web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Article addresses in these tests are this prefix followed by &catid=..&id=...
	 */
	private static final String ARTICLE = "http://www.gameportal.example/index.php?m=content&c=index&a=show";

	@After
	public void stopServers() {
		StubServers.stop();
	}

	private static MainActivity home() {
		MainActivity main = AppHost.start();
		AppLauncher.waitForHomeData(main);
		return main;
	}

	@Test
	public void homeFillsFromThePortalAndTabsSwitch() {
		MainActivity main = home();
		assertEquals(Arrays.asList("Walkthroughs", "Beginner Tips", "Screenshots", "Maps"),
				AppLauncher.shortcutNames(main));
		// Banner pages and their dots come in equal numbers, here four each.
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.sl_dynamic_horizontal)).getChildCount());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.ll_littlepoint)).getChildCount());
		ListView links = AppLauncher.quickLinks(main);
		// The quick-link list has header rows, so subtracting them leaves only the links.
		assertEquals(4, links.getAdapter().getCount() - links.getHeaderViewsCount());

		TabWidget tabs = main.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(1).performClick();
		// A finished switch both adds the fragment tagged cyclopedia and detaches the one tagged
		// home, so the wait checks both.
		AppHost.waitFor("the Guides tab", () -> main.getSupportFragmentManager().findFragmentByTag("cyclopedia") != null
				&& main.getSupportFragmentManager().findFragmentByTag("home").isDetached());
		assertTrue(tabs.getChildTabViewAt(1).isSelected());
		tabs.getChildTabViewAt(0).performClick();
		AppHost.waitFor("the Home tab", () -> !main.getSupportFragmentManager().findFragmentByTag("home").isDetached());

		// The first back only shows the exit toast; a second back finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeRequestFailureLeavesWithAMessage() {
		// Servers started and then stopped before the service and activity, so the home request
		// fails and the activity finishes with getdata_fail.
		AppHost.startServers();
		StubServers.stop();
		AppHost.startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor("the failure", main::isFinishing);
		assertEquals(main.getString(R.string.getdata_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceWorkerEndsWithTheService() {
		SelritraService service = AppHost.startService();
		// The worker thread is read from the service's mServiceLooper field through AppHost.read.
		Thread worker = ((Looper) AppHost.read(service, "mServiceLooper")).getThread();
		service.onStartCommand(new Intent(), 0, 1);
		// Waits until the worker's stack shows onHandleIntent, so the service is destroyed while a
		// start command is being handled.
		AppHost.waitFor("the worker's loop", () -> Arrays.stream(worker.getStackTrace())
				.anyMatch(frame -> frame.getMethodName().contains("onHandleIntent")));
		service.onDestroy();
		// The test passes only once the worker thread is no longer alive after onDestroy.
		AppHost.waitFor("the worker to end", () -> !worker.isAlive());
	}

	@Test
	public void eachShortcutKindOpensItsTarget() {
		MainActivity main = home();
		// Each header is a different kind of shortcut: header_1 a category, header_3 a leaf list,
		// header_2 an article, header_4 a page opened directly.
		main.findViewById(R.id.header_1).performClick();
		Intent category = shadowOf(main).getNextStartedActivity();
		assertEquals(AllStrategyActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("10", category.getStringExtra("target_catid"));
		assertEquals("Walkthroughs", category.getStringExtra("target_catname"));

		main.findViewById(R.id.header_3).performClick();
		Intent leaf = shadowOf(main).getNextStartedActivity();
		assertEquals(NoChildListActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals("40", leaf.getStringExtra("target_catid"));
		assertEquals(1, leaf.getIntExtra("target_cont_style", -1));
		// The leaf's style and type extras travel with the intent alongside its catid.
		assertEquals(5, leaf.getIntExtra("target_cont_type", -1));

		main.findViewById(R.id.header_2).performClick();
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(WebPageView.class.getName(), article.getComponent().getClassName());
		assertEquals(ARTICLE + "&catid=50&id=5001", article.getStringExtra("target_url"));
		// For an article, target_catid joins catid and id: catid=50 and id=5001 give 50-5001.
		assertEquals("50-5001", article.getStringExtra("target_catid"));

		main.findViewById(R.id.header_4).performClick();
		WebPageView page = AppHost.next(main, WebPageView.class);
		assertEquals(ARTICLE + "&catid=60&id=6001",
				shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl());
	}

	@Test
	public void bannerAndQuickLinkOpenTheirTargets() {
		MainActivity main = home();
		ViewGroup banner = main.findViewById(R.id.sl_dynamic_horizontal);
		banner.getChildAt(0).performClick();
		AllStrategyActivity towers = AppHost.next(main, AllStrategyActivity.class);
		assertEquals("20", towers.getIntent().getStringExtra("target_catid"));
		// Three swipes move from page 0 to page 3, the last of four.
		for (int page = 1; page < 4; page++) {
			AppHost.swipe(banner);
		}
		View lastDot = ((ViewGroup) main.findViewById(R.id.ll_littlepoint)).getChildAt(3);
		// Only the current page's dot uses the bg_img_item_true background.
		assertEquals(R.drawable.bg_img_item_true, shadowOf(lastDot.getBackground()).getCreatedFromResId());
		banner.getChildAt(3).performClick();
		assertEquals("70", AppHost.next(main, AllStrategyActivity.class).getIntent().getStringExtra("target_catid"));

		ListView links = AppLauncher.quickLinks(main);
		// A tap on the banner's row outside its pages, as on the dots, opens nothing.
		links.performItemClick(links.getAdapter().getView(0, null, links), 0, links.getAdapter().getItemId(0));
		assertNull(shadowOf(main).getNextStartedActivity());
		// The first row after the header rows is the first quick link.
		int first = links.getHeaderViewsCount();
		View row = links.getAdapter().getView(first, null, links);
		links.performItemClick(row, first, links.getAdapter().getItemId(first));
		WebPageView page = AppHost.next(main, WebPageView.class);
		assertEquals(ARTICLE + "&catid=11&id=1101",
				shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl());
	}

	@Test
	public void searchFindsStoredGuidesAndOpensThem() {
		MainActivity main = home();
		main.findViewById(R.id.ll_search).performClick();
		SearchView search = AppHost.next(main, SearchView.class);
		EditText keyword = search.findViewById(R.id.et_search);
		ListView results = search.findViewById(R.id.lv_search);

		// An empty keyword is not searched: only the isnull toast shows.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(search.getString(R.string.isnull), ShadowToast.getTextOfLatestToast());

		keyword.setText("no such guide");
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(0, results.getAdapter().getCount());

		keyword.setText("tower");
		search.findViewById(R.id.btn_search).performClick();
		// Results are names; the match for tower is the Towers category.
		assertEquals("Towers", results.getAdapter().getItem(0));
		results.performItemClick(null, 0, 0);
		assertEquals("20", AppHost.next(search, AllStrategyActivity.class).getIntent().getStringExtra("target_catid"));

		keyword.setText("desert");
		search.findViewById(R.id.btn_search).performClick();
		// desert matches chapter 2, a leaf category, so a NoChildListActivity opens.
		results.performItemClick(null, 0, 0);
		NoChildListActivity chapter = AppHost.next(search, NoChildListActivity.class);
		assertEquals("12", chapter.getIntent().getStringExtra("target_catid"));
		// Its articles are stored once the list has been fetched; then the search finds them.
		AppHost.waitFor("the articles of chapter 2",
				() -> SelritraService.mTabCollection.getContentList("12").getCount() > 0);

		// oasis names an article of chapter 2, which the search can find only now that its list
		// has been stored.
		keyword.setText("oasis");
		search.findViewById(R.id.btn_search).performClick();
		results.performItemClick(null, 0, 0);
		WebPageView page = AppHost.next(search, WebPageView.class);
		// The page title is the article's name.
		assertEquals("Oasis Defence", page.getTitle().toString());
		assertEquals(ARTICLE + "&catid=12&id=1202",
				shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl());
	}
}
