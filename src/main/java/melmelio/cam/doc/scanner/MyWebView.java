/*
 * WebView that first passes every touch to a GestureDetector and then to the normal WebView
 * handling, using a single tap to show or hide the action bar of the Bunch_to_single screen.
 */
package melmelio.cam.doc.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

public class MyWebView extends WebView implements GestureDetector.OnGestureListener {
	public GestureDetector gestureDetector = null;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		gestureDetector = new GestureDetector(this);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Reaches the activity through Bunch_to_single's static state, which must hold a DefaultState
	 * here or the cast throws. Each tap toggles the action bar's visibility.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		Bunch_to_single.DefaultState defaultState = (Bunch_to_single.DefaultState) Bunch_to_single.state;
		Bunch_to_single viewActivity = defaultState.activity;
		ActionBar actionBar = viewActivity.getSupportActionBar();

		if (actionBar.isShowing())
			actionBar.hide();
		else
			actionBar.show();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The boolean detector callbacks here all return false, so the event falls through to the
		// WebView's own scrolling and zooming.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean zoomIn() {
		return super.zoomIn();
	}

	@Override
	public boolean zoomOut() {
		return super.zoomOut();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
