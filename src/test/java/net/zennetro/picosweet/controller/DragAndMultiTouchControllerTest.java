/*
 * Drives DragAndMultiTouchController with hand-built MotionEvents and a fake canvas holding one
 * object. The canvas records each callback: hit tests, selections, and which setPositionAndScale
 * form was called. That tells a plain drag or two-finger pinch (three arguments) apart from a
 * handle gesture that scales and rotates about a fixed center (five arguments). A hit near the
 * handle point turns on allow-drag and gives the controller the object's center, which
 * getPositionAndScaleAllowDrag reports back. For a locked object, both position getters leave the
 * output untouched.
 */
package net.zennetro.picosweet.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import net.zennetro.picosweet.controller.DragAndMultiTouchController.MultiTouchObjectCanvas;
import net.zennetro.picosweet.controller.DragAndMultiTouchController.PointInfo;
import net.zennetro.picosweet.controller.DragAndMultiTouchController.PositionAndScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Drives the controller through a small canvas holding one object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragAndMultiTouchControllerTest {

	private static final float EPS = 1e-3f;

	/** One object: center, scale, angle. */
	static class Obj {
		/**
		 * Scale starts at 1, so a fresh object is at its natural size.
		 */
		float cx, cy, scale = 1, angle;
		boolean locked;
	}

	/** Canvas with one object; a hit on (handleX, handleY) counts as the handle. */
	static class Canvas implements MultiTouchObjectCanvas<Obj> {
		final Obj obj = new Obj();
		DragAndMultiTouchController<Obj> controller;
		boolean hasHandle;
		float handleX, handleY;
		/**
		 * hits counts hit tests, moves3 and moves5 count three- and five-argument
		 * setPositionAndScale calls, and selects counts selectObject calls.
		 */
		int hits, moves3, moves5, selects;
		Obj selected;
		final PointInfo selectPt = new PointInfo();
		boolean lastMultiTouch;
		float pivotX, pivotY;

		@Override
		public Obj getDraggableObjectAtPoint(PointInfo pt) {
			hits++;
			// A point less than 5 px from the handle on each axis counts as the handle;
			// setAllowDrag runs on every hit, so a hit elsewhere turns handle mode off again.
			boolean handle = hasHandle && Math.abs(pt.getX() - handleX) < 5 && Math.abs(pt.getY() - handleY) < 5;
			controller.setAllowDrag(handle);
			if (handle) {
				// The object's center becomes the controller's pivot for the handle gesture.
				controller.setCenterX(obj.cx);
				controller.setCenterY(obj.cy);
			}
			return obj;
		}

		@Override
		public void selectObject(Obj o, PointInfo pt) {
			selects++;
			selected = o;
			// Copies the point into selectPt so assertions can read it after the gesture ends.
			selectPt.set(pt);
		}

		@Override
		public void getPositionAndScale(Obj o, PositionAndScale out) {
			if (!o.locked) {
				// A locked object leaves out untouched; lockedObjectNeverMoves expects no move
				// callback then.
				out.set(o.cx, o.cy, true, o.scale, false, o.scale, o.scale, true, o.angle);
			}
		}

		@Override
		public void getPositionAndScaleAllowDrag(Obj o, PositionAndScale out) {
			if (!o.locked) {
				// Like getPositionAndScale, but the position is the pivot the hit test gave the
				// controller.
				out.set(controller.getCenterX(), controller.getCenterY(), true, o.scale, false,
						o.scale, o.scale, true, o.angle);
			}
		}

		@Override
		public boolean setPositionAndScale(Obj o, PositionAndScale pos, PointInfo pt) {
			moves3++;
			o.cx = pos.getXOff();
			o.cy = pos.getYOff();
			o.scale = pos.getScale();
			o.angle = pos.getAngle();
			lastMultiTouch = pt.isMultiTouch();
			return true;
		}

		@Override
		public boolean setPositionAndScale(Obj o, PositionAndScale pos, PointInfo pt,
				float centerX, float centerY) {
			moves5++;
			// keeps the center
			o.scale = pos.getScale();
			o.angle = pos.getAngle();
			// Recorded so the handle test can check the pivot stayed at the object's center.
			pivotX = centerX;
			pivotY = centerY;
			return true;
		}
	}

	private final Canvas mCanvas = new Canvas();
	private final DragAndMultiTouchController<Obj> mController =
			new DragAndMultiTouchController<Obj>(mCanvas);

	{
		// Field initializers have run by now, so the controller exists; the canvas needs it during
		// hit tests to set allow-drag and the center.
		mCanvas.controller = mController;
	}

	/** Event with fingers at xy = x0, y0, x1, y1, ... (pointer ids 0, 1, ...). */
	private static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	private boolean touch(int action, float... xy) {
		return mController.onTouchEvent(event(action, xy));
	}

	private static int second(int action) {
		// Puts pointer index 1 into the action bits, so second(ACTION_POINTER_DOWN) means the
		// second finger went down.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void dragMovesByFingerDelta_upReleasesSelection() {
		mCanvas.obj.cx = 50;
		mCanvas.obj.cy = 60;
		mCanvas.obj.angle = 0.3f;

		assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertSame(mCanvas.obj, mCanvas.selected);
		assertTrue(mCanvas.selectPt.isDown());
		assertTrue(touch(MotionEvent.ACTION_MOVE, 110, 95));
		assertTrue(touch(MotionEvent.ACTION_MOVE, 130, 90));

		// The finger went from (100,100) to (130,90), a delta of (30,-10), so the center moves
		// from (50,60) to (80,50).
		assertEquals(80, mCanvas.obj.cx, EPS);
		assertEquals(50, mCanvas.obj.cy, EPS);
		assertEquals(1, mCanvas.obj.scale, EPS);
		assertEquals(0.3f, mCanvas.obj.angle, EPS);
		assertEquals(0, mCanvas.moves5);
		assertFalse(mCanvas.lastMultiTouch);

		assertTrue(touch(MotionEvent.ACTION_UP, 130, 90));
		// One selection at the down and one at the up, and the up passes a point that is no longer
		// down.
		assertEquals(2, mCanvas.selects);
		assertSame(mCanvas.obj, mCanvas.selected);
		assertFalse(mCanvas.selectPt.isDown());
		assertEquals(130, mCanvas.selectPt.getX(), EPS);
		assertFalse(mController.isAllowDrag());
		// Only the down runs a hit test; the moves reuse the object it found.
		assertEquals(1, mCanvas.hits);

		// a move after the gesture does nothing
		int moves = mCanvas.moves3;
		touch(MotionEvent.ACTION_MOVE, 200, 200);
		assertEquals(moves, mCanvas.moves3);
	}

	@Test
	public void handleScalesAndRotatesAboutObjectCenter() {
		mCanvas.obj.cx = 100;
		mCanvas.obj.cy = 100;
		mCanvas.obj.angle = 0.2f;
		mCanvas.hasHandle = true;
		mCanvas.handleX = 150;
		mCanvas.handleY = 100;

		touch(MotionEvent.ACTION_DOWN, 150, 100);
		assertTrue(mController.isAllowDrag());
		// finger from 50 px right of the center to 100 px below it: twice the size, a quarter turn clockwise
		touch(MotionEvent.ACTION_MOVE, 100, 200);

		assertEquals(0, mCanvas.moves3);
		assertTrue(mCanvas.moves5 > 0);
		assertEquals(2, mCanvas.obj.scale, EPS);
		// Seen from the center, the finger goes from (50,0) to (0,100): length 50 to 100 gives
		// scale 2, and atan2 goes from 0 to pi/2, added to the 0.2 already there.
		assertEquals(0.2f + (float) Math.PI / 2, mCanvas.obj.angle, EPS);
		assertEquals(100, mCanvas.obj.cx, EPS);
		assertEquals(100, mCanvas.pivotX, EPS);
		assertEquals(100, mCanvas.pivotY, EPS);
		assertTrue(mController.isAllowDrag());

		touch(MotionEvent.ACTION_UP, 100, 200);
		assertFalse(mController.isAllowDrag());
		assertFalse(mCanvas.selectPt.isDown());
		assertEquals(1, mCanvas.hits);
	}

	@Test
	public void twoFingersPinchScaleAndRotate() {
		mCanvas.obj.cx = 100;
		mCanvas.obj.cy = 100;

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(second(MotionEvent.ACTION_POINTER_DOWN), 100, 100, 200, 100);
		// pair from (100,100)-(200,100) to (150,50)-(150,250): distance 100 -> 200, turned a
		// quarter clockwise, midpoint (150,100) -> (150,150)
		touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 250);

		// Scale is the distance ratio 200/100, the angle goes from 0 to pi/2, and the center
		// follows the midpoint's (0,50) shift to (100,150).
		assertEquals(2, mCanvas.obj.scale, EPS);
		assertEquals((float) Math.PI / 2, mCanvas.obj.angle, EPS);
		assertEquals(100, mCanvas.obj.cx, EPS);
		assertEquals(150, mCanvas.obj.cy, EPS);
		assertTrue(mCanvas.lastMultiTouch);

		// 2 -> 1 fingers goes on as a drag from where the object is
		touch(second(MotionEvent.ACTION_POINTER_UP), 150, 50, 150, 250);
		// Pointer index 1 lifted, so finger 0 stays at (150,50); moving it to (160,70) is a
		// (10,20) delta, giving (110,170) with scale 2 kept.
		touch(MotionEvent.ACTION_MOVE, 160, 70);
		assertEquals(110, mCanvas.obj.cx, EPS);
		assertEquals(170, mCanvas.obj.cy, EPS);
		assertEquals(2, mCanvas.obj.scale, EPS);
		assertFalse(mCanvas.lastMultiTouch);

		touch(MotionEvent.ACTION_UP, 160, 70);
		assertEquals(0, mCanvas.moves5);
		// The switch from two fingers to one ran no new hit test.
		assertEquals(1, mCanvas.hits);
	}

	@Test
	public void lockedObjectNeverMoves() {
		mCanvas.obj.locked = true;
		mCanvas.hasHandle = true;
		mCanvas.handleX = 150;
		mCanvas.handleY = 100;

		// drag and pinch
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 40, 40);
		touch(second(MotionEvent.ACTION_POINTER_DOWN), 40, 40, 140, 40);
		touch(MotionEvent.ACTION_MOVE, 20, 20, 220, 80);
		touch(MotionEvent.ACTION_UP, 20, 20);
		// handle
		touch(MotionEvent.ACTION_DOWN, 150, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 200);
		touch(MotionEvent.ACTION_CANCEL, 100, 200);

		assertEquals(0, mCanvas.moves3);
		assertEquals(0, mCanvas.moves5);
		assertEquals(0, mCanvas.obj.cx, EPS);
		assertEquals(1, mCanvas.obj.scale, EPS);
		// Two gestures, each selecting at the down and again at the up or cancel.
		assertEquals(4, mCanvas.selects);
		assertFalse(mCanvas.selectPt.isDown());
		assertFalse(mController.isAllowDrag());
		// One hit test per gesture, even though the object never moved.
		assertEquals(2, mCanvas.hits);
	}
}
