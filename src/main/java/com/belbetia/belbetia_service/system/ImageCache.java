package com.belbetia.belbetia_service.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;

/**
 * In-memory cache of downloaded and loaded images (provider logos, parking space photos), keyed by
 * their URL. Holds bitmaps and drawables; AppHelper's image methods go through it. Created through
 * ServiceTask like the other system services, and built anew after a shutdown.
 */
public class ImageCache extends Base
{
	/**
	 * An eighth of the app's memory, in kilobytes.
	 */
	private static final int MAX_SIZE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

	private final LruCache<String, Object> cache;

	private ImageCache()
	{
		cache = new LruCache<String, Object>(MAX_SIZE_KB)
		{
			@Override
			protected int sizeOf(String key, Object value)
			{
				Bitmap bitmap = toBitmap(value);
				// Non-bitmap drawables (vectors, shapes) count as one kilobyte.
				return bitmap != null ? Math.max(1, bitmap.getByteCount() / 1024) : 1;
			}
		};
		log("Created");
	}

	public static ImageCache getInstance()
	{
		return (ImageCache) getServiceTask().get();
	}

	public static ServiceTask getServiceTask()
	{
		return CREATOR.INSTANCE;
	}

	@Override
	public void shutdown()
	{
		log();
		super.shutdown();

		getServiceTask().cancel();
	}

	//--------------------------------------------------------------------------

	/**
	 * Null keys are never cached (a provider may have no image URL).
	 */
	public boolean contains(String key)
	{
		return key != null && cache.get(key) != null;
	}

	/**
	 * Null when the key is missing or holds a drawable that is not a bitmap.
	 */
	public Bitmap getBitmap(String key)
	{
		return key != null ? toBitmap(cache.get(key)) : null;
	}

	public Drawable getDrawable(Context context, String key)
	{
		Object value = key != null ? cache.get(key) : null;
		if (value instanceof Bitmap)
		{
			return new BitmapDrawable(context.getResources(), (Bitmap) value);
		}
		return (Drawable) value;
	}

	public ImageCache put(String key, Object image)
	{
		if (key != null && image != null)
		{
			cache.put(key, image);
		}
		return this;
	}

	//--------------------------------------------------------------------------

	private static Bitmap toBitmap(Object value)
	{
		if (value instanceof Bitmap)
		{
			return (Bitmap) value;
		}
		return value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap() : null;
	}

	/**
	 * Holder class: the ServiceTask is created when getServiceTask first touches CREATOR.
	 */
	private static final class CREATOR
	{
		private static final ServiceTask INSTANCE = new ServiceTask(ImageCache.class);
	}
}
