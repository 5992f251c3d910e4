/*
 * A ListView with no behaviour of its own, built from its layout attributes.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the wish wall.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
