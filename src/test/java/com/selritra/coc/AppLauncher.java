/*
 * Runs the whole app under Robolectric with native graphics. AppHost.start brings up StubServers,
 * the service and MainActivity, and waitForHomeData idles the main looper until the home data has
 * been handed over. The test then reads the tab titles, the four shortcut labels, the banner page
 * count and the quick-link rows from the view tree, prints them, and renders the decor view to a
 * PNG. The helpers are package-level so that ForumTest can reuse them.
 */
package com.selritra.coc;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selritra.coc.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=AppLauncher`. Launches the app against the stand-in servers,
 * prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MainActivity main = AppHost.start();
		waitForHomeData(main);
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		List<String> tabTitles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// The second child of each tab view is taken as its title TextView, so a different tab
			// layout would break this cast.
			tabTitles.add(((TextView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText().toString());
		}
		System.out.println("Tabs: " + tabTitles);
		System.out.println("Shortcuts: " + shortcutNames(main));
		System.out.println("Banner pages: " + ((ViewGroup) main.findViewById(R.id.sl_dynamic_horizontal)).getChildCount());
		ListView links = quickLinks(main);
		List<String> titles = new ArrayList<>();
		// Header views take the first adapter positions, so starting past them means every item
		// read is a cursor row with a catname column.
		for (int i = links.getHeaderViewsCount(); i < links.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) links.getAdapter().getItem(i);
			titles.add(row.getString(row.getColumnIndex("catname")));
		}
		System.out.println("Quick links: " + titles);

		View root = main.getWindow().getDecorView();
		// setup() has already laid out the decor view, so its size fixes the bitmap's size, and
		// native graphics mode makes draw produce real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Runs the main looper until HomeReceiver has handed the home data to the home screen: the
	 * screen may show part of it earlier, while the service is still storing it.
	 */
	static void waitForHomeData(MainActivity main) {
		AppHost.waitFor("the home data", () -> {
			Object home = main.getSupportFragmentManager().findFragmentByTag("home");
			// The wait ends only when the fragment tagged home exists, its mReceiver field is set,
			// and that receiver's homeFragment field is non-null. AppHost.read returns null for a
			// missing field, so an early state just keeps the loop running.
			Object receiver = home == null ? null : AppHost.read(home, "mReceiver");
			return receiver != null && AppHost.read(receiver, "homeFragment") != null;
		});
	}

	static List<String> shortcutNames(MainActivity main) {
		List<String> names = new ArrayList<>();
		for (int id : new int[] { R.id.header_1, R.id.header_2, R.id.header_3, R.id.header_4 }) {
			ViewGroup button = (ViewGroup) ((ViewGroup) main.findViewById(id)).getChildAt(0);
			names.add(((TextView) button.getChildAt(1)).getText().toString());
		}
		return names;
	}

	/** The quick-link list once it holds rows, else null. */
	static ListView quickLinks(MainActivity main) {
		ViewGroup content = main.findViewById(R.id.ll_content2);
		ListView list = content.getChildCount() == 0 ? null : (ListView) content.getChildAt(0);
		return list != null && list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() ? list : null;
	}
}
