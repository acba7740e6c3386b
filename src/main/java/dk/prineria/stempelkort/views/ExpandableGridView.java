package dk.prineria.stempelkort.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, when expanded, measures to the full height of all its rows, so it can sit in a
 * scrolling layout.
 */
public class ExpandableGridView extends GridView {

	private boolean expanded = false;

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		// Lays out again so the new mode takes effect at once.
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With AT_MOST and a bound of Integer.MAX_VALUE >> 2 = 1073741823 px, the grid measures
		// all of its rows. The top two bits of the spec hold the mode.
		if (expanded) {
			// the largest size a measure spec can carry
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
