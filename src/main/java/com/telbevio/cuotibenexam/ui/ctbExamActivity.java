package com.telbevio.cuotibenexam.ui;

import com.pridevio.activity.PlainActivity;

/** The exam of a subject. */
public class ctbExamActivity extends PlainActivity {
}
