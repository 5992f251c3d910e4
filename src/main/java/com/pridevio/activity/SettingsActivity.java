package com.pridevio.activity;

/** The app's settings. */
public class SettingsActivity extends PlainActivity {
}
