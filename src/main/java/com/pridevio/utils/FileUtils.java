/*
 * Each instance points at one working directory, kept as a path string ending in a separator, and
 * builds file paths by appending a key's last path segment to it. Decoded images live in one
 * static map keyed by full path and shared by every instance. displayCached reads through that map
 * and saveBitmap writes through it, so a path is decoded at most once until it is cleared.
 * clearCache removes entries by path prefix, and the static directory helpers delete or copy files
 * on disk.
 */
package com.pridevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.pridevio.model.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps files in a working directory (the app's files directory until setDirectory) and shows
 * the images kept there. Shown images stay in an app-wide memory cache, by file path, until
 * release (this directory) or clearCache (any directory).
 */
public class FileUtils {
	/**
	 * Every access locks on the map itself. Entries are removed only by clearCache; put replaces
	 * an older bitmap for the same path.
	 */
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private String directory;

	public FileUtils(Context context) {
		// getPath has no trailing separator, so one is added, because the paths below are built by
		// plain concatenation.
		directory = context.getFilesDir().getPath() + File.separator;
	}

	/** Makes the directory, which ends with a separator, the working one, creating it if needed. */
	public void setDirectory(String dir) {
		// The directory is created before it becomes the working one. The caller must include the
		// trailing separator, since none is added here.
		new File(dir).mkdirs();
		directory = dir;
	}

	/** The working directory, ending with a separator. */
	public String getCacheDir() {
		return directory;
	}

	/** Deletes the directory and all it holds. */
	public static void deleteDir(String dir) {
		// The walk is depth-first: children are deleted before their directory, because
		// File.delete fails on a non-empty directory. listFiles returns null for a missing path or
		// a plain file, and the final delete then removes that file or does nothing.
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
		// lastIndexOf gives -1 for a key without '/', so the whole key is kept. "a/b/c.png" gives
		// "c.png", "c.png" stays "c.png", and "a/" gives an empty name.
		return key == null ? null : key.substring(key.lastIndexOf('/') + 1);
	}

	/** The working directory's file for a key or URL. */
	public File getFile(String key) {
		return new File(directory + getFileName(key));
	}

	/** Shows the working directory's image for the key; false when there is none. */
	public boolean displayCached(String key, ImageView view) {
		// A null key yields the directory path itself, which isFile rejects, so nothing is shown
		// and the result is false.
		String path = directory + (key == null ? "" : getFileName(key));
		Bitmap bitmap;
		// Lookup is by full path, so the same name in two directories makes two separate entries.
		synchronized (memoryCache) {
			bitmap = memoryCache.get(path);
		}
		if (bitmap == null && new File(path).isFile()) {
			// decodeFile gives null for a file that is not an image. Nothing is cached then, and
			// the method returns false.
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null)
				cache(path, bitmap);
		}
		if (bitmap == null)
			return false;
		view.setImageBitmap(bitmap);
		return true;
	}

	/** Saves the picture as a PNG under the name in the working directory. */
	public void saveBitmap(String name, Bitmap bitmap) {
		try {
			// Any existing file of that name is overwritten.
			FileOutputStream out = new FileOutputStream(directory + name);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The bitmap is cached only after a successful write and replaces any older one for
			// that path. displayCached then shows the new picture without decoding.
			cache(directory + name, bitmap);
		} catch (IOException e) {
			Log.w("FileUtils", "cannot save " + name, e);
		}
	}

	private static void cache(String path, Bitmap bitmap) {
		synchronized (memoryCache) {
			memoryCache.put(path, bitmap);
		}
	}

	/** Forgets the images of the working directory. */
	public void release() {
		clearCache(directory);
	}

	/** Forgets the images of a directory, e.g. once its files have changed. */
	public static void clearCache(String dir) {
		synchronized (memoryCache) {
			// This is a plain prefix test: clearing "/a/b" also clears "/a/bc/x.png". Passing the
			// directory with its trailing separator avoids that.
			for (Iterator<String> paths = memoryCache.keySet().iterator(); paths.hasNext();)
				if (paths.next().startsWith(dir))
					paths.remove();
		}
	}

	/** Copies every file of one directory into another, replacing files of the same name. */
	public static void copyFiles(String fromDir, String toDir) {
		File[] files = new File(fromDir).listFiles();
		// When the source is missing or not a directory, nothing happens, and the target is not
		// created.
		if (files == null)
			return;
		new File(toDir).mkdirs();
		// One buffer is reused for every file.
		byte[] buffer = new byte[Constants.BUFFER_SIZE];
		for (File file : files) {
			// Subdirectories are skipped; they are not copied recursively.
			if (!file.isFile())
				continue;
			try {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(new File(toDir, file.getName()));
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				in.close();
				out.close();
			} catch (IOException e) {
				// A file that fails is logged, and the remaining files are still copied.
				Log.w("FileUtils", "cannot copy " + file, e);
			}
		}
	}
}
