/*
 * A Gallery with no behaviour of its own, built from layout attributes; the annotation silences
 * Gallery's deprecation warning.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal gallery of the gift rules screen.
 */
@SuppressWarnings("deprecation")
public class ThemeGallery extends Gallery {

	public ThemeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
