package com.selritra.coc.activity;

import android.app.Activity;

/**
 * Base of the app's plain screens.
 */
public abstract class AbstractView extends Activity {
}
