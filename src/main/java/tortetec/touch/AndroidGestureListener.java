/*
 * Turns raw touches on a view into tap, double-tap, long-press and drag events for native code.
 * onTouch reports each press as it lands, passes every event to a GestureDetectorCompat that calls
 * back into this listener, and closes an open drag when a finger lifts. isDragging is shared by
 * onTouch, onScroll and onFling, so a drag's end is reported by only one of them.
 */
package tortetec.touch;

import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ixtanix.logging.Log;

public class AndroidGestureListener
		implements
			GestureDetector.OnGestureListener,
			GestureDetector.OnDoubleTapListener,
			View.OnTouchListener {

	private static final boolean PRINT_DEBUG_INFO = false;
	private Log log = new Log(AndroidGestureListener.class, PRINT_DEBUG_INFO);

	private GestureDetectorCompat mDetector;
	/**
	 * True from the first scroll step of a gesture until a fling or a lift ends it.
	 */
	private boolean isDragging;
	private View view;

	public AndroidGestureListener(Activity context, View view) {
		mDetector = new GestureDetectorCompat(context, this);
		mDetector.setOnDoubleTapListener(this);
		isDragging = false;
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Axes 0 and 1 are AXIS_X and AXIS_Y of the first pointer.
		log.d("onDown: " + e.getAxisValue(0) + " " + e.getAxisValue(1));
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		OnDoubleTap(e.getAxisValue(0), e.getAxisValue(1));
		log.d("onDoubleTap: ");
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		log.d("onDoubleTapEvent: ");
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Confirmed only once the double-tap timeout passes without a second tap, so a double tap
		// reports OnDoubleTap and not OnTap.
		OnTap(e.getAxisValue(0), e.getAxisValue(1));
		log.d("onSingleTapConfirmed: ");
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		log.d("onSingleTapUp: ");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Ends the drag at the lift point with the fling velocities; clearing the flag stops
		// onTouch's lift check from reporting a second end.
		OnDragEnd(e2.getX(), e2.getY(), velocityX, velocityY);
		isDragging = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		OnLongPress(e.getAxisValue(0), e.getAxisValue(1));
		log.d("onLongPress: ");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (!isDragging) {
			// Begins at e1, the down position, so the first scroll step's own position is not sent
			// to OnDrag; later steps send e2.
			OnDragBegin(e1.getX(), e1.getY());
			isDragging = true;
		} else {
			OnDrag(e2.getX(), e2.getY());
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		log.d("onShowPress: ");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		log.d("Input: " + event.getAction());
		// A new down resets isDragging so each gesture starts with no drag open.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			OnTapBegin(event.getX(), event.getY());
			isDragging = false;
		}
		// The detector runs before the lift check so onFling, raised on the up event, can clear
		// isDragging first; a lift without a fling then ends the drag with zero velocity.
		mDetector.onTouchEvent(event);
		if (isDragging
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
			OnDragEnd(event.getX(), event.getY(), 0, 0);
			isDragging = false;
		}
		return true;
	}

	private native void OnTapBegin(float x, float y);

	private native void OnTap(float x, float y);
	private native void OnDoubleTap(float x, float y);

	private native void OnDragBegin(float x, float y);
	private native void OnDragEnd(float x, float y, float velocityX,
			float velocityY);
	private native void OnDrag(float x, float y);
	private native void OnLongPress(float x, float y);
}
