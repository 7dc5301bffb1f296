package com.belbetia.belbetia_app.utils.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.belbetia.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers: bundled and stored images, drawing views to bitmaps, and the camera / gallery
 * photo of the blocking-car report (picking, previewing, scaling for upload).
 */
public class ImageUtil {

    /**
     * Authority of the app's FileProvider, which hands the camera app the file to write to.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";
    private static final String CAMERA_DIR = "images";
    private static final int PREVIEW_MAX_PX = 1024;
    private static final int JPEG_QUALITY = 90;

    /**
     * Negates red, green and blue and keeps alpha.
     */
    private static final float[] NEGATIVE = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0
    };

    // bundled and stored images

    /**
     * The drawable resource with that name, or null when the app has none.
     */
    public static Drawable getResourceImage(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }

    /**
     * The image saved with saveToInternalStorage under fileName, or null when there is none or it
     * is older than validMs milliseconds.
     */
    public static Drawable getStorageDrawable(Context context, String fileName, long validMs) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > validMs) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * Writes the bitmap as PNG into the app's private files.
     */
    public static boolean saveToInternalStorage(Context context, Bitmap bitmap, String fileName) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(ImageUtil.class, e);
            return false;
        } finally {
            close(out);
        }
    }

    // drawing

    /**
     * A colour-inverted copy of the drawable (the original is left as it is).
     */
    public static Drawable invertDrawable(Drawable drawable) {
        Drawable inverted = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate()
                : drawable.mutate();
        inverted.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(NEGATIVE)));
        return inverted;
    }

    /**
     * Draws the view into a bitmap. A view that was never laid out (inflated without a parent)
     * is measured and laid out at its wrap-content size first.
     */
    public static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // camera and gallery

    /**
     * The file path of a picked image, or null when the provider does not give one.
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (Exception e) {
            Log.e(ImageUtil.class, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Shows the image at uri, scaled down for display, in the image view.
     */
    public static void setImageFromPathToImageView(Activity activity, Uri uri, ImageView imageView) {
        try {
            imageView.setImageBitmap(decodeScaledBitmap(activity, uri, PREVIEW_MAX_PX));
        } catch (IOException e) {
            Log.e(ImageUtil.class, e);
        }
    }

    /**
     * A new file in the app cache for the camera to write a photo to, shared through the app's
     * FileProvider (authority: package name + ".fileprovider", cache path "images/").
     */
    public static Uri getTempImageFileUri(Activity activity) {
        File dir = new File(activity.getCacheDir(), CAMERA_DIR);
        dir.mkdirs();
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        return FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, file);
    }

    public static boolean isCameraIntentAvailable(Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }

    public static void startCameraIntent(Activity activity, Uri outputUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startChooseFromGalleryIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the image at uri as JPEG to out, scaled so that its longer side is at most maxPx.
     */
    public static void scaleImage(Activity activity, Uri uri, int maxPx, OutputStream out) throws IOException {
        Bitmap bitmap = decodeScaledBitmap(activity, uri, maxPx);
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
    }

    // private

    /**
     * Decodes with the largest power-of-two subsampling that keeps both sides at least maxPx, then
     * scales the longer side down to maxPx.
     */
    private static Bitmap decodeScaledBitmap(Context context, Uri uri, int maxPx) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            close(in);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxPx
                && bounds.outHeight / (options.inSampleSize * 2) >= maxPx) {
            options.inSampleSize *= 2;
        }

        Bitmap bitmap;
        in = resolver.openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }

        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxPx) {
            return bitmap;
        }
        float scale = (float) maxPx / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
