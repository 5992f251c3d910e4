/*
 * Adapts a list of Draft topics to pages inflated from topic_book_page. setTopics swaps the list
 * and notifies the view. getView then shows the question image through FileUtils.displayCached,
 * hiding the image view when that returns false. It also joins the topic's non-empty text fields
 * into one text block.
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

import com.pridevio.cuotiben.R;
import com.pridevio.model.Draft;
import com.pridevio.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per topic: its question image, when the FileUtils directory holds it, and what was
 * noted about it.
 */
public class TopicBookAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final FileUtils fileUtils;
	/**
	 * Starts empty, so getCount is 0 before setTopics. setTopics keeps the caller's list itself,
	 * which must not be null.
	 */
	private List<Draft> topics = new ArrayList<Draft>();

	public TopicBookAdapter(Context context, FileUtils fileUtils) {
		this.inflater = LayoutInflater.from(context);
		this.fileUtils = fileUtils;
	}

	public void setTopics(List<Draft> topics) {
		this.topics = topics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.topic_book_page, parent, false);
		Draft topic = topics.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.topic_page_image);
		// GONE when displayCached reports false, so a page without the image takes no space.
		image.setVisibility(fileUtils.displayCached(topic.topUrlKey, image) ? View.VISIBLE : View.GONE);
		List<String> lines = new ArrayList<String>();
		// Lines are in the order type, knowledge, error analysis, importance, remark, and null or
		// empty fields are skipped. For example, a topic with only a type and a remark gives two
		// lines with no blank line between them.
		for (String line : new String[] { topic.topicType, topic.knowledge, topic.errorAnalyse,
				topic.importance, topic.remark })
			if (!TextUtils.isEmpty(line))
				lines.add(line);
		((TextView) view.findViewById(R.id.topic_page_text)).setText(TextUtils.join("\n", lines));
		return view;
	}
}
