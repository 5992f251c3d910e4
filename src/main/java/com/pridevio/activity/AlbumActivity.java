/*
 * Walks the public DCIM directory and its subfolders in onCreate, collecting the paths of files
 * whose names end in jpg, jpeg or png in any case. It shows their file names in a multiple-choice
 * list whose positions match pictures one to one. Confirming copies the checked paths into the
 * shared PictureCache.paths, skipping any already there, then calls picked, which subclasses
 * override to decide where to go next.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.picture.util.PictureCache;
import com.pridevio.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the pictures in the device's camera folder (DCIM and its folders); the checked ones join
 * PictureCache.paths, nine at most.
 */
public class AlbumActivity extends BaseActivity {
	ListView pictureList;
	/**
	 * Paths in the order collect found them; list position i names pictures.get(i), which onClick
	 * relies on.
	 */
	final List<String> pictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		pictureList = (ListView) findViewById(R.id.picture_list);
		pictureList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void initData() {
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		List<String> names = new ArrayList<String>();
		for (String path : pictures)
			names.add(FileUtils.getFileName(path));
		pictureList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
	}

	private void collect(File dir) {
		// listFiles gives null for a missing or unreadable directory, so a device without DCIM
		// simply shows an empty list.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Sorting keeps the order stable between openings, and a folder's pictures appear where
		// the folder sorts.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory())
				collect(file);
			else if (file.getName().toLowerCase(Locale.US).matches(".*\\.(jpe?g|png)"))
				pictures.add(file.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		SparseBooleanArray checked = pictureList.getCheckedItemPositions();
		for (int i = 0; i < pictures.size(); i++) {
			// The cap counts what PictureCache.paths already holds. With 7 there and positions 0,
			// 3 and 5 checked, only 0 and 3 are added; a checked path already present is skipped
			// without using up a place.
			if (checked.get(i) && PictureCache.paths.size() < 9
					&& !PictureCache.paths.contains(pictures.get(i)))
				PictureCache.paths.add(pictures.get(i));
		}
		picked();
	}

	/** The checked pictures are in PictureCache.paths: back to the wish editor. */
	protected void picked() {
		finish();
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
	}
}
