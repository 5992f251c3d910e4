/*
 * Base for the simple screens. It turns on the action bar's up arrow, whose press arrives as
 * android.R.id.home and finishes the screen. Every other menu item goes to the default handling.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * A screen this version of the app only names: the action bar shows its title (from the
 * manifest) and a back button that finishes it.
 */
public class PlainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
