/*
 * Loads a photo from the temporary image directory, or launches the camera to write it there and
 * loads it when the camera returns. Touches pixelate the area under the finger by overwriting
 * blocks of the bitmap in place, and Done saves the edited bitmap as a JPEG. A touch arrives in
 * view coordinates and is mapped back to bitmap pixels through the inverse of the ImageView's
 * matrix. The bitmap field stays null until a load succeeds, and touches are ignored until then.
 * On the camera path, a photo that is still missing closes the screen as cancelled.
 */
package com.pridevio.promosaic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pridevio.activity.PlainActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The mosaic editor: shows the photo "original_fileName" of IMAGE_TEMP_DIR, taking it with the
 * camera when there is none, and covers with mosaic the parts the user strokes. "Done" saves it
 * as "croped_filename" with "_mosaic" before the extension (temp_croped.jpg gives
 * temp_croped_mosaic.jpg) and answers RESULT_OK with that file's Uri.
 */
public class ProMosaic extends PlainActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * onActivityResult matches this code to recognise the camera's answer.
	 */
	private static final int REQUEST_CAMERA = 1;
	/** Photos are shown at most this many pixels on their longer side. */
	private static final int MAX_SIDE = 1600;
	/** A stroke covers 3 x 3 mosaic blocks, each a 30th of the photo's width (8 pixels or more). */
	private static final int BLOCKS = 30, MIN_BLOCK = 8;
	private File original;
	private ImageView image;
	/**
	 * This is a mutable decoded copy that touches paint into and Done saves; it stays null until
	 * load succeeds.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promosaic);
		image = (ImageView) findViewById(R.id.mosaic_image);
		image.setOnTouchListener(this);
		findViewById(R.id.mosaic_done).setOnClickListener(this);
		// The caller's extra names the file. The camera, when launched, writes to this same path,
		// so the load after its return finds the photo.
		original = new File(Constants.IMAGE_TEMP_DIR, getIntent().getStringExtra("original_fileName"));
		if (!load()) {
			// The camera app writes the file itself, so the directory must exist before it is
			// launched.
			original.getParentFile().mkdirs();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(original)), REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Answers to other request codes are ignored. A cancelled capture, or a photo that cannot
		// be decoded, closes the screen with RESULT_CANCELED.
		if (requestCode == REQUEST_CAMERA && (resultCode != RESULT_OK || !load())) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Shows the original photo, scaled down when it is large; false when there is none. */
	private boolean load() {
		if (!original.isFile())
			return false;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(original.getPath(), options);
		// The sample size is the integer quotient of the longer side. For 4000 x 3000 it is 4000 /
		// 1600 = 2, which decodes at 2000 x 1500. Any longer side up to 3199 gives 1, so the photo
		// is kept at full size.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
		options.inJustDecodeBounds = false;
		// The bitmap must be mutable because cover writes into it with setPixels.
		options.inMutable = true;
		bitmap = BitmapFactory.decodeFile(original.getPath(), options);
		if (bitmap == null)
			return false;
		image.setImageBitmap(bitmap);
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (bitmap == null)
			return false;
		float[] point = { event.getX(), event.getY() };
		Matrix inverse = new Matrix();
		// The image matrix maps bitmap pixels to view pixels, holding the ImageView's scale and
		// offset. Its inverse takes the touch point back to the bitmap's own coordinates.
		image.getImageMatrix().invert(inverse);
		inverse.mapPoints(point);
		// Every event is covered, the down and each move, so a drag leaves a trail. Returning true
		// consumes the down event, and that keeps the rest of the gesture coming to this listener.
		cover((int) point[0], (int) point[1]);
		return true;
	}

	/** Fills the blocks around the photo's point, each with the colour of its centre. */
	private void cover(int x, int y) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// The block size follows the bitmap width: 1600 wide gives 1600 / 30 = 53 pixels, and
		// anything under 240 wide stays at 8.
		int size = Math.max(MIN_BLOCK, width / BLOCKS);
		int[] block = new int[size * size];
		// The 3 x 3 grid is centred on the block that holds the point. For example, x = 120 with
		// size 53 lies in column 2, so columns 1 to 3 are covered.
		for (int column = x / size - 1; column <= x / size + 1; column++)
			for (int row = y / size - 1; row <= y / size + 1; row++) {
				int left = column * size, top = row * size;
				// Blocks that start outside the bitmap are skipped, so a touch near a border
				// covers fewer than nine blocks.
				if (left < 0 || top < 0 || left >= width || top >= height)
					continue;
				// Blocks at the right and bottom edges are clipped to the bitmap, which also keeps
				// the sampled centre inside it. The stride stays at size because the block array
				// is laid out size pixels wide.
				int blockWidth = Math.min(size, width - left), blockHeight = Math.min(size, height - top);
				Arrays.fill(block, bitmap.getPixel(left + blockWidth / 2, top + blockHeight / 2));
				bitmap.setPixels(block, 0, size, left, top, blockWidth, blockHeight);
			}
		// The pixels changed in place, so the view has to be told to redraw.
		image.invalidate();
	}

	@Override
	public void onClick(View view) {
		String name = getIntent().getStringExtra("croped_filename");
		// A name with no dot gets the suffix at its very end.
		int dot = name.lastIndexOf('.');
		File result = new File(Constants.IMAGE_TEMP_DIR, dot < 0 ? name + "_mosaic"
				: name.substring(0, dot) + "_mosaic" + name.substring(dot));
		try {
			FileOutputStream out = new FileOutputStream(result);
			// The file is written as a quality-90 JPEG whatever extension the name carries.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// RESULT_OK is set only after the file is written. After an IOException no result is
			// set, the caller receives RESULT_CANCELED, and the screen still closes.
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(result)));
		} catch (IOException e) {
			Log.w("ProMosaic", "cannot save " + result, e);
		}
		finish();
	}
}
