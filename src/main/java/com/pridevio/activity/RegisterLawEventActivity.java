package com.pridevio.activity;

/**
 * The terms of registration.
 */
public class RegisterLawEventActivity extends PlainActivity {
}
