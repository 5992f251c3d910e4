/*
 * Shows the selection in a TextView with an arrow to its right, and opens a ListPopupWindow of the
 * items on every tap. The displayed text is the only selection state: setSelectedItem writes it,
 * getSelectedValue reads it back, and a pick in the popup calls setSelectedItem. The items come
 * from android:entries or from setItems.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * A drop-down selector: it shows the selected item, and a tap lists the items below it, where a
 * tap on one selects it.
 */
public class ComboBox extends LinearLayout {
	private final TextView textView;
	private String[] items = new String[0];

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		textView = new TextView(context);
		// Zero width with weight 1 lets the text take all the room the arrow leaves.
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView arrow = new TextView(context);
		arrow.setText("\u25bc");
		addView(arrow);
		// Items may come from the layout's android:entries; the first is then selected.
		int entries = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "entries", 0);
		// 0 means the attribute is absent, and items then stays empty.
		if (entries != 0) {
			items = context.getResources().getStringArray(entries);
			setSelectedItem(items[0]);
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
	}

	public void setItems(String[] items) {
		// Changes only what the next drop-down lists; the shown selection is kept.
		this.items = items;
	}

	public void setSelectedItem(String item) {
		textView.setText(item);
	}

	/** The view that shows the selection; its text is empty until an item is selected. */
	public TextView getTextView() {
		return textView;
	}

	public String getSelectedValue() {
		return textView.getText().toString();
	}

	private void showDropDown() {
		// A new popup on each tap, so it always lists the current items anchored below this view.
		final ListPopupWindow dropDown = new ListPopupWindow(getContext());
		dropDown.setAnchorView(this);
		dropDown.setModal(true);
		dropDown.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, items));
		dropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items, the array the adapter was built from.
				setSelectedItem(items[position]);
				dropDown.dismiss();
			}
		});
		dropDown.show();
	}
}
