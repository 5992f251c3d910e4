/*
 * Only dismisses the prompt; the temporary topic files and the screen are left as they are.
 */
package com.pridevio.activity;

import android.content.DialogInterface;

/**
 * The discard prompt's "取消": closes the prompt and stays.
 */
class DiscardCancelListener implements DialogInterface.OnClickListener {

	DiscardCancelListener(CreateTopicActivity owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
