/*
 * Robolectric tests that drive the Guides tab through its screens: the category list, sub-category
 * lists and grids, leaf lists fetched from stub servers, article pages, picture galleries,
 * comments and favourites. Each test starts the app with AppHost.start and reaches a screen by
 * tapping rows found by the text they show. Where a screen fills in asynchronously, it waits with
 * AppHost.waitFor. A row can only be found once it is laid out, so rows waits until every adapter
 * item has a child view before any tap or read. Tests that call StubServers.stop partway do so to
 * make later fetches fail, or to show that data comes from storage.
 */
package com.selritra.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selritra.coc.activity.AllStrategyActivity;
import com.selritra.coc.activity.CommentActivity;
import com.selritra.coc.activity.FavoriteActivity;
import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.activity.NoChildListActivity;
import com.selritra.coc.activity.PictureSlideView;
import com.selritra.coc.activity.WebPageView;
import com.selritra.coc.stubs.StubServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** The Guides tab: categories, article lists, galleries, comments and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough for every row of a picture list
public class GuidesTest {

	/**
	 * Runs after every test, including the ones that already stopped the servers partway.
	 */
	@After
	public void stopServers() {
		StubServers.stop();
	}

	/** Top categories, a word list and a grid of sub-categories, a fetched leaf list, an article page. */
	@Test
	public void categoriesLeadToAnArticlePage() {
		// guides() waits for the home data before switching tabs, so the top list is filled from
		// it.
		MainActivity main = AppHost.start();
		AbsListView top = guides(main);
		assertEquals(Arrays.asList("Walkthroughs", "Towers", "Items", "Screenshots", "Tips", "Maps", "Siege Data"), rows(top));

		// The same top list of main is reused after each opened screen, because the new activities
		// do not replace main's views.
		tap(top, "Siege Data");
		AllStrategyActivity siege = AppHost.next(main, AllStrategyActivity.class);
		assertEquals(Arrays.asList("Range Tables", "Damage Tables"), rows(listIn(siege)));

		tap(top, "Towers");
		AllStrategyActivity towers = AppHost.next(main, AllStrategyActivity.class);
		assertEquals("Towers", text(towers, R.id.tv_title));
		// Towers shows its sub-categories as a grid; rows and tap take any AbsListView, so they
		// work on grids and lists alike.
		assertTrue(listIn(towers) instanceof GridView);
		assertEquals(Arrays.asList("Arrow Towers", "Magic Towers", "Cannon Towers"), rows(listIn(towers)));

		tap(listIn(towers), "Cannon Towers");
		NoChildListActivity cannons = AppHost.next(towers, NoChildListActivity.class);
		// This leaf list is fetched, so fetchedRows is used; rows(listIn(...)) would fail while
		// ll_content is still empty.
		assertEquals(Collections.singletonList("Mortar Pit"), fetchedRows(cannons));
		assertEquals("Cannon Towers", text(cannons, R.id.tv_title));

		tap(listIn(cannons), "Mortar Pit");
		// The article page is checked through the started intent, so its address is read from the
		// target_url extra rather than from a WebView.
		Intent page = shadowOf(cannons).getNextStartedActivity();
		assertEquals(WebPageView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.gameportal.example/index.php?m=content&c=index&a=show&catid=23&id=2301",
				page.getStringExtra("target_url"));
	}

	/** Bonus Stages comes without its sub-categories in the home data: they are fetched (25). */
	@Test
	public void subCategoriesNotStoredAreFetched() {
		MainActivity main = AppHost.start();
		tap(guides(main), "Walkthroughs");
		AllStrategyActivity walkthroughs = AppHost.next(main, AllStrategyActivity.class);
		assertEquals(Arrays.asList("Chapter 1: Green Valley", "Chapter 2: Desert Pass", "Bonus Stages"),
				rows(listIn(walkthroughs)));

		// Bonus Stages has no stored sub-categories, so the opened screen must fetch them before
		// fetchedRows sees any row.
		tap(listIn(walkthroughs), "Bonus Stages");
		AllStrategyActivity bonus = AppHost.next(walkthroughs, AllStrategyActivity.class);
		assertEquals(Arrays.asList("Night Stages", "Boss Rush"), fetchedRows(bonus));
		tap(listIn(bonus), "Night Stages");
		assertEquals(Arrays.asList("Night 1: Lanterns", "Night 2: Fog"),
				fetchedRows(AppHost.next(bonus, NoChildListActivity.class)));
	}

	/** A leaf list that cannot be fetched closes its screen with getdata_fail. */
	@Test
	public void leafListThatFailsClosesTheScreen() {
		MainActivity main = AppHost.start();
		AbsListView top = guides(main);
		// Stopping the servers after the Guides list is shown keeps the categories from the home
		// data while the Items fetch fails.
		StubServers.stop();
		tap(top, "Items");
		NoChildListActivity items = AppHost.next(main, NoChildListActivity.class);
		// The screen finishes itself on failure; the toast is read only after that has happened.
		AppHost.waitFor("the screen to close", items::isFinishing);
		assertEquals(main.getString(R.string.getdata_fail), ShadowToast.getTextOfLatestToast());
	}

	/** The gallery page by page, then the page naming the next gallery, which a tap opens; from a grid too. */
	@Test
	public void galleryPagesLeadToTheNextGallery() {
		MainActivity main = AppHost.start();
		PictureSlideView gallery = gallery(main, "Green Valley Screens");
		// The counter reads position/total: three pictures here, so three swipes move from 1/3 to
		// 3/3 and then past the end.
		assertEquals("1/3", counter(gallery));
		assertEquals("The valley entrance", caption(gallery));
		swipe(gallery);
		assertEquals("2/3", counter(gallery));
		assertEquals("The bridge at dusk", caption(gallery));
		swipe(gallery);
		assertEquals("3/3", counter(gallery));
		assertEquals("The valley boss", caption(gallery));
		// A swipe past the last picture shows a page with an empty counter, whose pic_catname
		// names the gallery that follows.
		swipe(gallery);
		assertEquals("", counter(gallery));
		assertEquals("Desert Pass Screens", text(gallery, R.id.pic_catname));

		// rl_click on that page starts the next gallery and finishes the current one.
		gallery.findViewById(R.id.rl_click).performClick();
		PictureSlideView next = AppHost.next(gallery, PictureSlideView.class);
		assertTrue(gallery.isFinishing());
		// The next gallery loads on its own, so the wait checks both that the counter view exists
		// and that it reads 1/4.
		AppHost.waitFor("the next gallery", () -> next.findViewById(R.id.tvPictureCount) != null
				&& counter(next).equals("1/4"));
		assertEquals("Dunes", caption(next));

		tap(guides(main), "Siege Data");
		AllStrategyActivity siege = AppHost.next(main, AllStrategyActivity.class);
		tap(listIn(siege), "Range Tables");
		NoChildListActivity tables = AppHost.next(siege, NoChildListActivity.class);
		// The result is dropped: the call only waits for the fetched rows before the grid check.
		fetchedRows(tables);
		assertTrue(listIn(tables) instanceof GridView);
		PictureSlideView trebuchet = gallery(tables, "Trebuchet Range Table");
		swipe(trebuchet);
		swipe(trebuchet);
		assertEquals("Ballista", text(trebuchet, R.id.pic_catname));
		trebuchet.findViewById(R.id.rl_click).performClick();
		// The following gallery is passed in the target_catid extra of the started intent.
		assertEquals("71-7102", AppHost.next(trebuchet, PictureSlideView.class).getIntent().getStringExtra("target_catid"));
	}

	/** A picture the cache lets go of while its page still shows it stays drawable. */
	@Test
	public void galleryPictureOutlivesItsCacheEntry() {
		MainActivity main = AppHost.start();
		PictureSlideView gallery = gallery(main, "Boss Fights");
		// The cache holds an entry only once the gallery has loaded a picture; the first child of
		// ScrollLayoutDemo is the first page's ImageView.
		AppHost.waitFor("the first picture in the cache", () -> gallery.mMemoryCache.size() > 0);
		ImageView first = (ImageView) ((ViewGroup) gallery.findViewById(R.id.ScrollLayoutDemo)).getChildAt(0);
		// Every entry is evicted while the page still shows the bitmap; the assertion requires
		// that bitmap to stay unrecycled.
		gallery.mMemoryCache.evictAll();
		assertFalse(((BitmapDrawable) first.getDrawable()).getBitmap().isRecycled());
	}

	/** Past the last picture of the last gallery the page names none, and a tap says end_page. */
	@Test
	public void lastGalleryEndsWithEndPage() {
		MainActivity main = AppHost.start();
		PictureSlideView gallery = gallery(main, "Boss Fights");
		// Boss Fights has two pictures, so one swipe reaches 2/2 and the next reaches the end
		// page.
		swipe(gallery);
		assertEquals("2/2", counter(gallery));
		swipe(gallery);
		// An empty pic_catname on the end page means no gallery follows this one.
		assertEquals("", text(gallery, R.id.pic_catname));
		gallery.findViewById(R.id.rl_click).performClick();
		assertEquals(main.getString(R.string.end_page), ShadowToast.getTextOfLatestToast());
		// The tap only shows the toast; no activity is started.
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	/** Comments from the gallery: posted ones show newest first, and are stored for later. */
	@Test
	public void commentsArePostedAndShown() {
		MainActivity main = AppHost.start();
		PictureSlideView gallery = gallery(main, "Green Valley Screens");
		CommentActivity comments = comments(gallery);
		// The comment list of this gallery starts with no rows.
		assertEquals(0, listOf(comments).getAdapter().getCount());
		post(comments, "Lovely valley");
		// Each wait lets a post show before the next is sent, so the second comment really is the
		// newer one.
		AppHost.waitFor("the first comment", () -> commentTexts(comments).size() == 1);
		post(comments, "The boss is hard");
		AppHost.waitFor("the second comment", () -> commentTexts(comments).size() == 2);
		// Newest first, each under the name Guest.
		assertEquals(Arrays.asList("Guest: The boss is hard", "Guest: Lovely valley"), commentTexts(comments));
		// A sent comment clears the input field.
		assertEquals("", ((EditText) comments.findViewById(R.id.et_comment)).getText().toString());

		comments.onBackPressed();
		StubServers.stop();
		// With the servers stopped, a reopened comments screen can only show stored comments, so
		// the same two rows prove they were kept.
		CommentActivity again = comments(gallery);
		assertEquals(Arrays.asList("Guest: The boss is hard", "Guest: Lovely valley"), commentTexts(again));
	}

	/** An empty comment is not sent: isnull. */
	@Test
	public void emptyCommentShowsIsnull() {
		MainActivity main = AppHost.start();
		CommentActivity comments = comments(gallery(main, "Boss Fights"));
		post(comments, "   ");
		assertEquals(main.getString(R.string.isnull), ShadowToast.getTextOfLatestToast());
		// Blank text counts as empty: only the isnull toast shows and the field keeps its text,
		// unlike a sent comment.
		assertEquals("   ", ((EditText) comments.findViewById(R.id.et_comment)).getText().toString());
	}

	/** Long-press adds articles; the Me tab's Favourites lists them, opens one, deletes one. */
	@Test
	public void favouritesAreAddedListedOpenedAndDeleted() {
		MainActivity main = AppHost.start();
		// leaf opens Tips and waits for its articles before any long press.
		NoChildListActivity tips = leaf(main, "Tips");
		addToFavourites(tips, "Beginner Tips");
		assertEquals(main.getString(R.string.favorite_suc), ShadowToast.getTextOfLatestToast());
		addToFavourites(tips, "Patch 1.2 Notes");
		// Back closes the Tips screen so the Me tab can be opened on main.
		tips.onBackPressed();

		FavoriteActivity favourites = favourites(main);
		// The list holds the favourites in the order they were added.
		assertEquals(Arrays.asList("Beginner Tips", "Patch 1.2 Notes"), rows(favouriteList(favourites)));
		tap(favouriteList(favourites), "Patch 1.2 Notes");
		Intent page = shadowOf(favourites).getNextStartedActivity();
		assertEquals(WebPageView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.gameportal.example/index.php?m=content&c=index&a=show&catid=50&id=5002",
				page.getStringExtra("target_url"));

		// Deleting uses the same long-press menu; afterwards only the other favourite is listed.
		longPressAndChoose(favouriteList(favourites), "Beginner Tips", "Delete");
		assertEquals(main.getString(R.string.favorite_del), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("Patch 1.2 Notes"), rows(favouriteList(favourites)));
	}

	/** Adding the same article twice keeps one favourite; deleting the last one shows the empty text. */
	@Test
	public void favouriteAddedTwiceIsOneAndDeletingTheLastShowsTheEmptyText() {
		MainActivity main = AppHost.start();
		NoChildListActivity items = leaf(main, "Items");
		addToFavourites(items, "Gold Booster");
		// A second add of the same article must not make a second favourite.
		addToFavourites(items, "Gold Booster");
		items.onBackPressed();

		FavoriteActivity favourites = favourites(main);
		assertEquals(Collections.singletonList("Gold Booster"), rows(favouriteList(favourites)));
		// word is the empty text: hidden while a favourite exists, shown once the last one is
		// deleted.
		assertEquals(View.GONE, favourites.findViewById(R.id.word).getVisibility());
		longPressAndChoose(favouriteList(favourites), "Gold Booster", "Delete");
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.word).getVisibility());
		assertEquals(0, favouriteList(favourites).getAdapter().getCount());
	}

	/** The gallery's heart adds the gallery to the favourites and, pressed again, removes it. */
	@Test
	public void galleryHeartTogglesTheFavourite() {
		MainActivity main = AppHost.start();
		PictureSlideView gallery = gallery(main, "Green Valley Screens");
		View heart = gallery.findViewById(R.id.ll_bottom_favor);
		assertFalse(heart.isSelected());
		// The heart's selected state follows whether the gallery is a favourite.
		heart.performClick();
		assertTrue(heart.isSelected());
		assertEquals(main.getString(R.string.favorite_suc), ShadowToast.getTextOfLatestToast());
		FavoriteActivity favourites = favourites(main);
		assertEquals(Collections.singletonList("Green Valley Screens"), rows(favouriteList(favourites)));
		// Back returns to the gallery so its heart can be pressed again.
		favourites.onBackPressed();

		heart.performClick();
		assertFalse(heart.isSelected());
		assertEquals(main.getString(R.string.favorite_cancel), ShadowToast.getTextOfLatestToast());
		// A freshly opened Favourites screen shows the empty text, so the gallery was removed.
		assertEquals(View.VISIBLE, favourites(main).findViewById(R.id.word).getVisibility());
	}

	// ---- helpers ----

	/** Opens the Guides tab (the second tab indicator), from Home once its data is in; its category list. */
	private static AbsListView guides(MainActivity main) {
		// Waiting for the home data first means the Guides list has its categories when it is
		// read.
		AppLauncher.waitForHomeData(main);
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(1).performClick();
		// ll_content appears once the Guides tab is shown; its first child is the category list or
		// grid.
		AppHost.waitFor("the Guides tab", () -> main.findViewById(R.id.ll_content) != null);
		return (AbsListView) ((ViewGroup) main.findViewById(R.id.ll_content)).getChildAt(0);
	}

	/** A top category without sub-categories, opened from the Guides tab, once its list is fetched. */
	private static NoChildListActivity leaf(MainActivity main, String category) {
		tap(guides(main), category);
		NoChildListActivity leaf = AppHost.next(main, NoChildListActivity.class);
		// Called only for its wait, so callers get a leaf whose articles are already on screen.
		fetchedRows(leaf);
		return leaf;
	}

	/** A gallery of Screenshots, once its pictures are in. */
	private static PictureSlideView gallery(MainActivity main, String name) {
		// Galleries are the articles of the Screenshots leaf.
		return gallery(leaf(main, "Screenshots"), name);
	}

	/** A gallery of the list or grid, once its pictures are in. */
	private static PictureSlideView gallery(NoChildListActivity list, String name) {
		tap(listIn(list), name);
		PictureSlideView gallery = AppHost.next(list, PictureSlideView.class);
		// The counter view may be missing before layout and empty before the pictures arrive; both
		// are checked.
		AppHost.waitFor("the pictures", () -> gallery.findViewById(R.id.tvPictureCount) != null
				&& !counter(gallery).isEmpty());
		return gallery;
	}

	private static String counter(PictureSlideView gallery) {
		return text(gallery, R.id.tvPictureCount);
	}

	private static String caption(PictureSlideView gallery) {
		return text(gallery, R.id.pic_title);
	}

	/**
	 * Casts to TextView, so an id missing from the screen fails with a NullPointerException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void swipe(PictureSlideView gallery) {
		// ScrollLayoutDemo is the view that pages through the pictures.
		AppHost.swipe(gallery.findViewById(R.id.ScrollLayoutDemo));
	}

	/** The gallery's comment button, and the comments screen it opens. */
	private static CommentActivity comments(PictureSlideView gallery) {
		// Each call opens a new CommentActivity, which is how a test reopens comments after going
		// back.
		gallery.findViewById(R.id.ll_bottom_comment).performClick();
		return AppHost.next(gallery, CommentActivity.class);
	}

	private static void post(CommentActivity comments, String text) {
		((EditText) comments.findViewById(R.id.et_comment)).setText(text);
		comments.findViewById(R.id.btn_send).performClick();
	}

	private static ListView listOf(CommentActivity comments) {
		return comments.findViewById(R.id.lv_comment);
	}

	/** "name: text" of each comment row on screen, each with its time. */
	private static List<String> commentTexts(CommentActivity comments) {
		ListView list = listOf(comments);
		// Idling the main looper lets posted results reach the list before its child rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Every row must show a time that starts with a yyyy-mm-dd date.
			assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
			out.add(((TextView) row.findViewById(R.id.tv_name)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.tv_content)).getText());
		}
		return out;
	}

	/** Long-press on the article, then "Add to favourites". */
	private static void addToFavourites(NoChildListActivity list, String article) {
		longPressAndChoose(listIn(list), article, "Add to favourites");
	}

	/** The Me tab's Favourites row, and the screen it opens. */
	private static FavoriteActivity favourites(MainActivity main) {
		// Tab 3 is the Me tab; idling lets its content appear before rl_favorite is clicked.
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_favorite).performClick();
		return AppHost.next(main, FavoriteActivity.class);
	}

	private static AbsListView favouriteList(FavoriteActivity favourites) {
		// Idling first lets an add or delete reach the list before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (AbsListView) ((ViewGroup) favourites.findViewById(R.id.ll_content)).getChildAt(0);
	}

	/** The list or grid a list screen shows, or null before it has one. */
	private static AbsListView listIn(Activity screen) {
		// Returns null while ll_content is empty, which fetchedRows uses to keep waiting; a screen
		// without ll_content throws instead.
		ViewGroup content = screen.findViewById(R.id.ll_content);
		return content.getChildCount() == 0 ? null : (AbsListView) content.getChildAt(0);
	}

	/** The rows of a list screen once they are fetched. */
	private static List<String> fetchedRows(Activity screen) {
		// The checks run in order, so a missing list or adapter stops the condition before
		// getCount is called.
		AppHost.waitFor("the fetched rows", () -> listIn(screen) != null && listIn(screen).getAdapter() != null
				&& listIn(screen).getAdapter().getCount() > 0);
		return rows(listIn(screen));
	}

	/** The names the rows on screen show. */
	private static List<String> rows(AbsListView list) {
		// Holds only when every adapter item has a child view, so every name is read; fewer rows
		// fitting on screen would keep this from holding.
		AppHost.waitFor("the rows laid out", () -> list.getChildCount() == list.getAdapter().getCount());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(nameOf(list.getChildAt(i)));
		}
		return names;
	}

	private static String nameOf(View row) {
		// Category rows show tv_name; word-list rows show tv_wordname instead. A row with neither
		// fails with a NullPointerException.
		TextView name = row.findViewById(R.id.tv_name);
		if (name == null) {
			name = row.findViewById(R.id.tv_wordname);
		}
		return name.getText().toString();
	}

	private static View row(AbsListView list, String name) {
		// Called for its wait, so the search runs over all rows laid out.
		rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (nameOf(list.getChildAt(i)).equals(name)) {
				return list.getChildAt(i);
			}
		}
		// rows is read again so the failure lists the names on screen.
		throw new AssertionError("no row " + name + " in " + rows(list));
	}

	private static void tap(AbsListView list, String name) {
		View row = row(list, name);
		// Adapter position is the first visible position plus the child index; with all rows laid
		// out that is 0 plus index, so the third row taps position 2.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Holds a finger on the row until its context menu opens, then taps the menu entry. */
	private static void longPressAndChoose(AbsListView list, String name, String entry) {
		View row = row(list, name);
		// The centre of the row, in the list's coordinates, as the touch point.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		list.dispatchTouchEvent(press);
		// Advancing the main looper past the tap timeout, the long-press timeout and 100 ms more
		// runs the long-press callback the press posted, which opens the context menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The lift keeps the press's down time so both events form one gesture.
		MotionEvent lift = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		list.dispatchTouchEvent(lift);
		// The context menu is taken as the latest ListPopupWindow; the assertion fails if none is
		// showing.
		ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
		assertTrue("no context menu", menu != null && menu.isShowing());
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			// Entries are matched by the toString of each adapter item.
			if (entries.getAdapter().getItem(i).toString().equals(entry)) {
				entries.performItemClick(entries.getChildAt(i), i, entries.getAdapter().getItemId(i));
				// Idling lets the chosen action's toast and list update land before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}
}
