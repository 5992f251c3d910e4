/*
 * Only sets register_law_activity as content under PlainActivity's back-arrow action bar; it reads
 * no extras.
 */
package com.pridevio.activity;

import android.os.Bundle;

import com.pridevio.cuotiben.R;

/**
 * The terms of registration.
 */
public class RegisterLawEventActivity extends PlainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_law_activity);
	}
}
