/*
 * Collects touch and key input from the activity into flags and positions that the update loop
 * reads once per frame. Raw touch events go to Android's GestureDetector, whose callbacks on this
 * object set tap, fling, scroll and long-press state. The same events are then also handled
 * directly as down, move and up. Positions are converted to GL coordinates through the activity's
 * window metrics. One-shot triggers stay set until a reset call, and UpdateThread calls
 * resetAllTrigger after each state update.
 */
package jp.brilavia.opengl;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.ralvavex.puzzdex.common.TouchTracker;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;

public class UserOperations extends GestureDetector.SimpleOnGestureListener {
	/**
	 * These objects are returned by the getters as they are, so callers see them change in place
	 * with later events.
	 */
	private final MutableVector2 lastPos = new MutableVector2();
	private final MutableVector2 vel = new MutableVector2();
	private final MutableVector2 startPos = new MutableVector2();
	private boolean backTrigger = false;
	private boolean menuTrigger = false;
	private boolean touchFlag = false;
	private boolean touchTrigger = false;
	private boolean tapTrigger = false;
	private boolean flingTrigger = false;
	private boolean scrollTrigger = false;
	/**
	 * Suppresses the next confirmed single tap; a new touch clears it.
	 */
	private boolean cancelNextTap = false;
	private boolean isLongPress = false;
	/**
	 * While set, scroll and fling callbacks are ignored; resetAllTrigger clears it.
	 */
	private boolean blockScrollFlag = false;

	private final GestureDetector gestureDetector;
	private final OpenGLSurfaceActivity act;

	private Action.A1<Vector2> onMove;

	public UserOperations(OpenGLSurfaceActivity act) {
		gestureDetector = new GestureDetector(act, this);
		this.act = act;
	}

	/**
	 * Starts a new touch and clears every gesture result left from the previous one.
	 */
	private void Touch(Vector2 pos) {
		startPos.Set(pos);
		lastPos.Set(pos);
		touchFlag = true;
		touchTrigger = true;
		tapTrigger = false;
		flingTrigger = false;
		scrollTrigger = false;
		cancelNextTap = false;
		isLongPress = false;

		if (touchTracker != null) {
			touchTracker.Touch(pos);
		}
	}

	private void Release(Vector2 pos) {
		lastPos.Set(pos);
		touchFlag = false;
		touchTrigger = false;
		isLongPress = false;
	}

	private void UpdateLastPos(Vector2 pos) {
		lastPos.Set(pos);

		if (onMove != null) {
			onMove.Exec(lastPos);
		}
	}

	public boolean onTouchEvent(final MotionEvent event) {
		// The detector runs first, so for an up event any fling callback has already fired before
		// Release.
		gestureDetector.onTouchEvent(event);

		Vector2 pos = eventToGlPos(event);
		Log.d("Touch", new Action.F0<String>() {

			@Override
			public String Exec() {
				return Integer.toBinaryString(event.getAction() & 255);
			}
		});
		// The mask drops the pointer index bits, and pointer down/up actions match no case, so
		// they have no effect here.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Touch(pos);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Release(pos);
			break;
		case MotionEvent.ACTION_MOVE:
			UpdateLastPos(pos);
			break;
		}
		return true;
	}

	private Vector2 eventToGlPos(final MotionEvent event) {
		OpenGLSurfaceActivity.WindowMetrics windowMetrics = act.getWindowMetrics();
		Vector2 pos = windowMetrics.DevicePixcel2GLPos(event.getX(), event.getY());
		return pos;
	}

	private Vector2 deviceToGLVector(float x, float y) {
		OpenGLSurfaceActivity.WindowMetrics windowMetrics = act.getWindowMetrics();
		return windowMetrics.DeviceVector2GLVector(x, y);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A tap cancelled by cancelNextTap consumes the flag and sets no trigger.
		if (cancelNextTap) {
			cancelNextTap = false;
		} else {
			startPos.Set(eventToGlPos(e));
			tapTrigger = true;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (!blockScrollFlag) {
			Log.dFormat("UserOperation", "onFling:%f", velocityX);
			flingTrigger = true;
			// The start position is the gesture's down event, not the current one.
			startPos.Set(eventToGlPos(e1));
			vel.Set(deviceToGLVector(velocityX, velocityY));
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean retVal = false;
		if (!blockScrollFlag) {
			Log.dFormat("UserOperation", "onScroll:%f", distanceX);
			scrollTrigger = true;
			startPos.Set(eventToGlPos(e1));
			// For scroll, vel holds the distance since the previous scroll callback, not a
			// velocity.
			vel.Set(deviceToGLVector(distanceX, distanceY));
		}
		retVal = true;
		return retVal;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press keeps the touch held but clears touchTrigger and the other gesture
		// triggers.
		startPos.Set(eventToGlPos(e));
		lastPos.Set(eventToGlPos(e));
		touchFlag = true;
		touchTrigger = false;
		tapTrigger = false;
		flingTrigger = false;
		scrollTrigger = false;
		cancelNextTap = false;
		isLongPress = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for back and menu, marking them as handled.
		boolean retVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backTrigger = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuTrigger = true;
		} else {
			retVal = false;
		}
		return retVal;
	}

	// ----------------------------------------
	// -- Getter/Setter
	// ----------------------------------------
	public boolean isTouchFlag() {
		return touchFlag;
	}

	public boolean isTouchTrigger() {
		return touchTrigger;
	}

	public void resetTouchTrigger() {
		touchTrigger = false;
		tapTrigger = false;
	}

	public void cancelNextTap() {
		cancelNextTap = true;
	}

	public void resetFlingTrigger() {
		flingTrigger = false;
	}

	public Vector2 getLastPos() {
		return lastPos;
	}

	public boolean isBackTrigger() {
		return backTrigger;
	}

	public void resetBackTrigger() {
		backTrigger = false;
	}

	public boolean isMenuTrigger() {
		return menuTrigger;
	}

	public void resetMenuTrigger() {
		menuTrigger = false;
	}

	public Vector2 getVel() {
		return vel;
	}

	public Vector2 getStartPos() {
		return startPos;
	}

	public boolean isFlingTrigger() {
		return flingTrigger;
	}

	public boolean isTapTrigger() {
		return tapTrigger;
	}

	public boolean isScrollTrigger() {
		return scrollTrigger;
	}

	public void resetScrollTrigger() {
		scrollTrigger = false;
	}

	public void resetTapTrigger() {
		tapTrigger = false;
	}

	public void SetOnMove(Action.A1<Vector2> onMove) {
		this.onMove = onMove;
	}

	private TouchTracker touchTracker;

	public void setTouchTracker(TouchTracker touchTracker) {
		this.touchTracker = touchTracker;
	}

	public TouchTracker getTouchTracker() {
		return touchTracker;
	}

	public void resetAllTrigger() {
		// menuTrigger is not cleared here; it stays set until resetMenuTrigger.
		resetFlingTrigger();
		resetTapTrigger();
		resetTouchTrigger();
		resetBackTrigger();
		resetScrollTrigger();
		blockScrollFlag = false;
	}

	/**
	 * Also drops any scroll or fling already recorded in this frame.
	 */
	public void blockScroll() {
		blockScrollFlag = true;
		resetScrollTrigger();
		resetFlingTrigger();
	}

	public boolean isLongPress() {
		return isLongPress;
	}

	public void setLongPress(boolean isLongPress) {
		this.isLongPress = isLongPress;
	}
}
