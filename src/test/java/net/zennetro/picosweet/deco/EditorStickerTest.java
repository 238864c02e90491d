/*
 * Robolectric tests that drive the photo-less sticker editor the way a user would and then check
 * the canvas entries, the toolbar views and the exported deco string. Each test first calls
 * open(), which starts the editor from the intent that the home item button sends and fills mDeco,
 * mFragment and mCanvas for the later steps. Sticker taps and touches end in frame(), which runs
 * the main looper and then draws the canvas, so the handle is placed before any assertion reads
 * it. Backgrounds are checked against BackgroundBox values and against the last field of the
 * exported string.
 */
package net.zennetro.picosweet.deco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import net.zennetro.picosweet.Host;
import net.zennetro.picosweet.MainActivity;
import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.util.ApplicationConfig;
import net.zennetro.picosweet.util.BackgroundBox;
import net.zennetro.picosweet.util.BitmapUtil;
import net.zennetro.picosweet.view.MainEditView;
import net.zennetro.picosweet.view.PressableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor opened without a photo (home "item" button): sticker index, adding stickers, touches
 * on the canvas, the centre toolbar and the backgrounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickerTest {

    /**
     * Tolerance for scale and angle in assertPos; the centre is checked to within a whole pixel
     * instead.
     */
    private static final float EPS = 0.01f;

    /**
     * Set by open(); every test calls open() before it uses this field or the two below.
     */
    private DecoActivity mDeco;
    private DecoFragment mFragment;
    private MainEditView mCanvas;
    /**
     * ApplicationConfig.STICKER_LIMIT is a global static that a test lowers, so its value is saved
     * before each test and put back after it.
     */
    private int mStickerLimit;

    @Before
    public void setUp() throws Exception {
        Host.freshPhone();
        mStickerLimit = ApplicationConfig.STICKER_LIMIT;
    }

    @After
    public void tearDown() {
        ApplicationConfig.STICKER_LIMIT = mStickerLimit;
    }

    /**
     * The item button does not open the editor by itself: the intent it starts is read from the
     * home shadow and then launched here.
     */
    @Test
    public void itemButtonOpensStickerIndexWithEverySheet() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_item).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DecoActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);

        // No photo: only the handle stands on the canvas; the sticker panel is open on the index.
        assertEquals(1, mCanvas.mImages.size());
        assertTrue(mDeco.findViewById(R.id.deco_sticker_index_view).isShown());
        assertEquals(View.VISIBLE, mDeco.findViewById(R.id.deco_footer_arraw_sticker).getVisibility());
        // The tiles must match in this order, which is the depth-first order in which collectTiles
        // walks the index.
        List<String> sheets = Arrays.asList("basic", "pastel", "wide", "premium", "trial", "review", "share", "web");
        List<String> tiles = new ArrayList<String>();
        collectTiles(mDeco.findViewById(R.id.deco_sticker_index), tiles);
        assertEquals(sheets, tiles);
        // The tab strip has one child for each sheet, so its count must match the tile list.
        assertEquals(sheets.size(), ((ViewGroup) mDeco.findViewById(R.id.deco_sticker_tab_scrollview_layout)).getChildCount());
    }

    @Test
    public void tappedStickersStandOnCanvasUntilTheLimit() {
        open();
        tapSticker(R.id.deco_stk_tab_free01);
        // Tapping a sticker closes the sticker panel, so tapSticker has to reopen it for the next
        // tap.
        assertEquals(View.GONE, mDeco.findViewById(R.id.deco_sticker_layout).getVisibility());
        tapSticker(R.id.deco_stk_tab_free02);

        // Two stickers plus the handle make three entries. The stickers keep their tap order at 0
        // and 1, and only the newest one is selected.
        assertEquals(3, mCanvas.mImages.size());
        assertEquals("basic01", mCanvas.mImages.get(0).addStickerId);
        assertEquals("basic02", mCanvas.mImages.get(1).addStickerId);
        assertFalse(mCanvas.mImages.get(0).pSelectFlg);
        assertTrue(mCanvas.mImages.get(1).pSelectFlg);

        // The limit counts every entry of the canvas, the handle included.
        ApplicationConfig.STICKER_LIMIT = 3;
        // With the limit set to 3 and three entries already present, this tap is refused: the size
        // stays 3 and the limit dialog appears instead.
        tapSticker(R.id.deco_stk_tab_free03);
        assertEquals(3, mCanvas.mImages.size());
        assertEquals(text(R.string.sticker_limit_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void dragPinchHandleAndLockOnTheCanvas() {
        open();
        tapSticker(R.id.deco_stk_tab_free01);
        MainEditView.Img img = mCanvas.mImages.get(0);
        // cx and cy hold the expected centre, and every gesture below updates them.
        float cx = img.centerX, cy = img.centerY;

        // One finger on the (selected) sticker drags it.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 100, cy - 100);
        touch(MotionEvent.ACTION_UP, cx - 100, cy - 100);
        // A one-finger drag of (-100, -100) moves the centre by the same amount and leaves scale 1
        // and angle 0.
        cx -= 100;
        cy -= 100;
        assertPos(img, cx, cy, 1, 0);

        // Two fingers, 100 px apart, end 150 px apart and turned a quarter clockwise.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // The pointer index of the second finger is packed into the action bits. Its fingers start
        // at (cx, cy) and (cx+100, cy).
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 100, cy);
        // The second finger goes to (cx, cy+150). The gap grows from 100 to 150, a scale of 1.5.
        // The vector (100, 0) turns into (0, 150), +π/2 in y-down screen coordinates.
        touch(MotionEvent.ACTION_MOVE, cx, cy, cx, cy + 150);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx, cy + 150);
        touch(MotionEvent.ACTION_UP, cx, cy);
        // The midpoint moves from (cx+50, cy) to (cx, cy+75), so the centre shifts by (-50, +75).
        cx -= 50;
        cy += 75;
        assertPos(img, cx, cy, 1.5f, (float) Math.PI / 2);
        assertTrue(img.pSelectFlg);

        // The handle stands on the turned top-right corner; dragging it a quarter back and to
        // two thirds of the distance turns and scales the sticker about its own centre.
        MainEditView.Img handle = mCanvas.mImages.get(1);
        // The handle's position is taken as the centre of its bounds.
        float hx = (handle.minX + handle.maxX) / 2, hy = (handle.minY + handle.maxY) / 2;
        assertEquals(cx + img.width / 2 * 1.5f, hx, 1);
        assertEquals(cy + img.height / 2 * 1.5f, hy, 1);
        touch(MotionEvent.ACTION_DOWN, hx, hy);
        // The target is the handle's offset (dx, dy) from the centre, turned to (dy, -dx) and cut
        // to 2/3. A quarter turn back takes the angle from π/2 to 0, and 1.5 × 2/3 brings the
        // scale back to 1.
        touch(MotionEvent.ACTION_MOVE, cx + (hy - cy) * 2 / 3, cy - (hx - cx) * 2 / 3);
        touch(MotionEvent.ACTION_UP, cx + (hy - cy) * 2 / 3, cy - (hx - cx) * 2 / 3);
        // The centre has not moved, because the handle turns and scales about it.
        assertPos(img, cx, cy, 1, 0);

        // Locked (toolbar lock button): a drag selects it but does not move it.
        mDeco.findViewById(R.id.deco_center_lock).performClick();
        assertTrue(img.pLockFlg);
        // A locked sticker still gets selected by the touch, but its position stays the same.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 80, cy + 80);
        touch(MotionEvent.ACTION_UP, cx + 80, cy + 80);
        assertPos(img, cx, cy, 1, 0);
        assertTrue(img.pSelectFlg);
    }

    @Test
    public void toolbarFlipsLocksLayersAndDeletes() {
        // The second sticker is the one selected, so the toolbar buttons below act on it alone.
        open();
        tapSticker(R.id.deco_stk_tab_free01);
        tapSticker(R.id.deco_stk_tab_free02);
        MainEditView.Img first = mCanvas.mImages.get(0), second = mCanvas.mImages.get(1);

        mDeco.findViewById(R.id.deco_center_flip).performClick();
        assertTrue(second.flipFlg);
        assertFalse(first.flipFlg);
        String saved = mFragment.deco_export();
        // The record for basic02 is cut out of the export string. Its ;-separated field at index 4
        // holds the flip, which is "-1:1" once the sticker is flipped.
        assertEquals("-1:1", saved.substring(saved.indexOf("basic02;")).split(";")[4]);

        ImageView lock = (ImageView) mDeco.findViewById(R.id.deco_center_lock);
        lock.performClick();
        assertTrue(second.pLockFlg);
        // While the sticker is locked, the button shows the unlock picture. The two pictures are
        // compared pixel by pixel with sameAs.
        assertTrue(image(lock).sameAs(picture(R.drawable.deco_center_unlock)));
        lock.performClick();
        assertFalse(second.pLockFlg);
        assertTrue(image(lock).sameAs(picture(R.drawable.deco_center_lock)));

        // The selected sticker is on top: only "down" can be tapped.
        View up = mDeco.findViewById(R.id.deco_center_up), down = mDeco.findViewById(R.id.deco_center_down);
        // The toolbar state is checked after a drawn frame, and frame() draws it.
        frame();
        assertFalse(up.isClickable());
        down.performClick();
        // Moving the top sticker down swaps the two, and it stays selected.
        assertEquals(Arrays.asList(second, first), mCanvas.mImages.subList(0, 2));
        assertTrue(second.pSelectFlg);
        frame();
        assertFalse(down.isClickable());
        up.performClick();
        assertEquals(Arrays.asList(first, second), mCanvas.mImages.subList(0, 2));

        mDeco.findViewById(R.id.deco_center_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.deco_dialog_delete_title), shadowOf(dialog).getTitle());
        // Delete only asks first: the canvas keeps all three entries until the positive button is
        // pressed.
        assertEquals(3, mCanvas.mImages.size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the first sticker and the handle remain.
        assertEquals(2, mCanvas.mImages.size());
        assertEquals(first, mCanvas.mImages.get(0));
    }

    @Test
    public void backgroundTabsFillTheGridAndATappedCellBecomesTheBackground() throws Exception {
        open();
        tapSticker(R.id.deco_stk_tab_free01);
        tapSticker(R.id.deco_stk_tab_free02);
        // The box gives the value behind each cell of each tab, for the comparisons below.
        BackgroundBox box = BackgroundBox.getInstance(mDeco);
        View root = mDeco.findViewById(R.id.deco_root_framelayout);
        GridView grid = (GridView) mDeco.findViewById(R.id.deco_bg_color_gridview);

        // Colour tab (the default): a colour cell paints the canvas and closes the panel.
        mDeco.findViewById(R.id.deco_footer_background).performClick();
        idle();
        assertTrue(grid.isShown());
        assertEquals(5, grid.getNumColumns());
        // Cell 7's value is read from the box before the tap, so the colour painted and the one
        // saved can both be compared with it.
        String colour = box.getBackground("color", 7);
        tapCell(grid, 7);
        assertEquals(Color.parseColor(colour), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(View.GONE, mDeco.findViewById(R.id.deco_bg_layout).getVisibility());
        String saved = savedBackground();
        // The saved form swaps the leading "#" for "bg", e.g. "#RRGGBB" becomes "bgRRGGBB".
        assertEquals(colour.replace("#", "bg"), saved);

        // Pattern and others tabs fill the grid with their own pictures.
        mDeco.findViewById(R.id.deco_footer_background).performClick();
        mDeco.findViewById(R.id.deco_bg_tab_others_text).performClick();
        idle();
        // The count for the others tab is kept so the pattern tab can be shown to refill the grid
        // with a different number.
        int others = grid.getAdapter().getCount();
        mDeco.findViewById(R.id.deco_bg_tab_pattern_text).performClick();
        idle();
        assertEquals(3, grid.getNumColumns());
        assertTrue(others > 0 && grid.getAdapter().getCount() > 0);
        assertNotEquals(others, grid.getAdapter().getCount());
        tapCell(grid, 2);
        assertEquals(box.getBackground("pattern", 2), savedBackground());
        // A pattern cell paints a bitmap, not a colour.
        assertTrue(root.getBackground() instanceof BitmapDrawable);

        // Move the top sticker aside and select the other one for the picture.
        float cx = mCanvas.mImages.get(1).centerX, cy = mCanvas.mImages.get(1).centerY;
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 250, cy + 250);
        touch(MotionEvent.ACTION_UP, cx + 250, cy + 250);
        // A short tap away from the moved sticker selects the other one.
        touch(MotionEvent.ACTION_DOWN, cx - 100, cy - 100);
        touch(MotionEvent.ACTION_UP, cx - 100, cy - 100);
        Host.snapshot(mDeco, "editor-stickers-background");

        // The saved form "bgRRGGBB" is read back as the same colour.
        mFragment.maineditor_set_background(saved);
        assertEquals(Color.parseColor(colour), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(saved, savedBackground());
    }

    /** The background as the deco string (saved with the picture) writes it. */
    private String savedBackground() {
        // The background is the text after the last '|' of the export string.
        String deco = mFragment.deco_export();
        return deco.substring(deco.lastIndexOf('|') + 1);
    }

    // --- the user's hand and the display ---

    /** Home "item" button: the editor opens on the sticker index, no photo. */
    private void open() {
        // This is the same path the user takes, so the editor gets the intent from the home
        // screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_item).performClick();
        open(shadowOf(home).getNextStartedActivity());
    }

    private void open(Intent intent) {
        // The home's wait dialog stays on the home window, behind the editor.
        Dialog wait = ShadowDialog.getLatestDialog();
        if (wait != null) {
            wait.dismiss();
        }
        mDeco = Robolectric.buildActivity(DecoActivity.class, intent).setup().get();
        // Work posted during setup runs before the fragment and canvas are read.
        idle();
        mFragment = mDeco.getDecoFragment();
        mCanvas = mFragment.mMainEditView;
    }

    /** Opens the sticker panel if needed, the "basic" sheet from the index, and taps a sticker. */
    private void tapSticker(int thumbId) {
        // The panel closes after each sticker tap, so it is reopened when hidden.
        if (!mDeco.findViewById(R.id.deco_sticker_layout).isShown()) {
            mDeco.findViewById(R.id.deco_footer_sticker).performClick();
        }
        // When the panel shows the index, the basic sheet is opened first; its thumbs carry the
        // ids that are tapped.
        if (mDeco.findViewById(R.id.deco_sticker_index_view).isShown()) {
            mDeco.findViewById(R.id.deco_sticker_index).findViewWithTag("basic").performClick();
        }
        mDeco.findViewById(thumbId).performClick();
        frame();
    }

    private void tapCell(GridView grid, int position) {
        // Child index is taken as position, which holds only while the grid shows its first cells.
        assertNotNull(grid.getChildAt(position));
        // The click goes through the grid's item listener, as a tap on the cell would.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Sends one touch (one or two fingers: x, y pairs) to the canvas, then draws it. */
    private void touch(int action, float... xy) {
        // Each x, y pair makes one pointer; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids are 0..n-1, so each pointer's id equals its index in the event.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are 0, with no meta state, unit precision, device 0 and no
        // flags.
        MotionEvent ev = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The canvas must consume every event, or the gesture would stop there.
        assertTrue(mCanvas.dispatchTouchEvent(ev));
        // The event is handed back to the MotionEvent pool after dispatch.
        ev.recycle();
        frame();
    }

    /** What the display does after an invalidate: draw the canvas (it places the handle). */
    private void frame() {
        // Posted work runs before the draw, so the draw sees the state that the last tap or touch
        // left.
        idle();
        Host.frame(mCanvas);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only scaleX is checked, since the gestures here scale evenly.
     */
    private static void assertPos(MainEditView.Img img, float cx, float cy, float scale, float angle) {
        assertEquals(cx, img.centerX, 1);
        assertEquals(cy, img.centerY, 1);
        assertEquals(scale, img.scaleX, EPS);
        assertEquals(angle, img.angle, EPS);
    }

    /**
     * Tiles are found depth-first. A visible, clickable PressableImageView adds its tag and is not
     * searched further, and only the view's own visibility is checked, not its parents'.
     */
    private static void collectTiles(View v, List<String> out) {
        if (v instanceof PressableImageView && v.getVisibility() == View.VISIBLE && v.isClickable()) {
            out.add(String.valueOf(v.getTag()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTiles(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The cast fails with ClassCastException unless the view holds a BitmapDrawable.
     */
    private Bitmap image(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * The resource is loaded as a bitmap so it can be compared with sameAs.
     */
    private Bitmap picture(int id) {
        return BitmapUtil.convertToBitmapFromResourceUsingBitmapWidth(id, mDeco.getResources());
    }

    private String text(int id) {
        return mDeco.getString(id);
    }
}
