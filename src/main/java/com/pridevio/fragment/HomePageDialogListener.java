/*
 * Dismisses the dialog on any click; the fragment passed to the constructor is not kept.
 */
package com.pridevio.fragment;

import android.content.DialogInterface;

/**
 * The subject dialog of HomePageTileFragment: choosing a subject closes it.
 */
class HomePageDialogListener implements DialogInterface.OnClickListener {

	HomePageDialogListener(HomePageTileFragment owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
