package com.pridevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps files in a working directory (the app's files directory until setDirectory) and shows
 * the images kept there.
 */
public class FileUtils {
	private String directory;

	public FileUtils(Context context) {
		directory = context.getFilesDir().getPath() + File.separator;
	}

	/** Makes the directory, which ends with a separator, the working one, creating it if needed. */
	public void setDirectory(String dir) {
		new File(dir).mkdirs();
		directory = dir;
	}

	/** Deletes the directory and all it holds. */
	public static void deleteDir(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null)
			for (File file : files) {
				if (file.isDirectory())
					deleteDir(file.getPath());
				else
					file.delete();
			}
		new File(dir).delete();
	}

	/** The local file name for a key or URL: its last path segment; null for none. */
	public static String getFileName(String key) {
		return key == null ? null : key.substring(key.lastIndexOf('/') + 1);
	}

	/** The working directory's file for a key or URL. */
	public File getFile(String key) {
		return new File(directory + getFileName(key));
	}

	/** Shows the working directory's image for the key; false when there is none. */
	public boolean displayCached(String key, ImageView view) {
		File file = new File(directory + (key == null ? "" : getFileName(key)));
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null)
			return false;
		view.setImageBitmap(bitmap);
		return true;
	}

	/** Saves the picture as a PNG under the name in the working directory. */
	public void saveBitmap(String name, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(directory + name);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.w("FileUtils", "cannot save " + name, e);
		}
	}
}
