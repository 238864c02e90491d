package net.zennetro.picosweet.controller;

import android.view.MotionEvent;

import net.zennetro.picosweet.util.Log;

/**
 * Turns the touches on a canvas into moves of one object. One finger drags it, one finger that
 * started on the handle scales and rotates it about its own center, two fingers pinch and rotate
 * it. Positions are in view pixels; angles in radians, clockwise positive on screen.
 */
public class DragAndMultiTouchController<T> {

	private static final String TAG = "DragAndMultiTouchController";

	/** Finger distances below this (px) are too short to measure a scale or a turn from. */
	private static final float MIN_DISTANCE = 10.0f;

	private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_HANDLE = 2, MODE_PINCH = 3;

	/**
	 * The canvas holding the objects.
	 */
	public interface MultiTouchObjectCanvas<T> {

		/** Hit test at the first finger; may change the selection. null: nothing to move. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Called when a gesture starts and ends; obj may be null. */
		void selectObject(T obj, PointInfo touchPoint);

		/** Fills out with the object's center, scale and angle; leaves it untouched if the object must not move. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** As getPositionAndScale, with the controller's center as the position (handle gestures). */
		void getPositionAndScaleAllowDrag(T obj, PositionAndScale objPosAndScaleOut);

		/** Applies a new center, scale and angle. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale,
				PointInfo touchPoint);

		/** Applies a new scale and angle about the pivot (centerX, centerY), the object's center. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale,
				PointInfo touchPoint, float centerX, float centerY);
	}

	/**
	 * The fingers of one touch event.
	 */
	public static class PointInfo {

		private static final int MAX_TOUCH_POINTS = 20;

		private int mNumPoints;
		private float[] mXs = new float[MAX_TOUCH_POINTS];
		private float[] mYs = new float[MAX_TOUCH_POINTS];
		private float[] mPressures = new float[MAX_TOUCH_POINTS];
		private float mX, mY;
		private boolean mIsDown;

		/** Value copy of other. */
		public void set(PointInfo other) {
			mNumPoints = other.mNumPoints;
			System.arraycopy(other.mXs, 0, mXs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.mYs, 0, mYs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.mPressures, 0, mPressures, 0, MAX_TOUCH_POINTS);
			mX = other.mX;
			mY = other.mY;
			mIsDown = other.mIsDown;
		}

		/** Reads the fingers still down; a lifting second finger is left out. */
		private void set(MotionEvent event) {
			int action = event.getActionMasked();
			int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			int n = 0;
			for (int i = 0; i < event.getPointerCount() && n < MAX_TOUCH_POINTS; i++) {
				if (i == skip) {
					continue;
				}
				mXs[n] = event.getX(i);
				mYs[n] = event.getY(i);
				mPressures[n] = event.getPressure(i);
				n++;
			}
			mNumPoints = n;
			mIsDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			if (n >= 2) {
				mX = (mXs[0] + mXs[1]) / 2;
				mY = (mYs[0] + mYs[1]) / 2;
			} else if (n == 1) {
				mX = mXs[0];
				mY = mYs[0];
			}
		}

		/** The finger, or the midpoint of the first two. */
		public float getX() {
			return mX;
		}

		public float getY() {
			return mY;
		}

		public boolean isDown() {
			return mIsDown;
		}

		public boolean isMultiTouch() {
			return mNumPoints >= 2;
		}

		public float[] getXs() {
			return mXs;
		}

		public float[] getYs() {
			return mYs;
		}

		public float[] getPressures() {
			return mPressures;
		}

		public int getNumTouchPoints() {
			return mNumPoints;
		}
	}

	/**
	 * Center (xOff, yOff), scale and angle of an object. The update flags tell which values the
	 * gesture may change.
	 */
	public static class PositionAndScale {

		private float mXOff, mYOff, mScale = 1, mScaleX = 1, mScaleY = 1, mAngle;
		private boolean mUpdateScale, mUpdateScaleXY, mUpdateAngle;
		/** Raised only by set, so an object whose canvas leaves this untouched is noticed. */
		private boolean mFilled;

		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle,
				float angle) {
			mXOff = xOff;
			mYOff = yOff;
			mUpdateScale = updateScale;
			mScale = scale;
			mUpdateScaleXY = updateScaleXY;
			mScaleX = scaleX;
			mScaleY = scaleY;
			mUpdateAngle = updateAngle;
			mAngle = angle;
			mFilled = true;
		}

		public float getXOff() {
			return mXOff;
		}

		public float getYOff() {
			return mYOff;
		}

		public float getScale() {
			return mScale;
		}

		public float getScaleX() {
			return mScaleX;
		}

		public float getScaleY() {
			return mScaleY;
		}

		public float getAngle() {
			return mAngle;
		}
	}

	private final MultiTouchObjectCanvas<T> mCanvas;
	private final PointInfo mCurrPt = new PointInfo();
	private final PositionAndScale mStartPos = new PositionAndScale();
	private final PositionAndScale mNewPos = new PositionAndScale();

	private T mSelectedObject;
	private int mMode = MODE_NONE;
	/** Set by the canvas's hit test: true when the handle was hit. */
	private boolean mAllowDrag;
	/** Pivot of a handle gesture, set by the canvas's hit test. */
	private float mCenterX, mCenterY;
	/** Touch point, finger distance and finger angle when the gesture (re)started. */
	private float mStartX, mStartY, mStartDistance, mStartFingerAngle;

	public DragAndMultiTouchController(MultiTouchObjectCanvas<T> canvas) {
		mCanvas = canvas;
	}

	/**
	 * Always true, so the rest of the gesture arrives.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		mCurrPt.set(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The hit test changes the selection, so it runs once per gesture.
			mMode = MODE_NONE;
			mSelectedObject = mCanvas.getDraggableObjectAtPoint(mCurrPt);
			mCanvas.selectObject(mSelectedObject, mCurrPt);
			if (mSelectedObject != null) {
				anchor(mAllowDrag);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The finger count changed: start again from the object's current position.
			if (mSelectedObject != null) {
				anchor(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			move();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCanvas.selectObject(mSelectedObject, mCurrPt);
			mSelectedObject = null;
			mMode = MODE_NONE;
			setAllowDrag(false);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reads the start position of the selected object and the fingers. An object that leaves the
	 * position unfilled (locked) ends the gesture.
	 */
	private void anchor(boolean i_handle) {
		mStartPos.mFilled = false;
		if (i_handle) {
			mCanvas.getPositionAndScaleAllowDrag(mSelectedObject, mStartPos);
		} else {
			mCanvas.getPositionAndScale(mSelectedObject, mStartPos);
		}
		if (!mStartPos.mFilled) {
			Log.v(TAG, "anchor: object does not move");
			mMode = MODE_NONE;
			return;
		}

		mStartX = mCurrPt.getX();
		mStartY = mCurrPt.getY();
		if (mCurrPt.isMultiTouch()) {
			mMode = MODE_PINCH;
			mStartDistance = fingerDistance();
			mStartFingerAngle = fingerAngle();
		} else if (i_handle) {
			mMode = MODE_HANDLE;
		} else {
			mMode = MODE_DRAG;
		}
		Log.v(TAG, "anchor: mode = " + mMode);
	}

	private void move() {
		PositionAndScale s = mStartPos;
		float x = mCurrPt.getX(), y = mCurrPt.getY();

		switch (mMode) {
		case MODE_DRAG:
			setNewPos(s.mXOff + x - mStartX, s.mYOff + y - mStartY, 1, 0);
			mCanvas.setPositionAndScale(mSelectedObject, mNewPos, mCurrPt);
			break;
		case MODE_HANDLE: {
			// Scale and turn by the finger's distance and direction from the pivot.
			float dx0 = mStartX - mCenterX, dy0 = mStartY - mCenterY;
			float dx = x - mCenterX, dy = y - mCenterY;
			float r0 = (float) Math.hypot(dx0, dy0), r = (float) Math.hypot(dx, dy);
			if (r0 < MIN_DISTANCE || r < MIN_DISTANCE) {
				break;
			}
			float turn = (float) (Math.atan2(dy, dx) - Math.atan2(dy0, dx0));
			setNewPos(s.mXOff, s.mYOff, r / r0, turn);
			mCanvas.setPositionAndScale(mSelectedObject, mNewPos, mCurrPt, mCenterX, mCenterY);
			break;
		}
		case MODE_PINCH: {
			float d = fingerDistance();
			if (mStartDistance < MIN_DISTANCE || d < MIN_DISTANCE) {
				break;
			}
			// The center follows the midpoint of the fingers.
			setNewPos(s.mXOff + x - mStartX, s.mYOff + y - mStartY, d / mStartDistance,
					fingerAngle() - mStartFingerAngle);
			mCanvas.setPositionAndScale(mSelectedObject, mNewPos, mCurrPt);
			break;
		}
		default:
			break;
		}
	}

	/** The start position moved to (x, y), scaled by i_factor and turned by i_turn where the flags allow. */
	private void setNewPos(float x, float y, float i_factor, float i_turn) {
		PositionAndScale s = mStartPos;
		mNewPos.set(x, y,
				s.mUpdateScale, s.mUpdateScale ? s.mScale * i_factor : s.mScale,
				s.mUpdateScaleXY,
				s.mUpdateScaleXY ? s.mScaleX * i_factor : s.mScaleX,
				s.mUpdateScaleXY ? s.mScaleY * i_factor : s.mScaleY,
				s.mUpdateAngle, s.mUpdateAngle ? s.mAngle + normalize(i_turn) : s.mAngle);
	}

	/** Turn in (-pi, pi]. */
	private static float normalize(float i_turn) {
		while (i_turn > Math.PI) {
			i_turn -= 2 * Math.PI;
		}
		while (i_turn <= -Math.PI) {
			i_turn += 2 * Math.PI;
		}
		return i_turn;
	}

	private float fingerDistance() {
		return (float) Math.hypot(mCurrPt.mXs[1] - mCurrPt.mXs[0], mCurrPt.mYs[1] - mCurrPt.mYs[0]);
	}

	/** Direction from the first finger to the second, screen coordinates (clockwise positive). */
	private float fingerAngle() {
		return (float) Math.atan2(mCurrPt.mYs[1] - mCurrPt.mYs[0], mCurrPt.mXs[1] - mCurrPt.mXs[0]);
	}

	public void setAllowDrag(boolean allowDrag) {
		mAllowDrag = allowDrag;
	}

	public boolean isAllowDrag() {
		return mAllowDrag;
	}

	public void setCenterX(float centerX) {
		mCenterX = centerX;
	}

	public void setCenterY(float centerY) {
		mCenterY = centerY;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}
}
