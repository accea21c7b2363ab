/* Stand-in for the game engine's activity base (com.jallevio.gammacommon, part of the native engine, not rebuilt):
 * an Activity whose exit() finishes it, nothing else. */
package com.jallevio.gammacommon;

import android.app.Activity;

public class GammaActivity extends Activity {
	public void exit() {
		finish();
	}
}
