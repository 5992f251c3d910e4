/*
 * Measures and places the visible children in rows that wrap at the view's width, using one
 * routine for both passes. onMeasure measures each child and runs place without layout to get the
 * total height. onLayout runs place again to position the children, so the rows match the measured
 * height. collapse and expand switch children between GONE and VISIBLE, and GONE children take no
 * room.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lays its tag boxes out left to right in lines that wrap. Collapsed, it shows only the boxes
 * whose ids are selected; expanded, all of them.
 */
public class AutoLine extends ViewGroup {

	public AutoLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void expand(ArrayList<Integer> selectedIds) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(View.VISIBLE);
	}

	public void collapse(ArrayList<Integer> selectedIds) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(selectedIds.contains(getChildAt(i).getId()) ? View.VISIBLE
					: View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child may be as wide as the view and any height it likes.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(width, place(width, false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/** Places the visible children in wrapping lines; returns the height they take. */
	private int place(int width, boolean layout) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			// The x > 0 test keeps a child wider than the whole view from leaving an empty row; it
			// sits alone. With width 100 and widths 40, 40, 30, the third would end at 110, so it
			// starts a new row at the first row's height.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			// A row is as tall as its tallest child.
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// With no visible child this is 0.
		return y + lineHeight;
	}
}
