package com.pridevio.activity;

/** The user's personal page, opened from the user's name and QR code. */
public class PersonalPageActivity extends PlainActivity {
}
