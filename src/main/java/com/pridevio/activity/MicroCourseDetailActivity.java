package com.pridevio.activity;

/** A micro course, opened from the course list. */
public class MicroCourseDetailActivity extends PlainActivity {
}
