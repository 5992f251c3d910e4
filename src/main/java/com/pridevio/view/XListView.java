/*
 * Adds a header row and a footer row to a ListView and turns touch and scroll events into
 * onRefresh and onLoadMore calls on the listener. The refreshing and loading flags block a second
 * request until stopRefresh or stopLoadMore clears them. The footer text shows the state of
 * loading. Both rows start hidden, and setPullRefreshEnable and setPullLoadEnable switch the
 * features on.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a pull-to-refresh header and a load-more footer. Pulling the list down past twice the
 * header's height asks for a refresh; scrolling to the end of the list, or tapping the footer, asks
 * for more. The owner ends each with stopRefresh or stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header, footer;
	private XListViewListener listener;
	private boolean pullRefreshEnabled, pullLoadEnabled, refreshing, loading;
	/**
	 * -1 means no pull is being tracked; a press sets it and a release resets it.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context, "下拉刷新");
		footer = row(context, "加载更多");
		// A list's header row keeps its place while GONE, so the header sits in a holder that
		// takes no room while the header is hidden.
		LinearLayout headerHolder = new LinearLayout(context);
		headerHolder.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Neither row is selectable or carries data.
		addHeaderView(headerHolder, null, false);
		addFooterView(footer, null, false);
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	private static TextView row(Context context, String text) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 24, 0, 24);
		row.setText(text);
		return row;
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!enable)
			header.setVisibility(GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
		if (enable)
			footer.setText("加载更多");
	}

	/** Shows in the footer that there is nothing to list. */
	public void setShowEmpty(boolean empty) {
		if (empty) {
			footer.setText("暂无内容");
			footer.setVisibility(VISIBLE);
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/**
	 * Only clears the flag; the footer keeps the text that loadMore set.
	 */
	public void stopLoadMore() {
		loading = false;
	}

	/** Ends a load; once all is loaded the footer says so and asks for no more. */
	public void stopLoadMore(boolean allLoaded) {
		loading = false;
		if (allLoaded) {
			pullLoadEnabled = false;
			footer.setText("没有更多了");
		} else if (pullLoadEnabled) {
			footer.setText("加载更多");
		}
	}

	private void loadMore() {
		// Ignored unless loading is on, none is running and a listener is set, so the scroll end
		// and the footer tap cannot start two loads.
		if (pullLoadEnabled && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a refresh runs, touches go straight to the list and the header stays up.
		if (pullRefreshEnabled && !refreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Tracked only at the top of the list and only while the finger is below where it
				// went down.
				if (downY >= 0 && getFirstVisiblePosition() == 0 && event.getY() > downY) {
					header.setVisibility(VISIBLE);
					// With a 60 px header, a 130 px pull passes 120 and shows the release text; a
					// 100 px pull still shows the pull text.
					header.setText(event.getY() - downY > header.getHeight() * 2 ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Refreshes only when the last move reached the release text; a shorter pull hides
				// the header again.
				if (header.getVisibility() == VISIBLE && "松开刷新".contentEquals(header.getText())
						&& listener != null) {
					refreshing = true;
					header.setText("正在刷新…");
					listener.onRefresh();
				} else {
					header.setVisibility(GONE);
				}
				downY = -1;
				break;
			}
		}
		// Always passed on so the list still scrolls.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so the last position is the footer.
		// Loading starts when scrolling stops with the footer on screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
