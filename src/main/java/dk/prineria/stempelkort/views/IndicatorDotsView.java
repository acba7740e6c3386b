/*
 * Draws a vertical column of dots and an orange cursor dot that slides to the selected item.
 * setIndicators computes each dot's centre y into pos and resizes the view. setCurrent records
 * start, target and start time and sets isAnimating. A background AsyncTask polls that flag every
 * 10 ms and runs animateLoop, which moves currentY by elapsed time, while onDraw keeps
 * invalidating until the flag clears. onPause ends the background loop and onResume starts a fresh
 * one when none is running.
 */
package dk.prineria.stempelkort.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class IndicatorDotsView extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Alpha 0x66 makes the plain dots partly transparent, while the cursor colour is fully opaque.
     */
    private final int normalColor = 0x66EEEEEE;
    private final int cursorColor = 0xFFF58220;

    private AnimateDotTask moveTask;

    /**
     * Length of one cursor slide in milliseconds.
     */
    private long duration = 500;
    // Written on the main thread and read by the background task, so each change is seen there.
    private volatile long startTime;
    private volatile boolean isAnimating = false;

    /**
     * Centre y of each dot in pixels, indexed by item.
     */
    private int[] pos;

    private volatile int fromY, toY, currentY, currentItem;
    /**
     * Radius and padding are raw pixels and are not scaled for screen density.
     */
    private int numItems, radius = 10, padding = 5;
    private volatile int distance;
    
    private volatile boolean movingDown;

    private static final String TAG = "IndicatorDotsView";

    public IndicatorDotsView(Context context) {
        super(context);
    }

    public IndicatorDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // On the thread pool: the endless task would hold AsyncTask's single serial queue.
        moveTask = new AnimateDotTask();
        moveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        normalPaint.setColor(normalColor);
        normalPaint.setStyle(Paint.Style.FILL);

        cursorPaint.setColor(cursorColor);
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // default empty
        numItems = 0;
        currentItem = 0;
    }

    public void onPause() {
        if (moveTask != null) moveTask.kill();
    }

    public void onResume() {
        if (moveTask == null || moveTask.getStatus() == AsyncTask.Status.FINISHED) {
            Log.d(TAG, "starting new animated dot task");
            moveTask = new AnimateDotTask();
            moveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setIndicators(int numItems) {
        Log.d(TAG, "#items = " + this.numItems + " => " + numItems);
        if (this.numItems != numItems) {
            this.numItems = numItems;

            pos = new int[numItems];
            for (int i = 0; i < numItems; i++)
                pos[i] = padding + radius + (radius * 2 + padding) * i;

            // The cursor jumps to the first dot without animating, and currentItem keeps its old
            // value.
            if (numItems > 0) currentY = pos[0];
            // The height follows the number of dots, so the view is measured again.
            requestLayout();
            invalidate();
        }
    }

    public void setCurrent(int i) {
        if (currentItem != i) {
            currentItem = i;

            // i must index pos, so setIndicators must already have been called with more than i
            // items.
            toY = pos[i]; // target
            // Starting from currentY means a new selection made mid-slide continues from wherever
            // the cursor is now.
            fromY = currentY; // start from current position

            movingDown = (fromY < toY);
            // Absolute gap between the two positions; for example, from 15 to 65 it is 50.
            distance = Math.max(fromY, toY) - Math.min(fromY, toY);
            startTime = System.currentTimeMillis();
            isAnimating = true;

            invalidate();

        }
    }
    
    public int getCurrent(){
    	return currentItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (numItems < 1) return; // no point in drawing anything if there's no items

        // Asking for another frame from inside onDraw keeps redrawing while the background thread
        // moves currentY.
        if (isAnimating) invalidate(); // keep drawing if there's an ongoing animation

        // draw default dots
        for (int i = 0; i < numItems; i++)
            canvas.drawCircle(
                    radius + padding,
                    pos[i],
                    radius - 1,
                    normalPaint);

        // draw cursor
        canvas.drawCircle(radius + padding, currentY, radius, cursorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec) {
        // The width fits one dot plus padding on both sides: (5 + 10) * 2 = 30 px. The measure
        // specs are not consulted.
        return (padding + radius) * 2;
    }

    private int measureHeight(int heightMeasureSpec) {
        // The height ends one padding below the last dot's edge; with three dots this is 65 + 10 +
        // 5 = 80.
        return (numItems > 0) ? (pos[numItems - 1] + radius + padding) : 0;
    }

    /**
     * Runs on the background thread and sets the cursor position to fromY plus or minus elapsed
     * fraction times distance. At 250 ms of a 500 ms slide from 15 to 65, this gives 15 + 25 = 40.
     * The loop stops when the fraction reaches 1 or the cursor reaches toY.
     */
    private void animateLoop() throws InterruptedException {

        boolean isMoving = true;
        while (isMoving) {

            double pct = getPercentElapsed(startTime, duration);
            if (pct < 1) {

                double offset = pct * distance;

                if (movingDown) {
                    currentY = fromY + (int) offset;
                    isMoving = (currentY < toY);
                } else {
                    currentY = fromY - (int) offset;
                    isMoving = (currentY > toY);
                }

            } else {
                break;
            }

            Thread.sleep(10);
        }

        // Snapping to toY makes up for the (int) truncation and for the case where the loop ends
        // on time before the cursor lands.
        currentY = toY;
        isAnimating = false;
    }

    /**
     * Fraction of duration elapsed since startTime, capped at 1.
     */
    private double getPercentElapsed(long startTime, long duration) {
        double timeElapsed = System.currentTimeMillis() - startTime;
        double res = timeElapsed / duration;
        if (res < 1) return res;
        else return 1;
    }

    /**
     * Sleeps in 10 ms steps until isAnimating is set, then runs one slide. After kill it exits
     * once the current pass returns.
     */
    private class AnimateDotTask extends AsyncTask<Void, Void, Void> {

        private volatile boolean alive = true;

        public void kill() {
            alive = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (alive) {
                try {
                    if (isAnimating) {
                        animateLoop();
                    } else {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, "InterruptedException");
                }
            }

            Log.d(TAG, "AnimateDotTask exiting");
            return null;
        }
    }
}
