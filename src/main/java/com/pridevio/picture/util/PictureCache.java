/*
 * Holds the picked picture paths, their decoded bitmaps and a count of decoded paths in static
 * fields that every screen of the process shares. Nothing in the class keeps the two lists and the
 * count in step with each other.
 */
package com.pridevio.picture.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the wish being written or shown: the paths picked so far, the bitmaps decoded
 * from them and how many of the paths are decoded.
 */
public class PictureCache {
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static List<String> paths = new ArrayList<String>();
	public static int loadedCount = 0;
	/** Whether the picked pictures may still be changed. */
	public static boolean selectionEnabled = true;
}
