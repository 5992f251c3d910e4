/*
 * Builds one editable row per Draft and routes each user action back to the hosting activity. Rows
 * are recycled, so listeners are attached once per inflated view and find their topic through the
 * tag_topic_type tag set on each bind, never through a captured position. An attribute tap first
 * makes the row's topic current on the activity, then opens OptionSelectActivity with a request
 * code from a parallel table, so the activity can store the picked value on that topic. The voice
 * button drives the activity's recorder through onTouch, with voiceName carried from press to
 * release.
 */
package com.pridevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.activity.CreateTopicActivity;
import com.pridevio.activity.OptionSelectActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.model.DataManager;
import com.pridevio.model.Draft;
import com.pridevio.model.Subject;
import com.pridevio.model.TreeNode;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;
import com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The topics being captured, a row each: the question and answer images (from the FileUtils
 * directory), the answer, the attributes, each opening its picker for a result of the screen
 * (subject 33, source 53, type 21, knowledge 22, error analysis 23, importance 24, tag 54), and
 * the remark typed in the row. In CreateTopicActivity a row also records a voice note while its
 * button is held. A row's view has its ViewHolder as tag and its Draft under tag_topic_type.
 */
public class TopicAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * ROWS through EXTRA_NAMES are parallel tables indexed alike, so they must keep the same
	 * length and order: index 5, for instance, is the importance row, request 24,
	 * label_importance, topic_importance and "importance".
	 */
	private static final int[] ROWS = { R.id.row_subject, R.id.row_source, R.id.row_type,
			R.id.row_knowledge, R.id.row_error_analyse, R.id.row_importance, R.id.row_tag };
	private static final int[] REQUEST_CODES = { 33, 53, 21, 22, 23, 24, 54 };
	private static final int[] TITLES = { R.string.label_subject, R.string.label_source,
			R.string.label_type, R.string.label_knowledge, R.string.label_error_analyse,
			R.string.label_importance, R.string.label_tag };
	/** The pickers' items; 0 for the subjects and the knowledge tree. */
	private static final int[] ITEMS = { 0, R.array.topic_source, R.array.topic_type, 0,
			R.array.fault_anilysis, R.array.topic_importance, R.array.topic_tag };
	/** The extras that CreateTopicActivity reads besides "result". */
	private static final String[] EXTRA_NAMES = { null, "topicSource", "topicType", null,
			"errorAnalyse", "importance", "custom_tag" };
	/** A shorter voice note is dropped. */
	private static final long MIN_VOICE_MS = 1000;
	/**
	 * The context passed in must be an Activity, or the constructor's cast fails.
	 */
	private final Activity activity;
	/**
	 * Held by reference, so edits to remark and voiceFile land on the caller's drafts.
	 */
	private final List<Draft> topics;
	private final FileUtils fileUtils;
	private final LayoutInflater inflater;
	/**
	 * Name of the voice note being recorded, set on press and read on release; it holds one
	 * recording at a time.
	 */
	private String voiceName;

	/** The row's parts: each attribute's view holds the TextView of its value. */
	public static class ViewHolder {
		public View subjectView, sourceView, typeView, knowledgeView, errorAnalyseView,
				importanceView, tagView;
		public TextView remarkText;
	}

	public TopicAdapter(Context context, List<Draft> topics, FileUtils fileUtils) {
		this.activity = (Activity) context;
		this.topics = topics;
		this.fileUtils = fileUtils;
		this.inflater = LayoutInflater.from(context);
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
		final View row = convertView != null ? convertView
				: inflater.inflate(R.layout.create_topic_item, parent, false);
		ViewHolder holder = (ViewHolder) row.getTag();
		// A fresh view has no holder yet; lookups and listeners are set up only then and reused on
		// every later bind of this view.
		if (holder == null) {
			holder = new ViewHolder();
			View[] views = new View[ROWS.length];
			for (int i = 0; i < ROWS.length; i++) {
				views[i] = row.findViewById(ROWS[i]);
				views[i].setOnClickListener(this);
			}
			holder.subjectView = views[0];
			holder.sourceView = views[1];
			holder.typeView = views[2];
			holder.knowledgeView = views[3];
			holder.errorAnalyseView = views[4];
			holder.importanceView = views[5];
			holder.tagView = views[6];
			holder.remarkText = (TextView) row.findViewById(R.id.topic_remark);
			// The watcher reads the topic from the row's tag at each change, so after recycling
			// the text goes to the topic the row now shows.
			holder.remarkText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable text) {
					((Draft) row.getTag(R.id.tag_topic_type)).remark = text.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {
				}
			});
			row.findViewById(R.id.topic_voice).setOnTouchListener(this);
			row.setTag(holder);
		}
		Draft topic = topics.get(position);
		// Tagged before the remark is set below: setText fires the watcher, which must already
		// find this topic, or the previous topic's remark would be overwritten with this one.
		row.setTag(R.id.tag_topic_type, topic);
		// Every attribute view carries the topic too, since onClick only receives the tapped view.
		for (int id : ROWS)
			row.findViewById(id).setTag(R.id.tag_topic_type, topic);
		show((ImageView) row.findViewById(R.id.topic_question_image), topic.topUrlKey);
		show((ImageView) row.findViewById(R.id.topic_answer_image), topic.answerUrlKey);
		((TextView) row.findViewById(R.id.topic_text_answer)).setText(topic.textAnswer);
		setValue(holder.subjectView, R.id.topic_subject, subjectName(topic.subjectId));
		setValue(holder.sourceView, R.id.topic_source, topic.topicSource);
		setValue(holder.typeView, R.id.topic_type, topic.topicType);
		setValue(holder.knowledgeView, R.id.topic_knowledge, topic.knowledge);
		setValue(holder.errorAnalyseView, R.id.topic_error_analyse, topic.errorAnalyse);
		setValue(holder.importanceView, R.id.topic_importance, topic.importance);
		setValue(holder.tagView, R.id.topic_tag, topic.customTag);
		holder.remarkText.setText(topic.remark);
		Button voice = (Button) row.findViewById(R.id.topic_voice);
		voice.setTag(R.id.tag_topic_type, topic);
		// The button, and with it onTouch, which casts to CreateTopicActivity, is offered only in
		// that activity.
		voice.setVisibility(activity instanceof CreateTopicActivity ? View.VISIBLE : View.GONE);
		// The label tells whether a voice note is already attached.
		voice.setText(TextUtils.isEmpty(topic.voiceFile) ? R.string.voice_hold : R.string.voice_again);
		return row;
	}

	private void show(ImageView image, String key) {
		// Hidden when the key is null or displayCached returns false; the key is passed on only
		// when present.
		image.setVisibility(key != null && fileUtils.displayCached(key, image) ? View.VISIBLE
				: View.GONE);
	}

	private static void setValue(View view, int id, String value) {
		((TextView) view.findViewById(id)).setText(value);
	}

	/**
	 * Linear search by id through the cached subjects; returns "" when the list is null or no id
	 * matches, so the row shows an empty subject.
	 */
	private static String subjectName(String subjectId) {
		List<Subject> subjects = DataManager.getInstance().getSubjects();
		for (int i = 0; subjects != null && i < subjects.size(); i++)
			if (subjects.get(i).id.equals(subjectId))
				return subjects.get(i).name;
		return "";
	}

	/** Opens the picker of the attribute tapped, for the row's topic. */
	@Override
	public void onClick(View view) {
		// The tapped row's topic is made current first, so the picker's result, which carries only
		// the value, lands on that topic.
		if (activity instanceof CreateTopicActivity)
			((CreateTopicActivity) activity).setCurrentTopic((Draft) view.getTag(R.id.tag_topic_type));
		else if (activity instanceof CreateSelfExamAnswerActivity)
			((CreateSelfExamAnswerActivity) activity).setCurrentTopic((Draft) view.getTag(R.id.tag_topic_type));
		// The tapped view's id must be one of ROWS; any other id runs the index past the end of
		// the array.
		int i = 0;
		while (ROWS[i] != view.getId())
			i++;
		List<String> items = new ArrayList<String>();
		// Subjects are listed by name from DataManager; the knowledge list is built from the tree
		// only in CreateTopicActivity, and elsewhere stays empty since ITEMS[3] is 0.
		if (i == 0) {
			List<Subject> subjects = DataManager.getInstance().getSubjects();
			for (int s = 0; subjects != null && s < subjects.size(); s++)
				items.add(subjects.get(s).name);
		} else if (i == 3 && activity instanceof CreateTopicActivity)
			addNodes(items, ((CreateTopicActivity) activity).getKnowledgeTree(), "");
		else if (ITEMS[i] != 0)
			for (String item : activity.getResources().getStringArray(ITEMS[i]))
				items.add(item);
		// Only the knowledge picker allows several choices. A tap on the source row gives i = 1:
		// topic_source items, request 53 and extra "topicSource".
		activity.startActivityForResult(new Intent(activity, OptionSelectActivity.class)
				.putExtra("title", activity.getString(TITLES[i]))
				.putExtra("items", items.toArray(new String[items.size()]))
				.putExtra("multiple", i == 3).putExtra("extraName", EXTRA_NAMES[i]), REQUEST_CODES[i]);
	}

	/** The knowledge tree's names, each indented under its parent. */
	private static void addNodes(List<String> items, List<TreeNode> nodes, String indent) {
		// Depth-first, parent before children, four spaces per level: a root A with child B and
		// grandchild C gives "A", "    B", "        C". A null list adds nothing.
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			items.add(indent + nodes.get(i).getName());
			addNodes(items, nodes.get(i).getChildren(), indent + "    ");
		}
	}

	/**
	 * Records a voice note while the button is held: let go over the button to keep it (if it
	 * lasted a second), elsewhere to drop it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The cast holds because getView shows the voice button only in CreateTopicActivity.
		CreateTopicActivity owner = (CreateTopicActivity) activity;
		// Coordinates are relative to the button, so dragging off it makes one go below 0 or past
		// the width or height.
		boolean over = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= view.getWidth()
				&& event.getY() <= view.getHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				owner.setCurrentTopic((Draft) view.getTag(R.id.tag_topic_type));
				voiceName = DialogUtils.generateSuffix() + ".amr";
				owner.initRecorder();
				owner.showVoicePopup(true);
				owner.startRecording(voiceName);
				break;
			case MotionEvent.ACTION_MOVE:
				// While dragging, the mic shows over the button and the delete area outside it,
				// telling the user where letting go will drop the note.
				owner.setVoiceMicImageVisible(over);
				owner.getDeleteArea().setVisibility(over ? View.GONE : View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				owner.stopRecording();
				// Kept only for a release, not a cancel, over the button after at least
				// MIN_VOICE_MS: held 1200 ms it is kept, held 800 ms it is dropped with the
				// too-short hint.
				if (over && event.getAction() == MotionEvent.ACTION_UP
						&& event.getEventTime() - event.getDownTime() >= MIN_VOICE_MS) {
					owner.getCurrentTopic().voiceFile = voiceName;
					owner.hideVoicePopup(true);
					notifyDataSetChanged();
					// Leaving the switch here means the delete below runs only for a dropped note.
					break;
				}
				new File(Constants.TOPIC_TEMP_DIR + voiceName).delete();
				// A too-short release over the button shows the hint; a release outside or a
				// cancel plays the cancel animation and closes the popup.
				if (over && event.getAction() == MotionEvent.ACTION_UP)
					owner.showTooShortHint();
				else {
					owner.playCancelAnimation();
					owner.hideVoicePopup(false);
				}
				break;
		}
		// Every event is consumed, DOWN included, so the button keeps receiving the MOVE and UP
		// that follow.
		return true;
	}

	/** Forgets the images the rows showed. */
	public void release() {
		// Delegates to the FileUtils given to the constructor.
		fileUtils.release();
	}
}
