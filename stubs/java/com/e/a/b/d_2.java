/*
 * Stand-in for an outside image loader that cannot be had: only the members the app calls. It
 * really loads the picture at a URL, off the main thread, into an ImageView.
 */
package com.e.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class d_2 {
	private static final d_2 instance = new d_2();
	/** The URL each view was last asked to show. */
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	public static d_2 a() {
		return instance;
	}

	/** Shows the picture at url in view; the listener is not used. */
	public void a(final String url, final ImageView view, c_2 options, Object listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		requested.put(view, url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A recycled row may show another picture by now.
							if (bitmap != null && url.equals(requested.get(view)))
								view.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.w("d_2", "cannot load " + url, e);
				}
			}
		}).start();
	}
}
