/*
 * Shows Parse-hosted card images in list rows by looking first in an in-memory drawable cache,
 * then in the disk-backed ImageCache, and only then downloading. A download runs in an
 * ImageDownloadTask, which stores the decoded bitmap in ImageCache. Meanwhile the view shows an
 * AsyncDrawable that wraps the loading bitmap and points back at its task, so the task can tell
 * whether the view still belongs to it when it finishes. mKeyQueue holds the keys with a download
 * in flight, so each image is fetched once at a time. When a task ends, the adapter is refreshed
 * so that rows bound to that key are drawn again from the caches.
 */
package dk.prineria.stempelkort.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.parse.ParseException;
import com.parse.ParseFile;

import dk.prineria.stempelkort.utils.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoyaltyCardImageFetcher {

	private static final String TAG = "ImageFetcher";

	/**
	 * LruCache counts entries unless sizeOf is overridden, so this holds up to 3072 drawables.
	 */
	private static final int MEMORY_CACHE_SIZE = 1024 * 3;
	private boolean mFadeInBitmap = false;

	private BitmapDrawable mLoadingBitmap = null;

	// cache
	private ImageCache mImageCache = null;
	private LruCache<String, BitmapDrawable> mDrawableCache = new LruCache<String, BitmapDrawable>(
			MEMORY_CACHE_SIZE);

	// fetcher task
	private HashMap<String, Void> mKeyQueue = new HashMap<String, Void>();
	private Context mContext;

	private BaseAdapter mAdapter;

	public LoyaltyCardImageFetcher(Context context, BaseAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
		// If the disk cache cannot be opened, mImageCache stays null and downloadImage only ever
		// shows the loading image.
		try {
			mImageCache = ImageCache.getInstance(context);
		} catch (IOException e) {
		}
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		mLoadingBitmap = new BitmapDrawable(bitmap);
	}

	public void setLoadingBitmap(int resId) {
		mLoadingBitmap = (BitmapDrawable) mContext.getResources().getDrawable(
				resId);
	}

	public void downloadImage(String key, ParseFile parseFile, ImageView view) {
		// Without the disk cache, which could not be opened, nothing is fetched.
		if (mImageCache == null) {
			setImageDrawable(view, mLoadingBitmap);
			return;
		}

		// use the decoded drawable if it is already in the memory cache
		BitmapDrawable drawable = mDrawableCache.get(key);

		if (drawable != null) {

			setImageDrawable(view, drawable);

		} else {

			Bitmap bitmap = null;

			try {
				// A read error is treated as a miss and falls through to the download path.
				bitmap = mImageCache.getBitmap(key);
			} catch (IOException e) {
			}

			// A disk hit is turned into a drawable once and kept in the memory cache, so the next
			// bind of this key skips the disk.
			if (bitmap != null) {

				drawable = new BitmapDrawable(bitmap);
				setImageDrawable(view, drawable);
				mDrawableCache.put(key, drawable);
			} else {

				// download image if not already download queue
				synchronized (mKeyQueue) {
					// Another task is already fetching this key, so this view gets the plain
					// loading image; the adapter refresh after that task ends rebinds the view to
					// the cached result.
					if (mKeyQueue.containsKey(key)) {
						setImageDrawable(view, mLoadingBitmap);
						return;
					} else {
						mKeyQueue.put(key, null);
					}

				}

				// all good start download
				Log.d(TAG, "start download:" + key);

				// The AsyncDrawable is set before execute to tie the view to this task; if the row
				// is later rebound, its drawable changes and this task no longer writes into it.
				ImageDownloadTask task = new ImageDownloadTask(mContext,
						parseFile, key, view);
				AsyncDrawable asyncDrawable = new AsyncDrawable(
						mContext.getResources(), mLoadingBitmap, task);

				view.setImageDrawable(asyncDrawable);

				task.execute();
			}

		}

	}

	/**
	 * With mFadeInBitmap set, the image fades in over 200 ms from a first layer; otherwise it is
	 * set directly.
	 */
	private void setImageDrawable(ImageView imageView, Drawable drawable) {

		if (!mFadeInBitmap) {
			imageView.setImageDrawable(drawable);
		} else {

			Drawable[] layers = new Drawable[2];
			// transparent image as precursor
			layers[0] = new ColorDrawable(android.R.color.transparent);
			layers[1] = drawable;

			TransitionDrawable tDrawable = new TransitionDrawable(layers);
			imageView.setImageDrawable(tDrawable);
			tDrawable.startTransition(200);
		}
	}

	/**
	 * Returns the task that a view is waiting on, or null when the view is null, shows something
	 * other than an AsyncDrawable, or its task has been collected.
	 */
	private static ImageDownloadTask getImageFetcherTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getImageFetcherTask();
			}
		}
		Log.d(TAG, "Could not return image fetcher task");
		return null;
	}

	class ImageDownloadTask extends AsyncTask<String, Void, BitmapDrawable> {

		private final ParseFile parseImage;
		private final String key;
		private final WeakReference<ImageView> imageWeakReference;
		private Context context;

		public ImageDownloadTask(Context context, ParseFile parseImage,
				String key, ImageView imageView) {
			this.context = context;
			this.parseImage = parseImage;
			this.key = key;
			this.imageWeakReference = new WeakReference<ImageView>(imageView);
		}

		// make sure we still refer to a image view
		private ImageView getImageView() {
			ImageView imageView = imageWeakReference.get();
			ImageDownloadTask imageFetcherTask = getImageFetcherTask(imageView);
			// The view is returned only while its drawable still points at this task; a recycled
			// row shows another task's AsyncDrawable or a final image, and gets null.
			if (this == imageFetcherTask) {
				return imageView;
			}
			return null;
		}

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			BitmapDrawable drawable = null;
			try {
				// The disk cache is checked again before fetching; only a miss reaches
				// parseImage.getData(), which fetches the bytes synchronously on this worker
				// thread.
				ImageCache imageCache = ImageCache.getInstance(context);
				Bitmap bitmap = imageCache.getBitmap(key);
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
				} else {
					byte[] bitmapData = parseImage.getData();
					bitmap = BitmapFactory.decodeByteArray(bitmapData, 0,
							bitmapData.length);
					imageCache.addBitmap(key, bitmap);
					drawable = new BitmapDrawable(bitmap);
				}
			} catch (IOException | ParseException e) {
				// A failed read or download yields null, so onPostExecute leaves the view as it is
				// but still frees the key.
				drawable = null;

			}

			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			ImageView imageView = getImageView();

			if (result != null && imageView != null) {
				setImageDrawable(imageView, result);
			}
			synchronized (mKeyQueue) {
				// The key is released whether or not the download worked, so a later bind can try
				// again.
				mKeyQueue.remove(key);
			}
			// Rows that got the plain loading image while this key was queued are redrawn and now
			// find the bitmap in the disk cache.
			mAdapter.notifyDataSetChanged();
		}

	}

	private static class AsyncDrawable extends BitmapDrawable {

		/**
		 * Held weakly so that a drawable left on a view does not keep a finished task alive.
		 */
		private final WeakReference<ImageDownloadTask> imageFetcherTaskRef;

		public AsyncDrawable(Resources res, BitmapDrawable bitmap,
				ImageDownloadTask imageFetcherTask) {
			// Uses the loading bitmap's pixels, so setLoadingBitmap must be called before
			// downloadImage gets here.
			super(res, bitmap.getBitmap());
			imageFetcherTaskRef = new WeakReference<ImageDownloadTask>(
					imageFetcherTask);

		}

		public ImageDownloadTask getImageFetcherTask() {
			return imageFetcherTaskRef.get();
		}

	}
}
