/*
 * Keeps a rounded-rectangle path sized to the view and clips all drawing to it. The path is
 * rebuilt on each size change, and draw applies it.
 */
package dk.prineria.stempelkort.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn with rounded corners.
 */
public class RoundedRelativeLayout extends RelativeLayout {

	private static final float CORNER_RADIUS = 12f;

	private final Path clipPath = new Path();

	public RoundedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the whole cell, background included, is drawn through the clip
		setWillNotDraw(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reset first, or the new rectangle would be added to the old one.
		clipPath.reset();
		clipPath.addRoundRect(new RectF(0, 0, w, h), CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// Saving and restoring keeps the clip from reaching later drawing on the same canvas.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
