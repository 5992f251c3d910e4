package com.pridevio.printbox;

import com.pridevio.activity.PlainActivity;

/** The print box, where the user's topics are printed. */
public class PrintBoxActivity extends PlainActivity {
}
