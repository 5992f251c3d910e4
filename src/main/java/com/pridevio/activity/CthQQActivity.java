package com.pridevio.activity;

/** The app's QQ group, to contact its makers. */
public class CthQQActivity extends PlainActivity {
}
