package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import dk.prineria.stempelkort.activities.MainMenuActivity;
import dk.prineria.stempelkort.views.IndicatorDotsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page per active campaign with a dot each; it flips by itself and by flings. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

	@Test
	public void showsActiveCampaignsAndFlips() throws Exception {
		MainMenuActivity activity = Robo.start();
		final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper1);
		// The dots measure 3 × 20 + 4 × 5 = 80 px high.
		IndicatorDotsView dots = (IndicatorDotsView) activity.findViewById(R.id.indicator);

		// the three active campaigns in order, each page showing its own image
		int[] colors = { 0xFFC62828, 0xFF2B6CB5, 0xFF3C9A3C };
		assertEquals(colors.length, flipper.getChildCount());
		for (int i = 0; i < colors.length; i++) {
			final ImageView page = (ImageView) flipper.getChildAt(i);
			// Waits for the downloaded 120 px wide bitmap in place of the placeholder.
			Robo.await(() -> page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 120);
			assertEquals(colors[i], ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(60, 80));
		}
		// three dots of 20 px with 5 px between and around them
		assertEquals(80, dots.getMeasuredHeight());
		// the dots' endless task leaves AsyncTask's queue to the app's other tasks
		final AsyncTask<Void, Void, Void> other = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		Robo.await(() -> other.getStatus() == AsyncTask.Status.FINISHED);

		View screen = (View) flipper.getParent();
		// An upward fling of 500 px shows the next page.
		fling(screen, 600, 100);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, dots.getCurrent());
		// Downward flings go back and wrap around: 1 → 0 → 2.
		fling(screen, 100, 600);
		fling(screen, 100, 600);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(2, dots.getCurrent());
		// a short move is no fling
		fling(screen, 300, 280);
		assertEquals(2, flipper.getDisplayedChild());

		// Robolectric leaves the window's visibility GONE, which keeps the flipper still; the system
		// reports a shown window as visible
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		Robo.idle(5000);
		// From the last page, the automatic flip wraps to the first.
		assertEquals(0, flipper.getDisplayedChild());
	}

	/**
	 * A vertical swipe at x 200 from fromY to toY over 40 ms, with one move halfway.
	 */
	private static void fling(View view, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 200, toY, 0));
		Robo.idle();
	}
}
