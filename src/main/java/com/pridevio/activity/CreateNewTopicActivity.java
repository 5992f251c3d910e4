package com.pridevio.activity;

/** Creating a topic of the chosen subject and question type. */
public class CreateNewTopicActivity extends PlainActivity {
}
