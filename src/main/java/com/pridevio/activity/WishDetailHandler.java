/*
 * Handles on the main thread the codes sent after a wish is updated or deleted, showing a toast
 * for each; any other code does nothing.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pridevio.cuotiben.R;

/**
 * Shows the result of a wish update: 147 updated (the wall reloads on return), 148 refused, 155
 * deleted (the screen closes), 156 not deleted.
 */
class WishDetailHandler extends Handler {
	private final WishDetailActivity owner;

	WishDetailHandler(WishDetailActivity owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 147:
			String[] done = owner.getResources().getStringArray(R.array.wish_state_done);
			// wish.state indexes wish_state_done, so it must be a valid index into that array; the
			// toast names the state reached.
			Toast.makeText(owner, done[owner.wish.state], Toast.LENGTH_SHORT).show();
			// The result is set but the screen stays open, so the caller sees RESULT_OK whenever
			// the user leaves.
			owner.setResult(Activity.RESULT_OK);
			break;
		case 148:
			Toast.makeText(owner, R.string.wish_update_failed, Toast.LENGTH_SHORT).show();
			break;
		case 155:
			Toast.makeText(owner, R.string.wish_deleted, Toast.LENGTH_SHORT).show();
			// Set before finish so the result goes back with the closing screen.
			owner.setResult(Activity.RESULT_OK);
			owner.finish();
			break;
		case 156:
			Toast.makeText(owner, R.string.wish_delete_failed, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
