/*
 * Shows a date picker and a 24-hour time picker; the confirm button combines both into one
 * Calendar, returns it twice, as a Date and as formatted text, and closes. initData and
 * handleResponse do nothing here.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and a time of day. The result carries "date" (a java.util.Date) and "time", the
 * same moment as shown to the user.
 */
public class TimePickerActivity extends BaseActivity {
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_activity);
		initViews();
	}

	@Override
	public void initViews() {
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		// The 24-hour view matches the HH pattern of the returned text, so hours 0 to 23 read the
		// same in the picker and in the result.
		timePicker.setIs24HourView(true);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			Calendar calendar = Calendar.getInstance();
			// DatePicker months are 0-based like Calendar's, so they pass through unchanged;
			// seconds are set to 0, while the milliseconds keep those of the moment getInstance
			// was called.
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
			Intent result = new Intent();
			result.putExtra("date", calendar.getTime());
			// A time of 9:05 comes out as "09:05" after the date part; Locale.CHINA fixes the
			// formatting instead of leaving it to the device locale.
			result.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
					.format(calendar.getTime()));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
	}
}
