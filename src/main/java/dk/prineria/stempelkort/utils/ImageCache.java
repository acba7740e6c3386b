/*
 * Stores bitmaps as PNG files in a size-bounded disk LRU cache under the app's cache directory and
 * reads them back by key. One shared instance opens the cache on first use. addBitmap writes
 * through an editor and then commits. getBitmap and containsKey read through a snapshot and close
 * it again before returning.
 */
package dk.prineria.stempelkort.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCache
{
	private static ImageCache instance;
	
	private final DiskLruCache diskCache;

	private static final String DISK_CACHE_SUBDIR = "StempelKort";
	/**
	 * Ten mebibytes in bytes (1024 * 1024 * 10 = 10,485,760); entries used least recently are
	 * evicted beyond this size.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

	private final Object diskCacheLock = new Object();
	
	private static final int BITMAP_INDEX = 0;
	private static final String TAG = "ImageCache";

	private ImageCache(Context context) throws IOException
	{
		synchronized (diskCacheLock)
		{
			File cacheDir = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
			// App version 1 and one value per entry, so each key holds only the bitmap stored at
			// index 0.
			diskCache = DiskLruCache.open(cacheDir, 1, 1, DISK_CACHE_SIZE);
			Log.d(TAG, "Cache initialized");
			diskCacheLock.notifyAll();
		}
	}
	
	public static ImageCache getInstance(Context context) throws IOException
	{
		if (instance == null) instance = new ImageCache(context);

		return instance;
	}

	public boolean containsKey(String key) throws IOException
	{
		// Only checks for a readable entry; the snapshot is closed at once.
		DiskLruCache.Snapshot dls = diskCache.get(key);
		if (dls == null) return false;
		dls.close();
		return true;
	}

	public void addBitmap(String key, Bitmap bitmap) throws IOException
	{
		DiskLruCache.Editor edit = diskCache.edit(key);
		OutputStream os = null;
		try {
			os = edit.newOutputStream(BITMAP_INDEX);
			// PNG is lossless, so the quality argument of 90 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
			os.flush();
		} catch (IOException | RuntimeException e) {
			// A failed write gives the key back, so later edits of it can go ahead.
			edit.abort();
			throw e;
		} finally {
			if (os != null) os.close();
		}
		// The commit runs only after the finally block has closed the stream. The flush that
		// follows writes the cache journal to disk.
		edit.commit();
		diskCache.flush();
	}

	public Bitmap getBitmap(String key) throws IOException
	{
		Bitmap ret = null;
		DiskLruCache.Snapshot dls = diskCache.get(key);
		if (dls != null) {
			try {
				ret = BitmapFactory.decodeStream(dls.getInputStream(BITMAP_INDEX));
			} finally {
				dls.close();
			}
		}

		return ret;
	}

	private static File getDiskCacheDir(Context context, String uniqueName)
	{
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}
}
