/*
 * Builds its only view in code: an ImageView filled from PictureCache.bitmaps at the "ID" extra,
 * with 0 when the extra is absent. It shows no layout, title or controls of its own.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.pridevio.picture.util.PictureCache;

/**
 * Shows one picture of the wish alone: the one at position "ID" in PictureCache.bitmaps.
 */
public class GalleryActivity extends PlainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView picture = new ImageView(this);
		picture.setImageBitmap(PictureCache.bitmaps.get(getIntent().getIntExtra("ID", 0)));
		setContentView(picture);
	}
}
