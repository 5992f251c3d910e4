/*
 * Opens GalleryActivity for the tapped picture.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a picture of the wish shows it alone in GalleryActivity.
 */
class WishPictureItemClickListener implements AdapterView.OnItemClickListener {
	private final WishDetailActivity owner;

	WishPictureItemClickListener(WishDetailActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(owner, GalleryActivity.class);
		// The grid position is the only thing passed to identify the picture; "state" goes as the
		// string "0", not as an int.
		intent.putExtra("ID", position);
		intent.putExtra("state", "0");
		owner.startActivity(intent);
	}
}
