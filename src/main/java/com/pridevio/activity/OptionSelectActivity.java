/*
 * Reads "title", "multiple" and "items" from the starting intent to fill a single or multiple
 * choice list. The confirm button collects the ticked items in list order, finishes with
 * RESULT_OK, and ignores the back arrow's path.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridevio.cuotiben.R;

import java.util.ArrayList;

/**
 * The topic editors' pickers: lists "items" under "title" to tick one, or several with
 * "multiple". Returns the ticked items, without their indentation, as the list "result" and,
 * joined with commas, as the extra that "extraName" names (when given).
 */
public class OptionSelectActivity extends PlainActivity implements View.OnClickListener {
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_select_activity);
		setTitle(getIntent().getStringExtra("title"));
		boolean multiple = getIntent().getBooleanExtra("multiple", false);
		list = (ListView) findViewById(R.id.option_list);
		// Choice mode and row layout both follow "multiple", so the marks shown match what
		// getCheckedItemPositions reports.
		list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, getIntent().getStringArrayExtra("items")));
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		ArrayList<String> result = new ArrayList<String>();
		// In single mode this still reports the one ticked row, so one loop serves both modes.
		// With nothing ticked, result is an empty list.
		SparseBooleanArray ticked = list.getCheckedItemPositions();
		for (int i = 0; i < list.getCount(); i++)
			if (ticked.get(i))
				result.add(((String) list.getItemAtPosition(i)).trim());
		Intent data = new Intent().putExtra("result", result);
		String extraName = getIntent().getStringExtra("extraName");
		if (extraName != null)
			data.putExtra(extraName, TextUtils.join(",", result));
		setResult(RESULT_OK, data);
		finish();
	}
}
