/*
 * onTouch stores the row under the finger at ACTION_DOWN and passes every event to the
 * GestureDetector. The detector's onFling reads that stored row, so the whole gesture maps to the
 * row where it started. Subclasses override the two empty swipe methods.
 */
package az.myapps.mobilemagazine.catalog;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Detects a horizontal fling on a list and reports the list position where it began; a fling that
 * began off the rows is not reported. Touches are not consumed, so taps and scrolling still reach
 * the list.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;
	private int position;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A fling counts only if it is mostly horizontal, longer than 100 px and faster
				// than 100 px/s. For example, dx -150, dy 40 and vx -800 report a left swipe.
				if (position != AbsListView.INVALID_POSITION && Math.abs(dx) > Math.abs(dy)
						&& Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
					if (dx < 0)
						onSwipeLeft(position);
					else
						onSwipeRight(position);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			position = ((AbsListView) v).pointToPosition((int) event.getX(), (int) event.getY());
		gestureDetector.onTouchEvent(event);
		return false;
	}

	public void onSwipeLeft(int position) {
	}

	public void onSwipeRight(int position) {
	}
}
