/*
 * Decodes a Bitmap from one of four sources fixed by the constructor: an asset or filesystem path,
 * a URL, a File or an Android resource id. getBitmap sends resources to getResourceBitmap and the
 * others to getStreamableBitmap, which reopens the source through getBuffer before each decode
 * attempt. Both decoders first read only the image bounds and compare them with the screen's
 * DisplayMetrics. They then retry with a growing inSampleSize after OutOfMemoryError or other
 * failures, and stop with null once scaleFactor passes 32.
 */
package com.belbetia.belbetia_app.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.system.SystemService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoader extends Base {

	private enum ReadType {
		FILEPATH,
		URL,
		FILE,
		RESOURCE
	}

	private ReadType readType;
	private Context context;
	private File file;
	private URL url;
	private int resourceId;
	private String filePath;
	private URLConnection urlConnection;
	private boolean loadFromAssets;
	/**
	 * Only the path constructor sets this, so only path loads return null at once on a missing or
	 * empty stream.
	 */
	private boolean checkAvailability = false;

	public ImageLoader(Context context, String filePath, boolean loadFromAssets) {
		this.readType = ReadType.FILEPATH;
		this.context = context;
		this.filePath = filePath;
		this.loadFromAssets = loadFromAssets;
		this.checkAvailability = true;
	}

	public ImageLoader(Context context, URL url) {
		this.readType = ReadType.URL;
		this.context = context;
		this.url = url;
		this.loadFromAssets = false;
	}

	public ImageLoader(Context context, File file) {
		this.readType = ReadType.FILE;
		this.context = context;
		this.file = file;
		this.loadFromAssets = false;
	}

	public ImageLoader(Context context, int resourceId) {
		this.readType = ReadType.RESOURCE;
		this.context = context;
		this.resourceId = resourceId;
	}

	public Bitmap getBitmap() {
		try {
			switch (readType) {
				case RESOURCE:
					return getResourceBitmap();
				default:
					return getStreamableBitmap();

			}
		} catch (IOException ex) {
			// Only IOException is caught here; the message is logged and null is returned.
			Log.e(ex.getMessage());
		}
		return null;
	}

	@Nullable
	private Bitmap getResourceBitmap() throws IOException {
		// First decode with inJustDecodeBounds=true to check dimensions
		DisplayMetrics dm = SystemService.getInstance().getDisplayMetrics();
		double limitWidth = dm.widthPixels;
		double limitHeight = dm.heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap b = null;
		// With inJustDecodeBounds true, only outWidth and outHeight are filled in; no pixels are
		// allocated.
		BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		Double originHeight = Integer.valueOf(options.outHeight).doubleValue();
		Double originWidth = Integer.valueOf(options.outWidth).doubleValue();
		// Lowest sample size for the current attempt, growing by one per pass.
		Double scaleFactor = 1.0;
		// Downsize to fit memory
		while (b == null && scaleFactor <= 32) {
			// Setup decode options
			options.inJustDecodeBounds = false;

			// Reset sample size based on whether or not width / height is less than the limit
			if (limitWidth < originWidth || limitHeight < originHeight) {
				// The factor is the larger of the image-to-screen ratios, raised to at least
				// scaleFactor. inSampleSize keeps only the integer part, so 2.7 becomes 2.
				Double sampleSize = Math.max(originWidth / limitWidth, originHeight / limitHeight);
				sampleSize = sampleSize > scaleFactor ? sampleSize : scaleFactor;
				// The target size is divided again on every retry that takes this branch. E.g. a
				// 4000x3000 image on a 1000x2000 screen gives ratios 4 and 1.5, so sampleSize is 4
				// and the target 1000x750. That now fits, so a second attempt takes the else
				// branch with inSampleSize 2.
				originWidth /= sampleSize;
				originHeight /= sampleSize;
				options.inSampleSize = sampleSize.intValue();
			} else {
				// When the image fits, the sample size is just the attempt count: 1 (full size)
				// first, then 2, 3 and so on.
				options.inSampleSize = scaleFactor.intValue();
			}

			// Decode and scale the bitmap
			try {
				b = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
				b = Bitmap.createScaledBitmap(b, originWidth.intValue(), originHeight.intValue(), false);
			} catch (OutOfMemoryError ex) {
				b = null;
				log("Out of memory - Continuing by growing sample size : %s", scaleFactor + 1);
			} catch (Exception ex) {
				b = null;
				log("Couldn't get proper bitmap from decoding or scaling");
			}
			scaleFactor++;
		}
		return b;
	}

	@Nullable
	private Bitmap getStreamableBitmap() throws IOException {
		// Open input stream
		InputStream inputStream = getBuffer();
		// Return null if we don't have content and we checked for availability
		if (checkAvailability && (inputStream == null || inputStream.available() == 0)) {
			// The stream is closed before the early return so it is not left open.
			if (inputStream != null)
				inputStream.close();
			return null;
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		DisplayMetrics dm = SystemService.getInstance().getDisplayMetrics();
		double limitWidth = dm.widthPixels;
		double limitHeight = dm.heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap b = null;
		// This bounds pass uses up the stream, which is why the loop closes it and reopens it
		// through getBuffer before every real decode.
		BitmapFactory.decodeStream(inputStream, null, options);
		Double originHeight = Integer.valueOf(options.outHeight).doubleValue();
		Double originWidth = Integer.valueOf(options.outWidth).doubleValue();
		Double scaleFactor = 1.0;
		// Downsize to fit memory
		while (b == null && inputStream != null && scaleFactor <= 32) {

			// Reopen the stream
			inputStream.close();
			// If reopening fails, getBuffer returns null and the loop condition ends the retries
			// on its next check.
			inputStream = getBuffer();

			// Setup decode options
			options.inJustDecodeBounds = false;

			// Reset sample size based on whether or not width / height is less than the limit
			if (limitWidth < originWidth || limitHeight < originHeight) {
				Double sampleSize = Math.max(originWidth / limitWidth, originHeight / limitHeight);
				sampleSize = sampleSize > scaleFactor ? sampleSize : scaleFactor;
				// Unlike the resource path, the stored size is multiplied, and the decoded bitmap
				// is not rescaled afterwards. The values only steer later attempts: 4000x3000 on a
				// 1000x2000 screen becomes 16000x12000, so a second attempt uses inSampleSize 16.
				originWidth *= sampleSize;
				originHeight *= sampleSize;
				options.inSampleSize = sampleSize.intValue();
			} else {
				options.inSampleSize = scaleFactor.intValue();
			}

			// Decode the bitmap
			try {
				b = BitmapFactory.decodeStream(inputStream, null, options);
			} catch (OutOfMemoryError ex) {
				b = null;
				log("Out of memory - Continuing by growing sample size : %s", scaleFactor + 1);
			} catch (Exception ex) {
				b = null;
				log("Couldn't get proper bitmap from decoding or scaling");
			}
			scaleFactor++;
		}

		if (inputStream != null)
			inputStream.close();

		return b;
	}

	private InputStream getBuffer() {
		InputStream result = null;
		try {
			switch (readType) {
				case URL:
					// getContent is cast to InputStream; a handler that returns another type
					// throws, and the catch below turns that into null.
					result = new BufferedInputStream((InputStream) this.url.getContent());
					break;
				case FILE:
					result = new BufferedInputStream(new FileInputStream(this.file));
					break;
				// In assets mode the path is opened through the app's AssetManager; otherwise it
				// is a filesystem path.
				case FILEPATH:
					if (loadFromAssets)
						result = new BufferedInputStream(this.context.getResources().getAssets().open(this.filePath));
					else
						result = new BufferedInputStream(new FileInputStream(this.filePath));
					break;
				// RESOURCE lands here and yields null; getBitmap never sends resources through
				// this method.
				default:
					break;
			}
		} catch (Exception ex) {
			// Every failure is logged and null is returned, so callers see failure as a null
			// stream.
			log(ex);
		}
		return result;
	}

}
