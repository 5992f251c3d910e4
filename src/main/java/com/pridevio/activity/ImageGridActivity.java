/*
 * Overrides only picked. FLAG_ACTIVITY_FORWARD_RESULT hands this screen's pending result request
 * on to PublishedActivity, and finish then takes the album off the stack, so the result skips it.
 */
package com.pridevio.activity;

import android.content.Intent;

/**
 * The wish wall's album: the checked pictures start a new wish in PublishedActivity, whose result
 * goes back to the wall.
 */
public class ImageGridActivity extends AlbumActivity {

	@Override
	protected void picked() {
		Intent intent = new Intent(this, PublishedActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}
}
