package dk.prineria.stempelkort.views;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.parse.ParseException;

import java.io.IOException;

/**
 * Loads a bitmap off the main thread and shows it in an image view; a failed load leaves the view
 * as it was.
 */
abstract class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private static final String TAG = "BitmapLoadTask";

	private final ImageView imageView;

	BitmapLoadTask(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Runs off the main thread. It may return null, which leaves the view unchanged.
	 */
	protected abstract Bitmap load() throws IOException, ParseException;

	/** On the thread pool, so images load side by side. */
	void start() {
		// Plain execute() would queue behind every other task on the serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			return load();
		} catch (IOException | ParseException e) {
			Log.d(TAG, e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
