/*
 * Drives the Forum tab end to end against StubServers. Other members are made by the nested Member
 * class, which registers, logs in and posts directly over HTTP through the proxy settings. The
 * app's own user registers and logs in through the Me tab UI instead. Each test starts with
 * AppHost.start, usually waits for the home data, switches tabs, then works PostActivity or
 * PostsContentActivity and reads results back from views and toasts. Pictures enter through faked
 * gallery and crop results, and stopServers runs after every test.
 */
package com.selritra.coc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selritra.coc.activity.LoginActivity;
import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.activity.PostActivity;
import com.selritra.coc.activity.PostsContentActivity;
import com.selritra.coc.activity.RegisterActivity;
import com.selritra.coc.stubs.StubServers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The Forum tab: thread list, new threads with pictures, reading a thread, replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {
	/**
	 * Base of every forum API call; Member appends the module name, sometimes followed by extra
	 * query parameters such as &tid=.
	 */
	private static final String FORUM = "https://bbs.gameportal.example/api/mobile/index.php?fid=2&module=";
	private static final String FORM = "application/x-www-form-urlencoded";

	@After
	public void stopServers() {
		StubServers.stop();
	}

	@Test
	public void listShowsEachThread() throws Exception {
		MainActivity main = AppHost.start();
		Member alice = new Member("alice");
		// Both threads and the reply exist before the tab opens, so the first list fetch already
		// holds them all; the older thread gets exactly one reply.
		String tid = alice.thread("Arrow tower tips", "Build them early.", "red.png").getString("tid");
		new Member("bob").reply(tid, "Thanks!", null);
		alice.thread("Boss rush", "Who got past stage 3?", null);
		homeLoaded(main);
		tab(main, 2);
		// Right after the tab switch the loading view must still show, because the thread request
		// has not yet come back.
		assertEquals(View.VISIBLE, forumView(main, R.id.ll_load).getVisibility());
		AppHost.waitFor("the threads", () -> rows(main) == 2);
		assertEquals(View.GONE, forumView(main, R.id.ll_load).getVisibility());
		// The list is expected newest first: "Boss rush" was posted last, so it is row 0.
		View newest = row(main, 0), older = row(main, 1);
		assertEquals("Boss rush", text(newest, R.id.tv_title));
		assertEquals("Who got past stage 3?", text(newest, R.id.tv_summary));
		// The expected author, reply and time texts each end in two spaces, so any change to the
		// row formatting fails these asserts.
		assertEquals("alice  ", text(newest, R.id.tv_author));
		assertEquals("0  ", text(newest, R.id.tv_replies));
		// The thread was posted seconds earlier, so its time text must be the just_now string.
		assertEquals(main.getString(R.string.just_now) + "  ", text(newest, R.id.tv_time));
		// A thread with no picture hides its image view entirely rather than showing a
		// placeholder.
		assertEquals(View.GONE, newest.findViewById(R.id.iv_image).getVisibility());
		assertEquals("Arrow tower tips", text(older, R.id.tv_title));
		assertEquals("1  ", text(older, R.id.tv_replies));
		assertPicture(Color.RED, (ImageView) older.findViewById(R.id.iv_image));
	}

	@Test
	public void newThreadWithAPictureShowsInTheList() throws Exception {
		MainActivity main = AppHost.start();
		homeLoaded(main);
		logIn(main, "carol");
		tab(main, 2);
		// rows is -1 until the list view exists, so waiting for 0 waits for the fetched empty
		// list, not for a missing one.
		AppHost.waitFor("the empty forum", () -> rows(main) == 0);
		PostActivity post = newThread(main, "My castle", "Three walls deep.");
		// The picture folders are not there yet, as on a first use.
		File folders = new File(Environment.getExternalStorageDirectory(), "mfcoc");
		// Paths are deleted deepest first so that each folder is already empty when its turn
		// comes; the post then has to create the mfcoc folders itself.
		if (folders.exists()) {
			Files.walk(folders.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		addPicture(post, Color.BLUE);
		// tv_imagenumbers counts the pictures attached so far.
		assertEquals("1", text(post.getWindow().getDecorView(), R.id.tv_imagenumbers));
		post.findViewById(R.id.rl_post).performClick();
		// On success the post screen finishes itself, and the success toast is checked only after
		// that.
		AppHost.waitFor("the post to close", post::isFinishing);
		assertEquals(main.getString(R.string.post_bbs_sucess), ShadowToast.getTextOfLatestToast());
		// backTo repeats what Android does on return: it destroys the finished screen and pauses,
		// then resumes, main. The new row is then awaited.
		backTo(main, post);
		AppHost.waitFor("the new thread", () -> rows(main) == 1);
		assertEquals("My castle", text(row(main, 0), R.id.tv_title));
		assertEquals("carol  ", text(row(main, 0), R.id.tv_author));
		assertPicture(Color.BLUE, (ImageView) row(main, 0).findViewById(R.id.iv_image));
	}

	@Test
	public void newThreadNeedsATitleAndText() throws Exception {
		MainActivity main = AppHost.start();
		homeLoaded(main);
		logIn(main, "carol");
		tab(main, 2);
		// An empty title is tried first, then a whitespace-only text. Each toast is asserted right
		// after its click, with no wait, so the check must happen on the click itself.
		PostActivity post = newThread(main, "", "No title here.");
		post.findViewById(R.id.rl_post).performClick();
		assertEquals(main.getString(R.string.isnull), ShadowToast.getTextOfLatestToast());
		// Clearing the toast record ensures the second assertion sees only the second click's
		// toast.
		ShadowToast.reset();
		type(post, R.id.tv_title, "No text");
		type(post, R.id.tv_content, " ");
		post.findViewById(R.id.rl_post).performClick();
		assertEquals(main.getString(R.string.isnull), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postsInARowCarryOnlyTheirOwnPictures() throws Exception {
		MainActivity main = AppHost.start();
		homeLoaded(main);
		logIn(main, "carol");
		tab(main, 2);
		// A stale auth cookie makes the forum refuse the post; the real cookie is returned here so
		// it can be put back later.
		String auth = setAuth(main, "stale");
		PostActivity refused = newThread(main, "First", "Refused.");
		addPicture(refused, Color.RED);
		// The same red post is sent twice and refused both times, and then a different post
		// carries blue. The final row must show blue, so no refused picture may carry over into
		// the next post.
		for (int send = 0; send < 2; send++) {
			ShadowToast.reset();
			refused.findViewById(R.id.rl_post).performClick();
			// The refusal comes back asynchronously, which is why the toast is reset before each
			// send and awaited after it.
			AppHost.waitFor("the forum's answer", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("You need to log in before you can post", ShadowToast.getTextOfLatestToast());
		}
		refused.onBackPressed();
		backTo(main, refused);
		setAuth(main, auth);
		PostActivity post = newThread(main, "Second", "Posted.");
		addPicture(post, Color.BLUE);
		post.findViewById(R.id.rl_post).performClick();
		AppHost.waitFor("the post to close", post::isFinishing);
		backTo(main, post);
		AppHost.waitFor("the new thread", () -> rows(main) == 1);
		assertEquals("Second", text(row(main, 0), R.id.tv_title));
		assertPicture(Color.BLUE, (ImageView) row(main, 0).findViewById(R.id.iv_image));
	}

	@Test
	public void threadShowsItsPostsPicturesAndReplies() throws Exception {
		MainActivity main = AppHost.start();
		Member alice = new Member("alice"), bob = new Member("bob");
		JSONObject first = alice.thread("Arrow tower tips", "Build them early.", "red.png");
		bob.reply(first.getString("tid"), "Try cannons too.", null);
		bob.reply(first.getString("tid"), "Agreed!", first.getString("pid"));
		homeLoaded(main);
		tapFirstThread(main);
		// The screen is built by hand instead of with AppHost.next so it can be checked after
		// create but before start. At that point the title from the intent and the loading view
		// must already show.
		ActivityController<PostsContentActivity> screen = Robolectric.buildActivity(PostsContentActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		PostsContentActivity thread = screen.get();
		assertEquals("Arrow tower tips", text(thread.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(View.VISIBLE, thread.findViewById(R.id.ll_load).getVisibility());
		// The rest of the lifecycle runs only now, after the pre-start checks.
		screen.start().postCreate(null).resume().visible();
		AppHost.waitFor("the posts", () -> posts(thread).size() == 2);
		assertEquals(View.GONE, thread.findViewById(R.id.ll_load).getVisibility());
		View post = posts(thread).get(0);
		assertEquals("alice", text(post, R.id.tv_author));
		// Post times show the full date to the minute, whereas the list shows relative times.
		assertTrue(text(post, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("Build them early.", text(post, R.id.tv_content));
		ViewGroup pictures = post.findViewById(R.id.ll_pictures);
		assertEquals(1, pictures.getChildCount());
		assertPicture(Color.RED, (ImageView) pictures.getChildAt(0));
		// bob's reply to alice's pid appears as text under her post, while his plain reply becomes
		// the second post.
		assertEquals("[bob: Agreed!]", replies(post).toString());
		View reply = posts(thread).get(1);
		assertEquals("bob", text(reply, R.id.tv_author));
		assertEquals("Try cannons too.", text(reply, R.id.tv_content));
		// A post without pictures keeps an empty picture container.
		assertEquals(0, ((ViewGroup) reply.findViewById(R.id.ll_pictures)).getChildCount());
	}

	@Test
	public void replyWithAPictureShowsInTheThread() throws Exception {
		MainActivity main = AppHost.start();
		new Member("alice").thread("Arrow tower tips", "Build them early.", null);
		// openThreadAs returns once exactly one post, the thread's opening post, is shown.
		PostsContentActivity thread = openThreadAs(main, "carol", 1);
		type(thread, R.id.et_reply, "Nice guide");
		addPicture(thread, Color.BLUE);
		assertEquals("1", text(thread.getWindow().getDecorView(), R.id.tv_imagenumbers));
		thread.findViewById(R.id.btn_reply).performClick();
		AppHost.waitFor("the reply", () -> posts(thread).size() == 2);
		// The success toast is checked only after the post list has grown to two.
		assertEquals(main.getString(R.string.reply_sucess), ShadowToast.getTextOfLatestToast());
		View reply = posts(thread).get(1);
		assertEquals("carol", text(reply, R.id.tv_author));
		assertEquals("Nice guide", text(reply, R.id.tv_content));
		ViewGroup pictures = reply.findViewById(R.id.ll_pictures);
		assertEquals(1, pictures.getChildCount());
		assertPicture(Color.BLUE, (ImageView) pictures.getChildAt(0));
	}

	@Test
	public void replyToAPostShowsUnderThatPost() throws Exception {
		MainActivity main = AppHost.start();
		String tid = new Member("alice").thread("Arrow tower tips", "Build them early.", null).getString("tid");
		new Member("bob").reply(tid, "Try cannons too.", null);
		PostsContentActivity thread = openThreadAs(main, "carol", 2);
		// Tapping a post makes the next reply target that post, which the reply hint names.
		posts(thread).get(1).performClick();
		assertEquals("Reply to bob", ((TextView) thread.findViewById(R.id.et_reply)).getHint().toString());
		type(thread, R.id.et_reply, "Me too");
		addPicture(thread, Color.GREEN);
		thread.findViewById(R.id.btn_reply).performClick();
		AppHost.waitFor("the reply", () -> !replies(posts(thread).get(1)).isEmpty());
		assertEquals("[carol: Me too]", replies(posts(thread).get(1)).toString());
		// ll_replies holds the reply's text and then its picture, hence two children with the
		// picture at index 1; replies() skips the non-text child.
		ViewGroup under = posts(thread).get(1).findViewById(R.id.ll_replies);
		assertEquals(2, under.getChildCount());
		assertPicture(Color.GREEN, (ImageView) under.getChildAt(1));
		// The reply must appear only under bob's post and must not add a new top-level post.
		assertEquals("[]", replies(posts(thread).get(0)).toString());
		assertEquals(2, posts(thread).size());
	}

	@Test
	public void replyTheForumRefusesShowsItsMessage() throws Exception {
		MainActivity main = AppHost.start();
		new Member("alice").thread("Arrow tower tips", "Build them early.", null);
		PostsContentActivity thread = openThreadAs(main, "carol", 1);
		// The stale cookie is set after login and after the thread is open, so only the reply
		// itself is refused.
		String auth = setAuth(main, "stale");
		type(thread, R.id.et_reply, "Hello");
		addPicture(thread, Color.RED);
		ShadowToast.reset();
		thread.findViewById(R.id.btn_reply).performClick();
		AppHost.waitFor("the forum's answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("You need to log in before you can reply", ShadowToast.getTextOfLatestToast());
		// After the refusal the typed text must stay in the field, and after the accepted send it
		// must be cleared.
		assertEquals("Hello", text(thread.getWindow().getDecorView(), R.id.et_reply));
		setAuth(main, auth);
		thread.findViewById(R.id.btn_reply).performClick();
		AppHost.waitFor("the reply", () -> posts(thread).size() == 2);
		assertEquals("", text(thread.getWindow().getDecorView(), R.id.et_reply));
		assertEquals("Hello", text(posts(thread).get(1), R.id.tv_content));
		ViewGroup pictures = posts(thread).get(1).findViewById(R.id.ll_pictures);
		assertEquals(1, pictures.getChildCount());
		// The picture added before the refusal must still be attached when the reply is sent
		// again.
		assertPicture(Color.RED, (ImageView) pictures.getChildAt(0));
	}

	@Test
	public void guestsAreAskedToLogIn() throws Exception {
		MainActivity main = AppHost.start();
		new Member("alice").thread("Arrow tower tips", "Build them early.", null);
		homeLoaded(main);
		tab(main, 2);
		// Nobody has logged in, so the post button must show login_first and start LoginActivity;
		// AppHost.next asserts that start.
		forumView(main, R.id.rl_post).performClick();
		assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		AppHost.next(main, LoginActivity.class);
		ShadowToast.reset();
		// A guest can still open a thread; only replying asks for a login.
		PostsContentActivity thread = openThread(main);
		type(thread, R.id.et_reply, "Hello");
		thread.findViewById(R.id.btn_reply).performClick();
		assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		AppHost.next(thread, LoginActivity.class);
	}

	// ---- helpers ----

	/** Registers and logs in through the Me tab, as a new user would. */
	private static void logIn(MainActivity main, String name) {
		// Tab 3 is the Me tab, and rl_self_msg opens the login screen. The name is registered from
		// there first, then logged in with the same password.
		tab(main, 3);
		main.findViewById(R.id.rl_self_msg).performClick();
		LoginActivity login = AppHost.next(main, LoginActivity.class);
		login.findViewById(R.id.register_selritra).performClick();
		RegisterActivity register = AppHost.next(login, RegisterActivity.class);
		type(register, R.id.et_register_name, name);
		type(register, R.id.et_register_email, name + "@example.com");
		type(register, R.id.et_register_password, "secret");
		type(register, R.id.et_register_repassword, "secret");
		register.findViewById(R.id.tv_login).performClick();
		AppHost.waitFor("the registration", register::isFinishing);
		// destroy first asserts that the screen finished, so a registration that did not complete
		// fails here rather than later.
		destroy(register);
		type(login, R.id.et_login_name, name);
		type(login, R.id.et_login_password, "secret");
		login.findViewById(R.id.rl_login).performClick();
		AppHost.waitFor("the login", login::isFinishing);
		destroy(login);
	}

	/** The home screen has its data, which names the forum. */
	private static void homeLoaded(MainActivity main) {
		AppLauncher.waitForHomeData(main);
	}

	/** The rows the Forum tab's thread list shows, -1 before the list came. */
	private static int rows(MainActivity main) {
		ViewGroup content = (ViewGroup) forumView(main, R.id.ll_main);
		// Child 0 of ll_main is the thread list once it has been added. The count is its child
		// views, meaning the rows laid out, not the adapter count.
		return content.getChildCount() == 0 ? -1 : ((ViewGroup) content.getChildAt(0)).getChildCount();
	}

	private static View row(MainActivity main, int position) {
		// The position counts the list's on-screen child views, not adapter positions.
		return ((ViewGroup) ((ViewGroup) forumView(main, R.id.ll_main)).getChildAt(0)).getChildAt(position);
	}

	/** Opens the Forum tab and taps its first thread. */
	private static void tapFirstThread(MainActivity main) {
		tab(main, 2);
		AppHost.waitFor("the threads", () -> rows(main) > 0);
		ListView list = (ListView) ((ViewGroup) forumView(main, R.id.ll_main)).getChildAt(0);
		// Clicking row 0 with its adapter id stands for a tap, after which main is expected to
		// start PostsContentActivity.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
	}

	/** Logs the member in and opens the first thread, once it shows this many posts. */
	private static PostsContentActivity openThreadAs(MainActivity main, String member, int posts) {
		homeLoaded(main);
		logIn(main, member);
		PostsContentActivity thread = openThread(main);
		// The thread screen fills in its posts asynchronously, so the caller's expected count is
		// awaited.
		AppHost.waitFor("the thread", () -> posts(thread).size() == posts);
		return thread;
	}

	private static PostsContentActivity openThread(MainActivity main) {
		tapFirstThread(main);
		return AppHost.next(main, PostsContentActivity.class);
	}

	private static List<View> posts(PostsContentActivity thread) {
		// Each direct child of ll_posts is one post, with the opening post first.
		ViewGroup all = thread.findViewById(R.id.ll_posts);
		List<View> posts = new ArrayList<>();
		for (int i = 0; i < all.getChildCount(); i++) {
			posts.add(all.getChildAt(i));
		}
		return posts;
	}

	/** The replies listed under a post, without their pictures. */
	private static List<String> replies(View post) {
		ViewGroup all = post.findViewById(R.id.ll_replies);
		List<String> replies = new ArrayList<>();
		for (int i = 0; i < all.getChildCount(); i++) {
			// Picture views inside ll_replies are skipped, so each entry reads as "name: text".
			if (all.getChildAt(i) instanceof TextView) {
				replies.add(((TextView) all.getChildAt(i)).getText().toString());
			}
		}
		return replies;
	}

	/** Sets the stored login cookie, as a login the forum does not know would; the old one. */
	private static String setAuth(MainActivity main, String auth) {
		// commit writes the PrefName auth entry synchronously, so the next request sees it; the
		// old value is returned so the real login can be put back.
		SharedPreferences prefs = main.getSharedPreferences("PrefName", 0);
		String old = prefs.getString("auth", "");
		prefs.edit().putString("auth", auth).commit();
		return old;
	}

	private static View forumView(MainActivity main, int id) {
		// The lookup goes through the fragment tagged bbs, so the forum tab (tab 2) must already
		// be open, or the fragment is null.
		return main.getSupportFragmentManager().findFragmentByTag("bbs").getView().findViewById(id);
	}

	private static PostActivity newThread(MainActivity main, String title, String text) {
		// rl_post opens PostActivity. The title and text are only typed into it, not sent.
		forumView(main, R.id.rl_post).performClick();
		PostActivity post = AppHost.next(main, PostActivity.class);
		type(post, R.id.tv_title, title);
		type(post, R.id.tv_content, text);
		return post;
	}

	/** Picks a picture from the gallery and crops it: PostActivity through its dialog, else the button. */
	private static void addPicture(Activity screen, int color) {
		// PostActivity offers a dialog whose item 1 starts the gallery pick, while the thread
		// screen's btn_picture starts the pick directly.
		if (screen instanceof PostActivity) {
			screen.findViewById(R.id.rl_pic).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		} else {
			screen.findViewById(R.id.btn_picture).performClick();
		}
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The pick returns a media URI, after which the screen must ask for a crop. The crop
		// result carries a 200x200 bitmap filled with the colour in its data extra.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** Android destroys a finished screen and resumes the one below it. */
	private static void backTo(MainActivity main, Activity finished) {
		destroy(finished);
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing and then resuming main mirrors what happens when the screen on top of it goes
		// away.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
	}

	private static void destroy(Activity finished) {
		assertTrue(finished.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(finished);
	}

	/** The image view shows a loaded picture of about this colour (not the placeholder). */
	private static void assertPicture(int color, ImageView image) {
		assertEquals(View.VISIBLE, image.getVisibility());
		AppHost.waitFor("the picture", () -> {
			Drawable d = image.getDrawable();
			if (!(d instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// Only the centre pixel is compared, each channel within 49 of the expected value. For
			// pure red, that means red above 205 and green and blue below 50. Anything that is not
			// yet a BitmapDrawable keeps the wait going.
			int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			return Math.abs(Color.red(p) - Color.red(color)) < 50 && Math.abs(Color.green(p) - Color.green(color)) < 50
					&& Math.abs(Color.blue(p) - Color.blue(color)) < 50;
		});
	}

	private static void tab(MainActivity main, int index) {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
		// Runs the fragment transaction queued by the tab click, so the tab's fragment and its
		// views exist once this returns.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Sets the field text directly instead of typing it key by key.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Another member of the forum, posting through the forum's web API as another phone would. */
	private static final class Member {
		/**
		 * A Cookie header built from the login's auth and saltkey; it is sent with every thread
		 * and reply this member makes.
		 */
		private final String cookie;

		Member(String name) throws Exception {
			// The same form body serves both register and login. The name doubles as the email's
			// local part, with @ URL-encoded as %40.
			String account = "username=" + name + "&password=pw&cpassword=pw&email=" + name + "%40example.com";
			http("https://u.gameportal.example/user/register", FORM, null, account.getBytes(UTF_8));
			JSONObject data = new JSONObject(http("https://u.gameportal.example/user/login", FORM, null,
					account.getBytes(UTF_8))).getJSONObject("data");
			cookie = "bbs_auth=" + data.getString("auth") + ";bbs_saltkey=" + data.getString("saltkey");
		}

		/** Posts a thread, with one of the stand-in's picture files or none; its tid and pid. */
		JSONObject thread(String subject, String message, String picture) throws Exception {
			// The Variables object of the answer carries the new tid and pid. upload adds the form
			// field the upload answer names, or nothing when there is no picture.
			return post("newthread", "subject=" + enc(subject) + "&message=" + enc(message) + upload(picture));
		}

		/** Replies to the thread, or to the post pid. */
		void reply(String tid, String message, String pid) throws Exception {
			// reppid makes the reply target one post; without it the reply goes to the thread as a
			// whole.
			post("sendreply&tid=" + tid, "message=" + enc(message) + (pid == null ? "" : "&reppid=" + pid));
		}

		private JSONObject post(String module, String form) throws Exception {
			return new JSONObject(http(FORUM + module, FORM, cookie, form.getBytes(UTF_8))).getJSONObject("Variables");
		}

		/** Uploads the picture; the form field that names it in a post. */
		private String upload(String picture) throws Exception {
			if (picture == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// A hand-built multipart body with a single Filedata part, using the boundary XyZ
			// named in the Content-Type below. The file comes from the img folder of the
			// StubServers data.
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + picture
					+ "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(UTF_8));
			body.write(Files.readAllBytes(Paths.get("stubs/data/img", picture)));
			body.write("\r\n--XyZ--\r\n".getBytes(UTF_8));
			String param = new JSONObject(http(FORUM + "forumupload", "multipart/form-data; boundary=XyZ", null,
					body.toByteArray())).getJSONObject("data").getString("post_param");
			// The upload answer's post_param becomes a form key with an empty value, which the
			// following post then carries.
			return "&" + enc(param) + "=";
		}

		private static String enc(String s) throws Exception {
			return URLEncoder.encode(s, "UTF-8");
		}

		/** POSTs through the proxy setting (the stand-in servers). */
		private static String http(String url, String type, String cookie, byte[] body) throws Exception {
			// openConnection follows the http and https proxy properties that AppHost set, so
			// these URLs reach StubServers.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
			// getInputStream throws for an error status, so a rejected request fails the test
			// here.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		}
	}
}
