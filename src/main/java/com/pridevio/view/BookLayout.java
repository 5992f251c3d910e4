/*
 * Keeps exactly one child, the adapter's view for the current page, and rebuilds it whenever the
 * page or the adapter's data changes. Every touch is intercepted, so pages are turned here and the
 * page views never receive taps.
 */
package com.pridevio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows an adapter's views as the pages of a book, one page at a time: a tap on the right half
 * turns to the next page, a tap on the left half back to the previous one.
 */
public class BookLayout extends FrameLayout {
	private Adapter adapter;
	private int page;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuilds at the same index, which is clamped if the data shrank.
			showPage(page);
		}
	};

	public BookLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		showPage(0);
	}

	private void showPage(int index) {
		removeAllViews();
		if (adapter.getCount() == 0)
			return;
		// Clamped: with 3 pages, a right tap on page 2 asks for 3 and stays on 2, and a left tap
		// on page 0 stays on 0. With no pages the layout is left empty and page is unchanged.
		page = Math.max(0, Math.min(index, adapter.getCount() - 1));
		// A new view every time; no convert view is reused.
		addView(adapter.getView(page, null, this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release is acted on; returning true keeps the whole gesture coming here. Taps
		// before setAdapter do nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && adapter != null)
			showPage(event.getX() < getWidth() / 2f ? page - 1 : page + 1);
		return true;
	}
}
