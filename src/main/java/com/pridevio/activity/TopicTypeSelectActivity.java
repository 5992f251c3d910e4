/*
 * Shows the question image, lets the user choose between the single-option and the other type with
 * a radio group, and collects the answer from the ticked check boxes or from the text field. The
 * photo button starts ProMosaic and only records whether it succeeded. The confirm button packs
 * everything into the result and closes the screen.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.promosaic.ProMosaic;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks the type of the question shown (the file Uri given as data) and its answer: the options ticked for a
 * single-option question, a text for any other; the answer can also be photographed (through
 * ProMosaic, into answer_temp_croped_mosaic.jpg). Returns "topicType" ("singleOption" or
 * "otherOption"), "textAnswer" (the list of options, or the text) and "hasAnswerBitmap".
 */
public class TopicTypeSelectActivity extends PlainActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code for the ProMosaic round trip, matched in onActivityResult.
	 */
	private static final int REQUEST_ANSWER_PHOTO = 1;
	private RadioGroup typeGroup;
	private ViewGroup options;
	private EditText textAnswer;
	/**
	 * Set only by a successful photo; once true it stays true for this screen, even if a later
	 * photo is cancelled.
	 */
	private boolean hasAnswerBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_type_select_activity);
		// With no data Uri the question image stays empty; the file is decoded whole, at full
		// size.
		if (getIntent().getData() != null)
			((ImageView) findViewById(R.id.type_question_image)).setImageBitmap(BitmapFactory
					.decodeFile(getIntent().getData().getPath()));
		typeGroup = (RadioGroup) findViewById(R.id.type_group);
		typeGroup.setOnCheckedChangeListener(this);
		options = (ViewGroup) findViewById(R.id.type_options);
		textAnswer = (EditText) findViewById(R.id.type_text_answer);
		findViewById(R.id.btn_answer_photo).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than type_single, including -1 when the group is cleared, shows the text
		// field instead of the options.
		boolean single = checkedId == R.id.type_single;
		options.setVisibility(single ? View.VISIBLE : View.GONE);
		textAnswer.setVisibility(single ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// onClick serves both buttons: the photo button returns early, so everything after it is
		// the confirm path.
		if (view.getId() == R.id.btn_answer_photo) {
			// a photo left from an earlier topic would be taken for this answer's
			new File(Constants.IMAGE_TEMP_DIR, "answer_temp.jpg").delete();
			startActivityForResult(new Intent(this, ProMosaic.class)
					.putExtra("original_fileName", "answer_temp.jpg")
					.putExtra("croped_filename", "answer_temp_croped.jpg"), REQUEST_ANSWER_PHOTO);
			return;
		}
		Intent result = new Intent().putExtra("hasAnswerBitmap", hasAnswerBitmap);
		// With no button checked getCheckedRadioButtonId gives -1, so the answer is read as text.
		if (typeGroup.getCheckedRadioButtonId() == R.id.type_single) {
			ArrayList<String> ticked = new ArrayList<String>();
			// Every child of type_options must be a CheckBox or the cast fails; with none ticked
			// the list is sent empty, not left out.
			for (int i = 0; i < options.getChildCount(); i++) {
				CheckBox option = (CheckBox) options.getChildAt(i);
				if (option.isChecked())
					ticked.add(option.getText().toString());
			}
			// textAnswer is a string list here but a plain string in the other branch, so a reader
			// must look at topicType before reading it.
			result.putExtra("topicType", "singleOption").putStringArrayListExtra("textAnswer", ticked);
		} else
			result.putExtra("topicType", "otherOption").putExtra("textAnswer",
					textAnswer.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed photo leaves the flag as it was.
		if (requestCode == REQUEST_ANSWER_PHOTO && resultCode == RESULT_OK)
			hasAnswerBitmap = true;
	}
}
