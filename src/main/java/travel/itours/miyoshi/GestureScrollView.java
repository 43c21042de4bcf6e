/*
 * A ScrollView that also feeds every touch to a GestureDetector and reports horizontal flings as
 * left or right swipes. With the one-argument constructor, the inner listener's swipes call
 * swipeLeft and swipeRight, which are empty hooks a subclass can override. With a caller-supplied
 * detector, the caller's listener decides what happens. The XML constructor sets no detector, so
 * that view scrolls like a plain ScrollView.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GestureScrollView extends ScrollView {

	GestureDetector myGesture = null;
	
	/**
	 * Simple GestureScrollView
	 */
	public GestureScrollView(Context context, GestureDetector gesture) {
		super(context);
		
		myGesture = gesture;
	}
	
	public GestureScrollView(Context context) {
		super(context);
		
		// The anonymous listener forwards its swipe hooks to this view's swipeLeft and swipeRight.
		myGesture = new GestureDetector(context, new GestureListener() {
			@Override
			public void onSwipeLeft() {
				swipeLeft();
			}
			
			@Override
			public void onSwipeRight() {
				swipeRight();
			}
		});
	}
	
	public GestureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// The ScrollView's own touch handling runs first on every event, before the detector sees
		// it.
		super.onTouchEvent(ev);
		// When the detector consumes the event, as on a qualifying fling, normal dispatch to
		// children is skipped.
		if(myGesture != null && myGesture.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void swipeLeft() {
	}
	
	public void swipeRight() {
	}
	
	// ジェスチャーによるスクロールの感度を設定する
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;
		private static final int SWIPE_DISTANCE_THRESHOLD = 100;
		
		/**
		 * Kept so onFling can fall back on it when the detector passes a null first event.
		 */
		protected MotionEvent mLastOnDownEvent = null;
		@Override
		public boolean onDown(MotionEvent e) {
			mLastOnDownEvent = e;
			return super.onDown(e);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Returning false leaves taps unconsumed, so they still go through normal dispatch.
			return false;
		}
		
		public void onSwipeLeft() {
			
		}
		
		public void onSwipeRight() {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		/**
		 * A swipe needs horizontal movement larger than vertical movement and above 100 px, plus
		 * horizontal speed above 100 px per second. Example: down at x 50 and up at x 200, with y
		 * moving 30 and velocityX 500, gives xDiff 150, so onSwipeRight runs and true is returned;
		 * the same move at velocityX 80 returns false.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			float xDiff = 0;
			float yDiff = 0;
			
			if(e1 == null) {
				e1 = mLastOnDownEvent;
			}
			if(e1 == null || e2 == null) {
				return false;
			}
			
			xDiff = e2.getX() - e1.getX();
			yDiff = e2.getY() - e1.getY();
			if(Math.abs(xDiff) > Math.abs(yDiff)) {
				if (Math.abs(xDiff) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (xDiff > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
					
					return true;
				}
			}
			
			return false;
		}
	}
}
