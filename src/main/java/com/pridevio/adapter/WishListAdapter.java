/*
 * Binds WishInfo entries to wish_item rows: the content, the come-true date and a state label. The
 * list is held by reference, and getView reads it by position on each call.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.model.WishInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the wish wall: the wish, when it comes true and its state.
 */
public class WishListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Shared by every getView call. comeTrueTime is read as epoch milliseconds, shown in the
	 * device's default time zone, and the time of day is dropped.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private List<WishInfo> wishes;

	public WishListAdapter(Context context, List<WishInfo> wishes) {
		this.context = context;
		this.wishes = wishes;
	}

	/** Shows another list; the caller then notifies the change. */
	public void setData(List<WishInfo> wishes) {
		this.wishes = wishes;
	}

	@Override
	public int getCount() {
		return wishes.size();
	}

	@Override
	public Object getItem(int position) {
		return wishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.wish_item, parent, false);
		// The state is used as an index into the wish_state string array. It must lie from 0 to
		// that array's length minus one, or getView throws.
		WishInfo wish = wishes.get(position);
		((TextView) view.findViewById(R.id.wish_item_content)).setText(wish.content);
		((TextView) view.findViewById(R.id.wish_item_time)).setText(context.getString(
				R.string.wish_comes_true_on, dateFormat.format(new Date(wish.comeTrueTime))));
		((TextView) view.findViewById(R.id.wish_item_state)).setText(context.getResources()
				.getStringArray(R.array.wish_state)[wish.state]);
		return view;
	}
}
