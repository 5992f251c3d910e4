/*
 * Serves five fixed gift drawables to a Gallery, one ImageView each; count, items and ids all
 * derive from the PICTURES table.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pridevio.cuotiben.R;

/**
 * The pictures of the gifts, in the order of the gift_name, how_to_get and get_gift_method arrays.
 */
@SuppressWarnings("deprecation")
public class GiftGalleryAdapter extends BaseAdapter {
	private static final int[] PICTURES = { R.drawable.gift_milk, R.drawable.gift_juice,
			R.drawable.gift_biscuit, R.drawable.gift_chocolate, R.drawable.gift_mystical };
	private final Context context;

	public GiftGalleryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PICTURES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable resource id, boxed as an Integer.
		return PICTURES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; layout params and picture are set again every time,
		// so nothing from its earlier position stays.
		ImageView picture = convertView != null ? (ImageView) convertView : new ImageView(context);
		picture.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		picture.setImageResource(PICTURES[position]);
		return picture;
	}
}
