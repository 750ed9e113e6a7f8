package com.selritra.coc;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run: Robolectric's ShadowTabHost keeps the tabs in a list and leaves
 * the TabWidget empty, so no tab would show or take a tap. Its tab specs are let run too.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/**
	 * No methods are shadowed, so TabSpec's own code runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
