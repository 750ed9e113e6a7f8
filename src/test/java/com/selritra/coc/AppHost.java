package com.selritra.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selritra.coc.activity.MainActivity;
import com.selritra.coc.service.SelritraService;
import com.selritra.coc.stubs.StubServers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the start and the tests (HOST.md): the stand-in servers behind the
 * proxy setting, a fresh database, the service a running app would have, the next screen that an
 * activity starts, and bounded waits that run the main looper.
 */
public final class AppHost {
	/**
	 * Live activities and the service, searched by ownerOf. startService clears it, and the
	 * lifecycle callbacks keep it current.
	 */
	private static final List<Context> COMPONENTS = new ArrayList<>();

	private AppHost() {
	}

	/** Starts everything in order and launches MainActivity as the launcher would. */
	public static MainActivity start() {
		// Servers and proxy settings come first, so any request made while the service or activity
		// is created already reaches the stub servers.
		startServers();
		startService();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void startServers() {
		int port = StubServers.start(new File("stubs/data"));
		// The http and https proxies both point at the one local port, for every URLConnection
		// opened after this.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		// The device trusts the stand-ins' certificate, as it would the real servers' one.
		SSLContext.setDefault(StubServers.tls());
		// Both defaults are set because HttpsURLConnection may already have taken its factory from
		// an earlier default SSLContext.
		HttpsURLConnection.setDefaultSSLSocketFactory(StubServers.tls().getSocketFactory());
	}

	/** Removes the old database, then creates SelritraService, as if it were already running. */
	public static SelritraService startService() {
		// Each start begins with no stored data. A missing file is no error.
		new File("/data/data/com.selritra.coc/databases/data.db").delete();
		// Only components of this start are kept for ownerOf.
		COMPONENTS.clear();
		Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { COMPONENTS.add(a); }
			public void onActivityDestroyed(Activity a) { COMPONENTS.remove(a); }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		});
		// Only onCreate runs. The service is listed so that ownerOf can find receivers held in its
		// fields.
		SelritraService service = Robolectric.buildService(SelritraService.class).create().get();
		COMPONENTS.add(service);
		return service;
	}

	/** Builds the screen that the activity started last; it must be of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the next recorded start, so two calls in a row look at two different intents.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Wall-clock deadline. The condition is checked after every looper run, so one that
		// already holds returns without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs main-thread work posted meanwhile, such as results handed back from
			// background threads. The 20 ms sleep gives those threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A fling to the left on a pager, as a finger makes it: down, moves of a tenth of its width, up. */
	public static void swipe(View pager) {
		// The finger stays at half height while x goes 0.8, 0.7, … 0.2 of the width, in 6 steps of
		// 16 ms (96 ms in all).
		float y = pager.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 16, action, pager.getWidth() * (0.8f - i * 0.1f), y, 0);
			pager.dispatchTouchEvent(event);
			event.recycle();
		}
		// Gives the page's settle animation two seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The live activity or service holding the receiver in a field, or the activity of such a fragment. */
	static Context ownerOf(BroadcastReceiver receiver) {
		for (Context component : COMPONENTS) {
			if (holds(component, receiver)) {
				return component;
			}
			if (component instanceof FragmentActivity) {
				Object manager = ((FragmentActivity) component).getSupportFragmentManager();
				// The support FragmentManager's active list is read by field name. A null list or
				// null entries count as no fragment.
				List<?> fragments = (List<?>) read(manager, "mActive");
				for (Object fragment : fragments == null ? new ArrayList<>() : fragments) {
					if (fragment != null && holds(fragment, receiver)) {
						// Only Contexts are returned, so a fragment is reported through its
						// activity.
						return ((Fragment) fragment).getActivity();
					}
				}
			}
		}
		return null;
	}

	private static boolean holds(Object owner, Object value) {
		// Walks only app classes and stops at the first superclass outside com.selritra. Fields
		// are compared by identity.
		for (Class<?> c = owner.getClass(); c.getName().startsWith("com.selritra"); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (read(owner, field) == value) {
					return true;
				}
			}
		}
		return false;
	}

	static Object read(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				// The nearest declaring class wins. Null means both "no such field" and "field
				// holds null".
				return read(owner, c.getDeclaredField(name));
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Object read(Object owner, Field field) {
		try {
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A field that cannot be read fails the test instead of being skipped.
			throw new AssertionError(e);
		}
	}
}
