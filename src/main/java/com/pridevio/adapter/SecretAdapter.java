/*
 * Binds SecretItem entries to recycled secret_item rows: text is set directly, both times go
 * through one date pattern, and the cover is loaded asynchronously through Universal Image Loader.
 * The list is held by reference, and setSecrets only swaps it.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.cuotiben.R;
import com.pridevio.model.SecretItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the secret list: cover, author and recipient, the first line of the content, and when
 * it was written and shows.
 */
public class SecretAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Default options, built once and shared by every row.
	 */
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().build();
	/**
	 * One formatter per adapter, reused for every row; the pattern stops at minutes, so a time
	 * shows as hours and minutes like "14:30" after the date.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.CHINA);
	private List<SecretItem> secrets;

	public SecretAdapter(Context context, List<SecretItem> secrets) {
		this.context = context;
		// Held by reference: changes to the caller's list show here once the adapter is notified.
		this.secrets = secrets;
	}

	/** Shows another list; the caller then notifies the change. */
	public void setSecrets(List<SecretItem> secrets) {
		this.secrets = secrets;
	}

	@Override
	public int getCount() {
		return secrets.size();
	}

	@Override
	public Object getItem(int position) {
		return secrets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.secret_item, parent, false);
		SecretItem secret = secrets.get(position);
		((TextView) view.findViewById(R.id.secret_item_title)).setText(context.getString(
				R.string.secret_from_to, secret.author, secret.recipient));
		((TextView) view.findViewById(R.id.secret_item_content)).setText(secret.content);
		String time = dateFormat.format(new Date(secret.createTime));
		// A showTime of 0 or less means none, and only the creation time is shown; otherwise both
		// appear, separated by two spaces.
		if (secret.showTime > 0)
			time += "  " + context.getString(R.string.secret_shows_at,
					dateFormat.format(new Date(secret.showTime)));
		((TextView) view.findViewById(R.id.secret_item_time)).setText(time);
		ImageView cover = (ImageView) view.findViewById(R.id.secret_item_cover);
		// Cleared first so a recycled row does not show the previous row's cover while the new one
		// loads.
		cover.setImageDrawable(null);
		// Whether a cover shows is decided by coverName, while the picture itself is fetched from
		// coverUrl.
		if (TextUtils.isEmpty(secret.coverName)) {
			cover.setVisibility(View.GONE);
		} else {
			cover.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(secret.coverUrl, cover, imageOptions, null);
		}
		return view;
	}
}
