/*
 * Drives the Me tab of MainActivity under Robolectric through registration, login, profile edits,
 * password change, a new portrait and the settings path to About, checking toasts, view text and
 * shared preferences. Each test starts the app with AppHost.start, and the helpers open a child
 * screen by tapping a row, then act out Android's lifecycle by hand: away pauses and stops
 * MainActivity, closed checks that the child finished and destroys it, and backTo restarts and
 * resumes MainActivity and runs the main looper. The Me tab is read only after backTo. Results of
 * server calls arrive later, so they are awaited with AppHost.waitFor on a condition. click clears
 * earlier toasts, so awaitToast can only match a toast raised after that tap.
 */
package com.selritra.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selritra.coc.activity.About;
import com.selritra.coc.activity.LoginActivity;
import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.activity.RegisterActivity;
import com.selritra.coc.activity.SelfMessageActivity;
import com.selritra.coc.activity.SettingActivity;
import com.selritra.coc.stubs.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The Me tab: register, log in, profile, settings and About, against the stand-in user centre. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void stopServers() {
		StubServers.stop();
	}

	@Test
	public void registerFromLoginScreen() {
		MainActivity main = AppHost.start();
		LoginActivity login = openLogin(main);
		RegisterActivity register = AppHost.next(click(login, R.id.register_selritra), RegisterActivity.class);
		// The repeat field differs from the password, so the sign-up must be refused with a toast
		// and the screen must stay open.
		signUp(register, "ann", "secret", "other");
		awaitToast("The two passwords differ");
		assertFalse(register.isFinishing());

		signUp(register, "ann", "secret", "secret");
		awaitToast(main.getString(R.string.register_sucess));
		closed(register);

		// The login screen is still under the register screen, so its register row can be tapped
		// again without reopening it.
		RegisterActivity again = AppHost.next(click(login, R.id.register_selritra), RegisterActivity.class);
		click(again, R.id.tv_cancel);
		closed(again);
	}

	@Test
	public void logInShowsTheNameOnTheMeTab() {
		MainActivity main = AppHost.start();
		// After registering, the user is still logged out, so the Me tab must show the
		// not-logged-in text.
		register(main, "ann", "secret");
		assertEquals(main.getString(R.string.tv_nologin), nick(main));
		LoginActivity login = openLogin(main);
		logIn(login, "ann", "wrong");
		awaitToast("Wrong password");
		assertFalse(login.isFinishing());

		logIn(login, "ann", "secret");
		awaitToast(main.getString(R.string.login_sucess));
		closed(login);
		// MainActivity was paused and stopped while the login screen covered it, so it has to be
		// resumed before its nick is read.
		backTo(main);
		assertEquals("ann", nick(main));
		ImageView portrait = main.findViewById(R.id.self_image);
		AppHost.waitFor("the portrait from the user centre", () -> shadowOf(shown(portrait)).getCreatedFromPath() != null);

		click(main, R.id.rl_message);
		// The toast is read straight after the tap with no wait, so this toast must be raised
		// synchronously by the click handler.
		assertEquals(main.getString(R.string.no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileSavesAddressSexAndSignature() {
		MainActivity main = loggedIn("ann", "secret");
		SelfMessageActivity profile = openProfile(main);
		assertEquals("ann", text(profile, R.id.tv_name));
		type(profile, R.id.et_address, "Green Valley");
		type(profile, R.id.et_sex, "f");
		type(profile, R.id.et_sign, "Towers first");
		click(profile, R.id.btn_save_info);
		awaitToast(main.getString(R.string.userinfo_sucess));
		// UploadConn stores the values just after it reports success.
		AppHost.waitFor("the stored signature", () -> "Towers first".equals(
				main.getSharedPreferences("PrefName", 0).getString("sign", "")));
		// Leaving with BACK must finish the profile screen, which closed checks before destroying
		// it.
		profile.onBackPressed();
		closed(profile);
		backTo(main);

		// A fresh profile screen has to show the saved values, so they cannot come only from the
		// fields of the screen that was closed.
		SelfMessageActivity reopened = openProfile(main);
		assertEquals("Green Valley", text(reopened, R.id.et_address));
		assertEquals("f", text(reopened, R.id.et_sex));
		assertEquals("Towers first", text(reopened, R.id.et_sign));
	}

	@Test
	public void changePasswordThenLogOutAndLogInWithTheNewOne() {
		MainActivity main = loggedIn("ann", "secret");
		SelfMessageActivity profile = openProfile(main);
		changePassword(profile, "secret", "", "");
		// The empty new password is refused at once on the device, since the toast is checked with
		// no wait. The wrong old password, by contrast, is awaited.
		assertEquals(main.getString(R.string.isnull), ShadowToast.getTextOfLatestToast());
		changePassword(profile, "wrong", "newpass", "newpass");
		awaitToast("The old password is wrong");
		changePassword(profile, "secret", "newpass", "newpass");
		awaitToast(main.getString(R.string.change_password_sucess));

		// Logging out must close the profile and put the Me tab back to the not-logged-in text.
		click(profile, R.id.btn_logout);
		closed(profile);
		backTo(main);
		assertEquals(main.getString(R.string.tv_nologin), nick(main));

		LoginActivity login = openLogin(main);
		logIn(login, "ann", "newpass");
		awaitToast(main.getString(R.string.login_sucess));
		closed(login);
		backTo(main);
		assertEquals("ann", nick(main));
	}

	@Test
	public void newPortraitFromTheGalleryIsSentAndShown() {
		MainActivity main = loggedIn("ann", "secret");
		SelfMessageActivity profile = openProfile(main);
		ImageView portrait = profile.findViewById(R.id.iv_portrait);
		// The old portrait has to be shown first, so the final assertSame proves that the cropped
		// bitmap replaced it.
		AppHost.waitFor("the old portrait", () -> shadowOf(shown(portrait)).getCreatedFromPath() != null);
		click(profile, R.id.iv_portrait);
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tpChoose).performClick();

		// The menu choice must start a gallery pick for a result. receiveResult feeds a content
		// URI back as that pick's answer, and the app must then start a crop.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 200 by 200 bitmap filled with one colour is returned in the "data" extra, as a crop
		// result carries its bitmap.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		awaitToast(main.getString(R.string.post_portrait_sucess));
		// This is an identity check: the view must show this same Bitmap object, not a decoded or
		// copied one.
		assertSame(cropped, shown(portrait));
	}

	private static Bitmap shown(ImageView image) {
		// This throws a NullPointerException when the view has no drawable, and a
		// ClassCastException when the drawable is not a BitmapDrawable.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void settingsRowOpensAbout() {
		MainActivity main = AppHost.start();
		SettingActivity settings = AppHost.next(click(meTab(main), R.id.rl_setting), SettingActivity.class);
		About about = AppHost.next(click(settings, R.id.rl_about), About.class);
		// isShown is true only when the view and all its ancestors are visible and attached to a
		// window.
		assertTrue(about.findViewById(R.id.sina_care).isShown());
		assertTrue(about.findViewById(R.id.weixin_care).isShown());
	}

	/** MainActivity on the Me tab, chosen with a tap on its tab indicator. */
	private static MainActivity meTab(MainActivity main) {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		// findViewById gives null until the Me tab's content holding tv_nick is in the window, so
		// this waits for it rather than reading at once.
		AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.tv_nick) != null);
		return main;
	}

	private static String nick(MainActivity main) {
		// The Me tab is selected again on each call, so the nick can be read whatever tab was
		// showing.
		return text(meTab(main), R.id.tv_nick);
	}

	private static LoginActivity openLogin(MainActivity main) {
		// The same row opens LoginActivity when logged out and SelfMessageActivity when logged in.
		// MainActivity is paused and stopped after the tap, as it would be once the new screen
		// covers it.
		click(meTab(main), R.id.rl_self_msg);
		return AppHost.next(away(main), LoginActivity.class);
	}

	private static SelfMessageActivity openProfile(MainActivity main) {
		click(meTab(main), R.id.rl_self_msg);
		return AppHost.next(away(main), SelfMessageActivity.class);
	}

	/** Registers through the login screen, which is then left with BACK. */
	private static void register(MainActivity main, String name, String password) {
		LoginActivity login = openLogin(main);
		RegisterActivity register = AppHost.next(click(login, R.id.register_selritra), RegisterActivity.class);
		signUp(register, name, password, password);
		// This waits for the screen to finish rather than for a toast, so it does not depend on
		// the success text.
		AppHost.waitFor("the registration", register::isFinishing);
		closed(register);
		// The login screen is left with BACK, so the user stays logged out after this helper.
		login.onBackPressed();
		closed(login);
		backTo(main);
	}

	private static MainActivity loggedIn(String name, String password) {
		MainActivity main = AppHost.start();
		// Each call starts a new app, registers the user and logs in, so each test that uses this
		// begins logged in as a user made just then.
		register(main, name, password);
		LoginActivity login = openLogin(main);
		logIn(login, name, password);
		AppHost.waitFor("the login", login::isFinishing);
		closed(login);
		backTo(main);
		return main;
	}

	private static void signUp(RegisterActivity register, String name, String password, String repeat) {
		type(register, R.id.et_register_name, name);
		type(register, R.id.et_register_email, name + "@mail.example");
		type(register, R.id.et_register_password, password);
		type(register, R.id.et_register_repassword, repeat);
		// The id tv_login is the submit button on the register screen.
		click(register, R.id.tv_login);
	}

	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.et_login_name, name);
		type(login, R.id.et_login_password, password);
		click(login, R.id.rl_login);
	}

	private static void changePassword(SelfMessageActivity profile, String old, String npassword, String repeat) {
		type(profile, R.id.et_old_password, old);
		type(profile, R.id.et_new_password, npassword);
		type(profile, R.id.et_re_password, repeat);
		click(profile, R.id.btn_change_password);
	}

	/** MainActivity paused and stopped, as when another screen covers it. */
	private static MainActivity away(MainActivity main) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pause comes before stop, the order in which Android calls them.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		return main;
	}

	/** A screen that finished itself is destroyed, as Android does, so its receiver goes. */
	private static void closed(Activity activity) {
		assertTrue(activity + " still open", activity.isFinishing());
		// Destroying the screen here matches Android, which destroys a screen that has finished
		// itself.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
	}

	/** MainActivity shown again once the screen above it closed. */
	private static void backTo(MainActivity main) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Restart, start and resume run in Android's order. Idling the main looper then runs the
		// tasks they posted before the test reads any view.
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		instrumentation.callActivityOnResume(main);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A tap; the toasts shown before it are forgotten. */
	private static <T extends Activity> T click(T activity, int id) {
		// The toast record is cleared before the tap, so the latest toast can only come from this
		// tap. The activity is returned so the call can be passed straight to AppHost.next.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		return activity;
	}

	/**
	 * This only sets the text. No key events are sent, so any listeners see a single change.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void awaitToast(String text) {
		// Only the latest toast is compared. A matching toast followed by a different one does not
		// count, and with no toast the text is null and never matches.
		AppHost.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
