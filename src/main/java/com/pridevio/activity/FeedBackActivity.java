package com.pridevio.activity;

/** The user's feedback on the app. */
public class FeedBackActivity extends PlainActivity {
}
