package com.pridevio.activity;

/** Binding the user to a school. */
public class BindSchoolActivity extends PlainActivity {
}
