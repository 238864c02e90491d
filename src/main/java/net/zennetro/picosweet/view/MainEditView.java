/*
 * Holds a stack of layered images in mImages: a base photo, stickers and added photos, with the
 * resize and rotate handle kept as the last entry. It draws, selects, reorders, flips and locks
 * these layers. The init* methods create entries, and the load* methods fill in bitmap, size and
 * position for an entry picked by a fixed offset from the end of the list, or by index 0 for the
 * base photo. Touch events go to a DragAndMultiTouchController, which calls back through the
 * MultiTouchObjectCanvas methods to pick an entry, read its position and scale, and write new ones
 * through Img.setPos. Selection state lives in each entry's pSelectFlg and pLockFlg plus the
 * view-wide isInvalidateStrokeAllow, and changes are reported to the DecoFragment, which must be
 * set before drawing or touch handling.
 */
package net.zennetro.picosweet.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.zennetro.picosweet.container.SingletonContainer;
import net.zennetro.picosweet.controller.DragAndMultiTouchController;
import net.zennetro.picosweet.controller.DragAndMultiTouchController.PointInfo;
import net.zennetro.picosweet.controller.DragAndMultiTouchController.PositionAndScale;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.deco.DecoFragment;
import net.zennetro.picosweet.helper.DevicesHelper;
import net.zennetro.picosweet.util.BitmapUtil;
import net.zennetro.picosweet.util.Log;

import org.norneren.ps_imageprocessor.FilterManipulator;

public class MainEditView extends View implements
		DragAndMultiTouchController.MultiTouchObjectCanvas<MainEditView.Img> {

	private static final String TAG = "MainEditView";

	/**
	 * Paint order: index 0 is drawn first, at the bottom. onDraw, the reorder methods and touch
	 * lookup all treat the last entry as the handle, so stickers and photos are inserted before
	 * it.
	 */
	public ArrayList<Img> mImages = new ArrayList<Img>();

	/**
	 * One layer: its drawable, its layout size (width/height), its placement (centre, scale, angle
	 * in radians) and the unrotated box minX..maxY that setPos derives from them and that hit
	 * testing and drawing use.
	 */
	public class Img {
		public int addFilterId;
		public boolean flipFlg;
		public float scaleX;
		public float scaleY;
		public float maxX;
		public float maxY;
		public float minX;
		public float minY;
		public boolean pLockFlg;
		public boolean pSelectFlg;
		public boolean mEditable = true;
		/**
		 * drawable is what gets drawn, possibly flipped or filtered; tmpDrawable is a plain wrap
		 * of the loaded bitmap.
		 */
		public Drawable drawable, tmpDrawable;
		public String addStickerId;
		/**
		 * Layout size before scaling; setPos multiplies half of each by the scale to get the box.
		 */
		public int width, height;
		/**
		 * Pixel size of the last bitmap passed to getMetrics.
		 */
		public int displayWidth, displayHeight;
		public float centerX, centerY;
		public float angle;
		public String mImageFilePath = "";
		private boolean isHandle;
		/**
		 * Lets loadForTemplate keep the given centre on its first call and clamp it only on later
		 * ones.
		 */
		private boolean firstLoad = true;

		public boolean filterLockFlg;

		/**
		 * How far, in pixels, a box may sit past an edge before loadForTemplate pulls its centre
		 * back in.
		 */
		private static final float SCREEN_MARGIN = 100;

		public Img(Bitmap bitmap) {
			getMetrics(bitmap);
		}

		private void getMetrics(final Bitmap bitmap) {
			displayWidth = bitmap.getWidth();
			displayHeight = bitmap.getHeight();
		}

		/**
		 * Applies a saved layout: wraps the bitmap (mirrored first when flipFlg is set), converts
		 * the angle from degrees, stores the template values, applies the filter when filterId is
		 * nonzero and finally calls setPos.
		 */
		public void loadForTemplate(Bitmap bitmap, Resources res,
                                    int tmpWidth, int tmpHeight, int angle,
                                    int centerX, int centerY, int scaleX, int scaleY,
                                    int filterId, String stickerId, boolean flipFlg,
                                    boolean i_isFilterLock, boolean i_editable) {

			getMetrics(bitmap);

			if (flipFlg) {
				final Bitmap flippedBitmap = doFlip(bitmap);
				drawable = new BitmapDrawable(res, flippedBitmap);
			} else {
				drawable = new BitmapDrawable(res, bitmap);
			}
			// Kept unflipped and unfiltered, unlike drawable.
			tmpDrawable = new BitmapDrawable(res, bitmap);

			isHandle = false;
			addStickerId = stickerId;

			if (drawable != null) {
				Log.v(TAG, "drawable is not null");
				Log.d(TAG,
						String.format("drawable width = %d",
								drawable.getIntrinsicWidth()));
				Log.d(TAG, String.format("drawable height = %d",
						drawable.getIntrinsicHeight()));
			} else {
				Log.v(TAG, "drawable is null");
			}

			this.width = tmpWidth;
			this.height = tmpHeight;
			// Degrees to radians (pi/180), e.g. 90 becomes about 1.5708, the unit draw and setPos
			// expect.
			this.angle = angle * 0.017453292f;
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.addFilterId = filterId;
			this.flipFlg = flipFlg;
			this.filterLockFlg = i_isFilterLock;
			this.mEditable = i_editable;

			// Filter id 0 means no filter. The filter is applied to the possibly flipped drawable;
			// on OutOfMemoryError the unfiltered drawable stays.
			if (this.addFilterId != 0) {
				final FilterManipulator filter = new FilterManipulator(
						getResources());

				filter.setContext(decoFragment.getActivity());

				try {
					this.drawable = filter.getFilterDrawable(this.drawable,
							this.addFilterId);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			float cx, cy;

			if (firstLoad) {

				cx = this.centerX;
				cy = this.centerY;
				firstLoad = false;

			} else {
				// On reloads the previous box decides clamping: if it ended more than
				// SCREEN_MARGIN past an edge, the centre moves to that margin, e.g. maxX 40 gives
				// cx 100. The right and bottom limits use displayWidth/displayHeight, the bitmap's
				// pixel size set above.
				cx = this.centerX;
				cy = this.centerY;

				if (this.maxX < SCREEN_MARGIN) {
					// 左に見切れ
					cx = SCREEN_MARGIN;
				} else if (this.minX > displayWidth - SCREEN_MARGIN) {
					// 右に見切れ
					cx = displayWidth - SCREEN_MARGIN;
				}

				if (this.maxY < SCREEN_MARGIN) {
					cy = SCREEN_MARGIN;
				} else if (this.minY > displayHeight - SCREEN_MARGIN) {
					cy = displayHeight - SCREEN_MARGIN;
				}
			}
			Log.v(TAG, "loadForTemplate");
			// Uses the template's scales and angle rather than resetting them, unlike load.
			setPos(cx, cy, this.scaleX, this.scaleY, this.angle);
		}

		/**
		 * Loads a sticker or photo: wraps the bitmap, shrinks the requested size to fit the root
		 * layout width, and places it at scale 1 and angle 0.
		 */
		public void load(Bitmap bitmap, Resources res, int tmpWidth,
				int tmpHeight, String stickerId, boolean isFilterLock) {

			getMetrics(bitmap);

			drawable = new BitmapDrawable(res, bitmap);
			tmpDrawable = new BitmapDrawable(res, bitmap);

			isHandle = false;

			addStickerId = stickerId;
			filterLockFlg = isFilterLock;

			if (drawable != null) {
				Log.v(TAG, "drawable is not null");
				Log.d(TAG,
						String.format("drawable width = %d",
								drawable.getIntrinsicWidth()));
				Log.d(TAG, String.format("drawable height = %d",
						drawable.getIntrinsicHeight()));
			} else {
				Log.v(TAG, "drawable is null");
			}

			this.width = tmpWidth;
			this.height = tmpHeight;
			
			Log.v(TAG,
					String.format("width * height=%d, %d", this.width,
							this.height));

			int canvas_width = MainEditView.this.decoFragment.mRootFrameLayoutWidth;
			Log.v(TAG, "canvas_width=" + canvas_width);
			// Only the longer side is compared with the canvas width, and scaling keeps the ratio;
			// e.g. 800x1200 with canvas width 600 gives scale 0.5 and 400x600. Sizes that already
			// fit are left alone.
			if (this.width < this.height) {

				if (canvas_width < this.height) {
					float scale = (float) canvas_width / (float) this.height;
					this.width = (int) (this.width * scale);
					this.height = (int) (this.height * scale);
				}
			} else {

				if (canvas_width < this.width) {
					float scale = (float) canvas_width / (float) this.width;

					this.width = (int) (this.width * scale);
					this.height = (int) (this.height * scale);
				}
			}
			
			Log.v(TAG,
					String.format("width * height=%d, %d", this.width,
							this.height));

			float cx, cy;

			if (firstLoad) {
				firstLoad = false;
			}

			Log.v(TAG, "load");
			// The centre is half of a square side computed from the device width minus a margin
			// scaled by the device ratio, e.g. width 1080 and ratio 2 give w 1040 and centre (520,
			// 520). The same w sizes the base photo in loadPhotoImage.
			int w = (int) (deviceHelper.getDeviceWidth() - 20.0
					* deviceHelper.getDeviceRatioCompToIphone());

			cx = w / 2;
			cy = w / 2;

			Log.v(TAG, "loadForHandle");
			// Any previous centre, scale and angle are replaced.
			setPos(cx, cy, 1, 1, 0);
		}

		/**
		 * Turns this entry into the handle: its size is the handle bitmap's own size, and its real
		 * position is set later by drawHandle on each frame.
		 */
		public void loadForHandle(Bitmap bitmap, Resources res,
				int tmpWidth, int tmpHeight) {

			getMetrics(bitmap);

			drawable = new BitmapDrawable(res, bitmap);

			// isHandle marks this entry as the handle; the other load methods clear it.
			// tmpDrawable is not set here.
			isHandle = true;

			if (drawable != null) {
				Log.v(TAG, "drawable is not null");
				Log.d(TAG,
						String.format("drawable width = %d",
								drawable.getIntrinsicWidth()));
				Log.d(TAG, String.format("drawable height = %d",
						drawable.getIntrinsicHeight()));
			} else {
				Log.v(TAG, "drawable is null");
			}

			this.width = tmpWidth;
			this.height = tmpHeight;

			float cx, cy;

			if (firstLoad) {

				firstLoad = false;

			}

			// Initial position only; drawHandle moves the hit box next to the selected image.
			int w = (int) (deviceHelper.getDeviceWidth() - 20.0
					* deviceHelper.getDeviceRatioCompToIphone());

			cx = w / 2;
			cy = w / 2;

			Log.v(TAG, "loadForHandle");
			setPos(cx, cy, 1, 1, 0);
		}

		public void unload() {
			this.drawable = null;
		}

		/**
		 * Controller update path: takes the new centre and the angle, and either per-axis scales
		 * (anisotropic mode) or the single uniform scale for both axes.
		 */
		public boolean setPos(
				final PositionAndScale newImgPosAndScale) {
			return setPos(newImgPosAndScale.getXOff(),
					newImgPosAndScale.getYOff(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleX() : newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}

		/**
		 * Keeps the current centre and applies only the controller's scale and angle, so the image
		 * grows and turns in place.
		 */
		public boolean setPos(
				final PositionAndScale newImgPosAndScale,
                float currentPtX, float currentPtY) {

			Log.d(TAG, String.format("centerX = %f", centerX));
			Log.d(TAG, String.format("centerY = %f", centerY));
			return setPos(this.centerX, this.centerY,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleX() : newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle(), currentPtX, currentPtY);
		}

		/**
		 *
		 * Sets the img's position and scale parameters and recomputes its
		 * bounds. Always returns true.
		 *
		 * @param centerX
		 *            The new center-x position of the image
		 * @param centerY
		 *            The new center-y position of the image
		 * @param scaleX
		 *            The new scale in x of the image
		 * @param scaleY
		 *            The new scale in y of the image
		 * @param angle
		 *            The new angle of the image, in radians
		 */
		private boolean setPos(float centerX, float centerY, float scaleX,
                               float scaleY, float angle) {

			Log.v(TAG, String.format("call setPos=%f, %f, %f, %f, %f",
					centerX, centerY, scaleX, scaleY, angle));
			// width / 2 is integer division before the float multiply, e.g. width 401 at scale 2
			// gives ws 400. The box ignores angle; rotation is applied only when drawing.
			float ws = (this.width / 2) * scaleX, hs = (this.height / 2)
					* scaleY;
			float newMinX = centerX - ws, newMinY = centerY - hs, newMaxX = centerX
					+ ws, newMaxY = centerY + hs;

			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;

			this.minX = newMinX;
			this.minY = newMinY;
			this.maxX = newMaxX;
			this.maxY = newMaxY;
			return true;
		}

		/**
		 * Computes the same unrotated box as the five-argument setPos, stores every value, and
		 * always returns true.
		 */
		private boolean setPos(float centerX, float centerY, float scaleX,
				float scaleY, float angle, float currentPtX,
				float currentPtY) {

			Log.v(TAG, "call setPos");

			float ws = (this.width / 2) * scaleX;
			float hs = (this.height / 2) * scaleY;

			Log.v(TAG, String.format("scaleX = %f", scaleX));
			Log.v(TAG, String.format("scaleY = %f", scaleY));

			float newMinX = centerX - ws;
			float newMinY = centerY - hs;
			float newMaxX = centerX + ws;
			float newMaxY = centerY + hs;

			Log.v(TAG, String.format("angle = %f", angle));
			Log.v(TAG, String.format("angle 2 = %f", (180 * angle / (float) Math.PI)));
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;

			this.minX = newMinX;
			this.minY = newMinY;
			this.maxX = newMaxX;
			this.maxY = newMaxY;
			return true;
		}

		/**
		 *
		 * Called when a touch event occurs to see if the event lies within
		 * this object. Also enables dragging on the controller when the point
		 * hits the handle.
		 *
		 * @param scrnX
		 *            - x in screen coords
		 * @param scrnY
		 *            - y in screen coords
		 * @return Whether or not the point lies within the object
		 */
		public boolean containsPoint(float scrnX, float scrnY) {
			// Besides the test, every call overwrites the controller's allow-drag flag, so after a
			// lookup only the last entry tested decides it. The flag is true only when that entry
			// is the handle and the point is inside.
			Log.v(TAG, "click containsPoint");

			if (isHandle && scrnX >= minX && scrnX <= maxX && scrnY >= minY
					&& scrnY <= maxY) {

				Log.v(TAG, "allow point is true");

				multiTouchController.setAllowDrag(true);
			} else {
				Log.v(TAG, "allow point is false");

				multiTouchController.setAllowDrag(false);
			}

			// Axis-aligned test on the unrotated box, so corners of a rotated image may miss or
			// extra area may hit.
			return scrnX >= minX && scrnX <= maxX && scrnY >= minY && scrnY <= maxY;
		}

		/**
		 *
		 * Called to draw the image onto the supplied canvas
		 *
		 * @param canvas
		 *            - The canvas to draw the image on
		 */
		public void draw(Canvas canvas, int count) {

			// Bounds are the unrotated box; the canvas is turned about the centre afterwards, so
			// drawable and outline rotate together.
			canvas.save();

			Paint paint = null;
			Path path = null;

			float dx = centerX, dy = centerY;
			drawable.setBounds((int) minX, (int) minY, (int) maxX,
					(int) maxY);

			// Outline colour: a locked entry gets one colour and a selected unlocked one another,
			// only while strokes are allowed. When selected, the fragment is told this entry's
			// index (count) and whether the stroke shows; a locked selected entry takes the first
			// branch and skips that call.
			if (pLockFlg && isInvalidateStrokeAllow) {
				Log.v(TAG, "Got here draw canvas 1");

				paint = new Paint();
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(2);
				paint.setColor(Color.parseColor("#f0f033"));

				path = new Path();
				path.addRect(minX, minY, maxX, maxY, Direction.CW);

			} else if (pSelectFlg && isInvalidateStrokeAllow) {
				Log.v(TAG, "Got here draw canvas 2");

				paint = new Paint();
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(2);
				paint.setColor(Color.parseColor("#62cdd8"));

				path = new Path();
				path.addRect(minX, minY, maxX, maxY, Direction.CW);

				Log.v(TAG, "pSelectFlg true isInvalidateStrokeAllow true");
				decoFragment.ChangeSelectFlgTrue(count, mImages.size(),
						filterLockFlg, true);

			} else if (pSelectFlg && !isInvalidateStrokeAllow) {
				Log.v(TAG, "Got here draw canvas 3");
				Log.d(TAG, String.format(
						"invalidateStrokeAllow = %b pSelectFlg = %b",
						isInvalidateStrokeAllow, pSelectFlg));

				decoFragment.ChangeSelectFlgTrue(count, mImages.size(),
						filterLockFlg, false);
			}

			// Translate, rotate, translate back turns the canvas about (centerX, centerY); the
			// angle is converted back to degrees for Canvas.rotate.
			canvas.translate(dx, dy);
			canvas.rotate(angle * 180 / (float) Math.PI);
			canvas.translate(-dx, -dy);

			// A selected entry dragged by its body (the allow-drag flag is false off the handle)
			// turns translucent at alpha 70 during a one-finger touch. It is opaque for pinches,
			// after release, and in every other case.
			if (pSelectFlg
					&& !MainEditView.this.multiTouchController.isAllowDrag()) {
				if (currTouchPoint.isDown() && currTouchPoint.isMultiTouch()) {
					drawable.setAlpha(255);
				} else if (currTouchPoint.isDown()
						&& !currTouchPoint.isMultiTouch()) {
					drawable.setAlpha(70);
				} else if (!currTouchPoint.isDown()) {
					drawable.setAlpha(255);
				}
			} else {
				drawable.setAlpha(255);
			}

			drawable.draw(canvas);
			
			// path and paint are non-null here because pSelectFlg with strokes allowed means one
			// of the first two branches ran.
			if(pSelectFlg && isInvalidateStrokeAllow){
			canvas.drawPath(path, paint);
			}

			// Undoes the rotation so later entries draw unrotated.
			canvas.restore();

		}

		/**
		 * Called on the handle entry with the selected image's box, angle, flags and centre. It
		 * draws the handle on the image's top-right corner and moves its own hit box to where that
		 * corner lands after rotation.
		 */
		public void drawHandle(Canvas canvas, float tmpMaxX, float tmpMinX,
                              float tmpMaxY, float tmpMinY, float tmpAngle, boolean tmpPSelectFlg,
                              boolean tmpPLockFlg, float tmpCenterX, float tmpCenterY) {

			canvas.save();

			// The midpoint of the box is the image centre, so this rotation matches the one in
			// draw.
			float dx = (tmpMaxX + tmpMinX) / 2, dy = (tmpMaxY + tmpMinY) / 2;

			canvas.translate(dx, dy);
			canvas.rotate(180 * tmpAngle / (float) Math.PI);
			canvas.translate(-dx, -dy);

			// The handle shows only for a selected, unlocked image while strokes are allowed;
			// otherwise nothing is drawn and the hit box keeps its previous place.
			if (tmpPSelectFlg && !tmpPLockFlg && isInvalidateStrokeAllow) {

				// A square of side displayWidth centred on the unrotated corner (maxX, minY),
				// drawn inside the rotated canvas so it follows the corner.
				drawable.setBounds((int) (tmpMaxX - displayWidth / 2),
						(int) (tmpMinY - displayWidth / 2),
						(int) (displayWidth / 2 + tmpMaxX),
						(int) (displayWidth / 2 + tmpMinY));

				centerX = tmpMaxX;
				centerY = tmpMinY;
				angle = tmpAngle;

				drawable.draw(canvas);

				Log.v(TAG, String.format(
						"drawHandle:centerX,centerY = %f,%f", centerX, centerY));

				float currentMaxX = tmpMaxX, currentMinY = tmpMinY;

				Log.v(TAG, String.format(
						"drawHandle:currentMaxX,currentMaxX = %f,%f",
						currentMaxX, currentMinY));

				// rotate the top-right corner around the image center (y axis flipped)
				float rotatedMaxX = (float) ((currentMaxX - tmpCenterX)
						* Math.cos(-tmpAngle)
						- (-currentMinY - (-tmpCenterY)) * Math.sin(-tmpAngle) + tmpCenterX);
				float rotatedMinY = (float) (-1 * ((currentMaxX - tmpCenterX)
						* Math.sin(-tmpAngle) + (-currentMinY - (-tmpCenterY))
						* Math.cos(-tmpAngle) + (-tmpCenterY)));

				// The two formulas above negate y, rotate by -angle and negate back, which equals
				// the canvas's clockwise screen rotation. E.g. centre (100, 100), corner (150,
				// 50), angle pi/2: offsets (50, -50) map to (150, 150).
				maxX = rotatedMaxX;
				minY = rotatedMinY;
				Log.v(TAG, String.format("drawHandle:maxX,minY=%f,%f", maxX,
						minY));

				// 矩形よね。。
				Log.v(TAG,
						String.format("drawHandle:displayWidth = %d",
								displayWidth));
				// The hit box is a square around the rotated corner, half displayWidth plus 10
				// pixels each way, so a 60-pixel handle gives an 80-pixel box.
				float handleMinY = minY;
				minX = maxX - displayWidth / 2 - 10;
				maxX = maxX + displayWidth / 2 + 10;
				minY = handleMinY - displayWidth / 2 - 10;
				maxY = handleMinY + displayWidth / 2 + 10;
				Log.d(TAG, String.format(
						"drawHandle:minX,minY,maxX,maxY=%f,%f,%f,%f", minX, minY,
						maxX, maxY));
			} else if (tmpPSelectFlg && tmpPLockFlg && isInvalidateStrokeAllow) {
			}

			canvas.restore();

		}

		public Drawable getDrawable() {
			return this.drawable;
		}

		public Drawable getTmpDrawable() {
			return this.tmpDrawable;
		}

		public int getWidth() {
			return this.width;
		}

		public int getHeight() {
			return this.height;
		}

		/* Various getters */
		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}
	}

	/**
	 * Routes touch events back into this view through the MultiTouchObjectCanvas methods below;
	 * containsPoint sets its allow-drag flag and the handle path sets its centre.
	 */
	private DragAndMultiTouchController<Img> multiTouchController = new DragAndMultiTouchController<Img>(
			this);
	/**
	 * Shared switch for outlines and the handle: draw and drawHandle show them only while it is
	 * true. Touch lookup sets it on a hit and clears it on a miss or when a selected image is
	 * tapped again.
	 */
	private boolean isInvalidateStrokeAllow;

	/**
	 * Copy of the last touch, read by draw for translucency and by the debug marks.
	 */
	private PointInfo currTouchPoint = new PointInfo();

	// Flags for UI state
	private boolean mShowDebugInfo = false;
	/**
	 * Bit flags: bit 1 allows rotation, bit 2 switches uniform scale to per-axis scale.
	 */
	private int mUIMode = UI_MODE_ROTATE;
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
	/**
	 * Must be set through setDecoFragment before the first draw or touch, since selection, lock
	 * and reorder code calls it without a null check.
	 */
	private DecoFragment decoFragment;

	/*
	 * Let's draw something to illustrate the pointer positions and pressures
	 */
	private Paint mLinePaintTouchPointCircle = new Paint();

	/**
	 * Supplies the device width and ratio used for the default square size.
	 */
	private DevicesHelper deviceHelper = SingletonContainer
			.getInstance(DevicesHelper.class);

	public MainEditView(Context context) {
		this(context, null);
	}

	public MainEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Appends a placeholder entry sized from the bitmap; a load method later gives it a drawable
	 * and position.
	 */
	public void init(Context context, Bitmap tempBitmap) {

		Img img = new Img(tempBitmap);

		mImages.add(img);
	}

	/**
	 * Inserts before the last entry so the handle stays on top; with an empty list it simply
	 * appends.
	 */
	public void initSticker(Context context, Bitmap tempBitmap) {

		if (mImages.size() == 0) {
			Img img = new Img(tempBitmap);
			mImages.add(img);
		} else {
			Img img = new Img(tempBitmap);
			mImages.add(mImages.size() - 1, img);
		}
	}

	public void initAddPhoto(Context context, Bitmap tempBitmap) {
		initAddPhoto(context, tempBitmap, "");
	}

	/**
	 * Inserts before the last entry. The list must not be empty, since index -1 makes
	 * ArrayList.add throw.
	 */
	public void initAddPhoto(Context context, Bitmap tempBitmap, String i_path) {

		Img img = new Img(tempBitmap);
		img.mImageFilePath = i_path;
		mImages.add(mImages.size() - 1, img);
	}

	public void initFromTemplate(Context context, Bitmap tempBitmap) {
		initFromTemplate(context, tempBitmap, "");
	}

	/**
	 * Appends, so it must run before initHandleDrawable if the handle is to stay last;
	 * loadImagesFromTemplate then fills this last entry.
	 */
	public void initFromTemplate(Context context, Bitmap tempBitmap, String i_path) {

		Img img = new Img(tempBitmap);
		img.mImageFilePath = i_path;
		mImages.add(img);
	}

	public void setDecoFragment(DecoFragment tmpDecoFragment) {
		this.decoFragment = tmpDecoFragment;
	}

	public void initHandleDrawable_(Context context) {
	}

	/**
	 * Adds the handle as the new last entry; onDraw, reorder and delete code depend on it staying
	 * last.
	 */
	public void initHandleDrawable(Context context) {

		Bitmap handleImage = BitmapUtil
				.convertToBitmapFromResourceUsingBitmapWidth(
						R.drawable.deco_handle, getResources());

		Img img = new Img(handleImage);
		mImages.add(img);
		mImages.get(mImages.size() - 1).loadForHandle(handleImage, getResources(),
				handleImage.getWidth(), handleImage.getHeight());
	}

	/**
	 * Fills the entry just below the handle, which initSticker has just inserted, then makes it
	 * the only selection.
	 */
	public void loadStickerImages(Context context, Bitmap bitmap, String stickerId, boolean isFilterLock) {

		final DevicesHelper devhlpr = DevicesHelper.getInstance();

		double scale = devhlpr.getDeviceRatioCompToIphone();

		// The device ratio is applied first, e.g. 100x80 at ratio 1.5 becomes 150x120; load may
		// then shrink it further to fit the canvas width.
		final int width = (int) (bitmap.getWidth() * scale);
		final int height = (int) (bitmap.getHeight() * scale);

		final Resources res = context.getResources();

		// Needs at least two entries: this one and the handle.
		final int target = mImages.size() - 2;

		mImages.get(target).load(bitmap, res, width, height, stickerId, isFilterLock);

		mImages.get(target).pSelectFlg = true;

		for (int i = 0; i < mImages.size(); i++) {
			if (i != target) {
				mImages.get(i).pSelectFlg = false;
			}
		}
	}

	/**
	 * Fills the last entry, the one initFromTemplate just appended. A computed index of -1 is
	 * clamped to 0.
	 */
	public void loadImagesFromTemplate(Context context, Bitmap bitmap, int angle,
									   int centerX, int centerY, int scaleX, int scaleY,
									   int width, int height, int filterId, String stickerId,
									   boolean flipFlg, boolean i_isFilterLock, boolean i_editable) {

		Resources res = context.getResources();

		int target = mImages.size() - 1;

		Log.d(TAG, String.format("mImage size = %d", mImages.size()));

		Log.v(TAG, "PhotoS kita loadImageFromTemplate");

		Log.d(TAG, String.format("mImage size () = %d", target));

		if (target < 0) {
			target = 0;
		}

		// keep the bitmap's aspect ratio
		if (bitmap.getWidth() < bitmap.getHeight()) {
			// Portrait keeps the template height and derives the width, e.g. a 300x600 bitmap with
			// height 400 gives width 200. Landscape keeps the width, and square keeps both.
			width = (int) (1.0f * height * 1.0f * bitmap.getWidth() / bitmap
					.getHeight());
		} else if (bitmap.getHeight() < bitmap.getWidth()) {
			height = (int) (1.0f * width * 1.0f * bitmap.getHeight() / bitmap
					.getWidth());
		}

		mImages.get(target).loadForTemplate(bitmap, res, width, height, angle,
				centerX, centerY, scaleX, scaleY, filterId, stickerId, flipFlg, i_isFilterLock, i_editable);
	}

	/**
	 * Loads the base photo into entry 0 at the largest size that fits the square and selects it;
	 * other entries' selection is left as is.
	 */
	public void loadPhotoImage(Context context, Bitmap bitmap) {

		int w = (int) (deviceHelper.getDeviceWidth() - 20.0f
				* deviceHelper.getDeviceRatioCompToIphone());

		int h = w;

		// E.g. w 1040 and a 2000x1000 bitmap give h 520.
		if (bitmap.getWidth() < bitmap.getHeight()) {
			w = (int) (1.0f * h * 1.0f * bitmap.getWidth() / bitmap
					.getHeight());
		} else if (bitmap.getHeight() < bitmap.getWidth()) {
			h = (int) (1.0f * w * 1.0f * bitmap.getHeight() / bitmap.getWidth());
		}

		Resources res = context.getResources();

		mImages.get(0).load(bitmap, res, w, h, "", false);
		mImages.get(0).pSelectFlg = true;

		Log.v(TAG, String.format("loadPhotoImage:mImages w*h=%d*%d",
				mImages.get(0).width, mImages.get(0).height));
	}

	/**
	 * Same sizing as loadPhotoImage, but fills the entry below the handle that initAddPhoto
	 * inserted and makes it the only selection.
	 */
	public void loadAddPhotoImage(Context context, Bitmap bitmap) {

		int w = (int) (deviceHelper.getDeviceWidth() - 20.0f
				* deviceHelper.getDeviceRatioCompToIphone());

		int h = w;

		if (bitmap.getWidth() < bitmap.getHeight()) {
			w = (int) ((1.0f * h * 1.0f * bitmap.getWidth() / bitmap
					.getHeight()));
		} else if (bitmap.getHeight() < bitmap.getWidth()) {
			h = (int) (1.0f * w * 1.0f * bitmap.getHeight() / bitmap
					.getWidth());
		}
		Resources res = context.getResources();
		int target = mImages.size() - 2;

		mImages.get(target).load(bitmap, res, w, h, "", false);

		mImages.get(target).pSelectFlg = true;

		for (int i = 0; i < mImages.size(); i++) {
			if (i != target) {
				mImages.get(i).pSelectFlg = false;
			}
		}
	}

	/**
	 * Replaces the drawable of every selected entry; position and size stay, so the new drawable
	 * is stretched to the existing box.
	 */
	public void changeImage(Context context, Drawable drawable) {

		for (int i = 0; i < mImages.size(); i++) {
			if (mImages.get(i).pSelectFlg) {
				mImages.get(i).drawable = drawable;
			}
		}

	}

	/**
	 * Returns the last entry's drawable, since the loop keeps only the final one, or null for an
	 * empty list.
	 */
	public Drawable getLoadImage() {

		Drawable bmp = null;

		for (int i = 0; i < mImages.size(); i++) {
			bmp = mImages.get(i).drawable;
		}

		return bmp;
	}

	/**
	 * Mirrors the current drawable of each selected entry horizontally and toggles flipFlg. The
	 * drawable must be a BitmapDrawable or the cast throws, and mirroring an already filtered
	 * drawable keeps the filter.
	 */
	public void setFlip() {

		for (int i = 0; i < mImages.size(); i++) {

			Img image = mImages.get(i);

			if (image.pSelectFlg) {
				image.flipFlg = !image.flipFlg;

				final Bitmap bitmap = ((BitmapDrawable) mImages.get(i).drawable)
						.getBitmap();

				final Matrix matrix = new Matrix();

				// preScale(-1, 1) mirrors across the vertical axis; createBitmap with this matrix
				// returns a bitmap of the same size.
				matrix.preScale(-1f, 1f);
				final Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, false);

				mImages.get(i).drawable = new BitmapDrawable(getResources(),
						flippedBitmap);

			}
		}
	}

	public Drawable setFlip(Bitmap bitmap) {

		final Matrix matrix = new Matrix();

		matrix.preScale(-1f, 1f);
		final Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);

		return new BitmapDrawable(getResources(), flippedBitmap);

	}

	/**
	 * Returns a horizontally mirrored copy; loadForTemplate uses it when the saved layout was
	 * flipped.
	 */
	public Bitmap doFlip(Bitmap bitmap) {

		final Matrix matrix = new Matrix();

		matrix.preScale(-1f, 1f);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}

	/**
	 * Drops each entry's drawable reference but keeps the entries and their positions.
	 */
	public void unloadImages() {
		for (int i = 0, n = mImages.size(); i < n; i++)
			mImages.get(i).unload();
	}

	/**
	 * Index of the first selected entry below the handle, or -1; the last entry is never checked.
	 */
	private int getIndexSelected() {
		int idx = -1;
		for (int i = 0; i < mImages.size() - 1; i++) {
			Img img = mImages.get(i);
			if (img.pSelectFlg) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	public void goDownSticker() {
		goDownSticker_v1();
	}

	/**
	 * Moves the selected entry one step down in paint order by swapping it with the one below,
	 * then reselects it and tells the fragment its new index.
	 */
	public void goDownSticker_v1() {

		int idx_from = getIndexSelected();
		boolean isFilterLock = false;
		if (idx_from == -1 || idx_from == 0) {
			return;
		}

		Img img_from = mImages.get(idx_from);
		int idx_to = idx_from - 1;
		Img img_to = mImages.get(idx_to);

		// The higher index is removed first so the lower index still points at the right slot, and
		// the two adds restore the length. E.g. [A, B, C, H] with B selected becomes [C, H] after
		// the removes, then [B, C, H], then [B, A, C, H].
		mImages.remove(idx_from);
		mImages.remove(idx_to);
		mImages.add(idx_to, img_from);
		mImages.add(idx_from, img_to);

		if (img_from.filterLockFlg) {
			isFilterLock = true;
		}

		decoFragment.ChangeSelectFlgTrue(idx_to, mImages.size(),
				isFilterLock, true);

		// Clears every flag except the handle's, then reselects the moved entry at its new index.
		for (int i = 0; i < mImages.size() - 1; i++) {
			mImages.get(i).pSelectFlg = false;
		}

		mImages.get(idx_to).pSelectFlg = true;

		Log.d(TAG, String.format("size = %d", mImages.size()));
		invalidate();
	}

	/**
	 * Older scan-based variant of the downward swap, using the same remove/add order;
	 * goDownSticker calls goDownSticker_v1 instead.
	 */
	public void goDownSticker_v0() {
		int tmp = 0;
		boolean isFilterLock = false;
		for (int i = 0; i < mImages.size() - 1; i++) {
			Img img = mImages.get(i);

			if (img.pSelectFlg) {

				Log.v(TAG, String.format("i = %d", i));
				tmp = i;
				Img tempFrom = img;
				int fromindex = i;
				Img tempTo = mImages.get(i - 1);
				int toindex = i - 1;
				mImages.remove(fromindex);
				mImages.remove(toindex);
				mImages.add(toindex, tempFrom);
				mImages.add(fromindex, tempTo);

				if (img.filterLockFlg) {
					isFilterLock = true;

				}
				break;
			}
		}

		decoFragment.ChangeSelectFlgTrue(tmp - 1, mImages.size(),
				isFilterLock, true);

		for (int i = 0; i < mImages.size() - 1; i++) {
			mImages.get(i).pSelectFlg = false;
		}

		Log.d(TAG, String.format("size = %d", mImages.size()));
		mImages.get(tmp - 1).pSelectFlg = true;
		invalidate();
	}

	/**
	 * Removes the first selected entry below the handle; nothing happens when none is selected.
	 */
	public void deleteSelectedObject() {

		for (int i = 0; i < mImages.size() - 1; i++) {
			Img img = mImages.get(i);

			if (img.pSelectFlg) {
				mImages.remove(i);
				break;
			}
		}
		invalidate();
	}

	public void goUpSticker() {
		goUpSticker_v1();
	}

	/**
	 * Upward counterpart of goDownSticker_v1. It returns when the entry already sits just below
	 * the handle, so the handle is never swapped.
	 */
	public void goUpSticker_v1() {

		int idx_from = getIndexSelected();
		boolean isFilterLock = false;
		if (idx_from == -1 || idx_from == mImages.size() - 2) {
			return;
		}

		Img img_from = mImages.get(idx_from);
		int idx_to = idx_from + 1;
		Img img_to = mImages.get(idx_to);

		// Again the higher index, idx_to, is removed first so idx_from stays valid.
		mImages.remove(idx_to);
		mImages.remove(idx_from);
		mImages.add(idx_from, img_to);
		mImages.add(idx_to, img_from);

		if (img_from.filterLockFlg) {
			isFilterLock = true;
		}

		decoFragment.ChangeSelectFlgTrue(idx_to, mImages.size(),
				isFilterLock, true);

		for (int i = 0; i < mImages.size() - 1; i++) {
			mImages.get(i).pSelectFlg = false;
		}

		mImages.get(idx_to).pSelectFlg = true;

		Log.d(TAG, String.format("size = %d", mImages.size()));
		invalidate();
	}

	/**
	 * Older scan-based upward swap; its loop stops before the entry just below the handle.
	 */
	public void goUpSticker_v0() {

		int tmp = 0;
		boolean isFilterLock = false;
		for (int i = 0; i < mImages.size() - 2; i++) {
			Img img = mImages.get(i);

			if (img.pSelectFlg) {

				Log.v(TAG, String.format("i = %d", i));
				Log.v(TAG, String.format("judge = %b", img.pSelectFlg));
				tmp = i;
				Img tempFrom = img;
				int fromindex = i;
				Img tempTo = mImages.get(i + 1);
				int toindex = i + 1;
				mImages.remove(toindex);
				mImages.remove(fromindex);
				mImages.add(fromindex, tempTo);
				mImages.add(toindex, tempFrom);
				if (img.filterLockFlg) {
					isFilterLock = true;
				}
				break;
			}
		}

		decoFragment.ChangeSelectFlgTrue(tmp + 1, mImages.size(),
				isFilterLock, true);

		for (int i = 0; i < mImages.size() - 1; i++) {
			mImages.get(i).pSelectFlg = false;
		}

		mImages.get(tmp + 1).pSelectFlg = true;
		invalidate();
	}

	/**
	 * Toggles the lock on each selected entry and switches the fragment's lock button to match. A
	 * locked entry is outlined in the lock colour, gets no handle, and returns null on touch so it
	 * is not dragged.
	 */
	public void lockObject() {

		for (int n = 0; n < mImages.size(); n++) {
			Img img = mImages.get(n);

			if (img.pSelectFlg && !img.pLockFlg) {
				img.pLockFlg = true;
				decoFragment.center_lock_button_on();
			} else if (img.pSelectFlg && img.pLockFlg) {
				img.pLockFlg = false;
				decoFragment.center_lock_button_off();
			}
		}
		invalidate();
	}

	/**
	 * This and setInvalidateStrokeAllow switch the outline and handle display and redraw.
	 */
	public void setRemoveStrokeAllow() {
		this.isInvalidateStrokeAllow = false;
		invalidate();
	}

	public void setInvalidateStrokeAllow() {
		this.isInvalidateStrokeAllow = true;
		invalidate();
	}

	/**
	 * Selects the topmost entry that has a drawable without clearing the others; the handle, as
	 * last entry, is checked first.
	 */
	public void setSelectFlg_at_Top() {

		for (int i = mImages.size() - 1; i >= 0; i--) {

			if (mImages.get(i).drawable != null) {
				mImages.get(i).pSelectFlg = true;
				break;
			}
		}
	}

	/*
	 * Override onDraw() to draw each of the images using its postion and scale
	 * factors
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Layers draw bottom to top with their index passed along for the fragment. The handle,
		// the last entry, is skipped here and drawn afterwards, so it stays above every layer.
		int n = mImages.size();

		int i;

		// Draw every image except the handle, which is the last entry
		for (i = 0; i < n - 1; i++) {
			mImages.get(i).draw(canvas, i);
		}

		// When no layer is selected, the fragment is told so with index 0 and the stroke flag
		// false.
		boolean anySelected = false;
		for (i = 0; i < n - 1; i++) {
			Img img = mImages.get(i);

			if (img.pSelectFlg) {
				anySelected = true;
				break;
			}
		}
		if (!anySelected) {
			decoFragment
					.ChangeSelectFlgTrue(0, mImages.size(), false, false);
		}

		// Draws the handle next to each selected entry; the handle's hit box ends at the last one
		// drawn.
		for (i = 0; i < n; i++) {
			Img img = mImages.get(i);
			if (img.pSelectFlg) {
				mImages.get(mImages.size() - 1).drawHandle(canvas, img.maxX,
						img.minX, img.maxY, img.minY, img.angle,
						img.pSelectFlg, img.pLockFlg, img.centerX, img.centerY);
			}
		}

		if (mShowDebugInfo)
			drawMultitouchDebugMarks(canvas);
	}

	/**
	 * Cycles the mode 1 -> 2 -> 0 -> 1: rotation with uniform scale, then per-axis scale without
	 * rotation, then uniform scale only.
	 */
	public void trackballClicked() {
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	/**
	 * Circles grow with pressure, e.g. pressure 0.5 gives radius 90. At most two points are shown,
	 * and a line joins them.
	 */
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i],
						50 + pressures[i] * 80, mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
						mLinePaintTouchPointCircle);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG, "call onTouchEvent");
		// All gesture handling is delegated; the controller calls back into the methods below.
		return multiTouchController.onTouchEvent(event);
	}

	/**
	 *
	 * Get the image that is under the single-touch point and update the
	 * selection, or return null (canceling the drag op) if none or if the
	 * touched image is locked. Touching the handle returns the selected image.
	 *
	 * @param touchPoint -The screen coords of the touch
	 * @return The img under the point, or null if none
	 */
	@Override
	public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
		Log.v(TAG, "getDraggableObjectAtPoint");
		// Scans from the top down, so the handle is tested first and the topmost layer under the
		// point wins.
		float touchX = touchPoint.getX(), touchY = touchPoint.getY();
		int n = mImages.size();
		for (int i = n - 1; i >= 0; i--) {
			Img im = mImages.get(i);
			if (im.containsPoint(touchX, touchY)) {

				Log.v(TAG, String.format("photoview x = %f", touchX));
				Log.v(TAG, String.format("photoview y = %f", touchY));

				// Touching the handle returns the selected image instead, with the controller
				// centered on that image, so the gesture scales and rotates it about its own
				// center. While the handle is hidden, or no unlocked image is selected, the search
				// goes on to the layers below.
				if (im.isHandle) {

					// Only a visible handle counts. It returns the first selected unlocked entry
					// and points the controller's centre at that image.
					if (isInvalidateStrokeAllow) for (int j = 0; j < mImages.size(); j++) {
						Img img = mImages.get(j);

						if (img.pSelectFlg && !img.pLockFlg) {

							Log.v(TAG, String.format("img center x = %f",
									img.centerX));
							Log.v(TAG, String.format("img center y = %f",
									img.centerY));

							multiTouchController.setCenterX(img.centerX);
							multiTouchController.setCenterY(img.centerY);
							return img;
						}
					}
					continue;

				} else {
					Log.v(TAG, "im allow point is false");
				}

				// Tapping a locked layer selects it and shows its outline, but returns null so no
				// drag starts.
				if (im.pLockFlg) {

					for (int j = 0; j < mImages.size(); j++) {
						mImages.get(j).pSelectFlg = false;
					}

					im.pSelectFlg = true;
					isInvalidateStrokeAllow = true;
					decoFragment.center_lock_button_on();
					invalidate();

					return null;
				}

				decoFragment.center_lock_button_off();
				invalidate();
				isInvalidateStrokeAllow = true;

				// Tapping the layer that is already selected deselects it and hides the outline,
				// yet still returns it so it can be dragged. Otherwise every flag is cleared and
				// the tapped layer becomes the only selection.
				for (int j = 0; j < mImages.size(); j++) {

					Img img = mImages.get(j);

					if (img.pSelectFlg && img.equals(im)) {
						Log.v(TAG, "object is equal");

						img.pSelectFlg = false;
						isInvalidateStrokeAllow = false;

						invalidate();

						return img;
					}

					mImages.get(j).pSelectFlg = false;

				}

				im.pSelectFlg = true;
				decoFragment.ChangeSelectFlgTrue(i, mImages.size(),
						im.filterLockFlg, true);

				return im;
			}
			// A miss on this entry hides the outline. A hit on a lower entry sets it again, and a
			// full miss returns null with nothing shown.
			isInvalidateStrokeAllow = false;
			invalidate();
		}

		return null;
	}

	/**
	 * Stores the touch point for draw's translucency and redraws; the selection itself changes in
	 * getDraggableObjectAtPoint.
	 */
	@Override
	public void selectObject(Img img, PointInfo touchPoint) {

		if (img == null) {
			Log.v(TAG, "selectObject img is null");
		} else {
			Log.v(TAG, "selectObject img is not null");
		}
		currTouchPoint.set(touchPoint);
		invalidate();
	}

	@Override
	public void getPositionAndScale(Img img,
            PositionAndScale objPosAndScaleOut) {

		// Locked images leave the output untouched. The uniform scale is the mean of both axes,
		// e.g. 1.0 and 2.0 give 1.5. The flags tell the controller which of uniform scale,
		// per-axis scale and angle it may change.
		if (!img.pLockFlg) {

			objPosAndScaleOut
					.set(img.getCenterX(),
							img.getCenterY(),
							(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
							(img.getScaleX() + img.getScaleY()) / 2,
							(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
							img.getScaleX(),
							img.getScaleY(),
							(mUIMode & UI_MODE_ROTATE) != 0,
							img.getAngle());
		}
	}

	@Override
	public void getPositionAndScaleAllowDrag(Img img,
                                             PositionAndScale objPosAndScaleOut) {

		if (!img.pLockFlg) {

			// Same as getPositionAndScale, but with the controller's stored centre as the pivot;
			// the handle path sets that centre to the image centre.
			objPosAndScaleOut
					.set(multiTouchController.getCenterX(),
							multiTouchController.getCenterY(),
							(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
							(img.getScaleX() + img.getScaleY()) / 2,
							(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
							img.getScaleX(), img.getScaleY(),
							(mUIMode & UI_MODE_ROTATE) != 0,
							img.getAngle());
		}
	}

	@Override
	public boolean setPositionAndScale(Img img,
                                       PositionAndScale newImgPosAndScale,
                                       PointInfo touchPoint) {
		boolean ok = false;

		// Only the touch copy depends on the lock. setPos runs either way and always returns true,
		// so the view redraws.
		if (!img.pLockFlg) {
			currTouchPoint.set(touchPoint);
		}

		ok = img.setPos(newImgPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	@Override
	public boolean setPositionAndScale(Img img,
                                       PositionAndScale newImgPosAndScale,
                                       PointInfo touchPoint, float centerX, float centerY) {
		boolean ok = false;

		Log.d(TAG,
				"PhotoSortView setPositionAndScale got here got here got here got here");

		if (!img.pLockFlg) {
			currTouchPoint.set(touchPoint);
		}

		// Goes through the centre-keeping setPos, so only scale and angle change.
		ok = img.setPos(newImgPosAndScale, touchPoint.getX(), touchPoint.getY());
		if (ok)
			invalidate();
		return ok;
	}

	/**
	 * Unlike getIndexSelected, this also checks the last entry, and it skips null entries.
	 */
	public int getSelectedIndex() {
		Img img;
		int index = -1;
		for (int i = 0; i < mImages.size(); i++) {
			img = mImages.get(i);
			if (img != null && img.pSelectFlg) {

				index = i;
				break;
			}
		}
		return index;
	}
}
