/*
 * Tests PhotoJodeEraserActivity's erase, restore, auto, lasso, zoom and background tools by
 * driving its views and reading pixels back from the EraserView's final bitmap. openEraser puts
 * picture() in AdConfig.eraseSourceBitmap before the screen is built, then finds the EraserView
 * with open(). The static helpers are shared with PhotoCutoutTest: picture() is the photo, at()
 * turns picture coordinates into bitmap coordinates, and touch() sends single-pointer events. A
 * stroke is a down and an up at one point, followed by a short idle so the work the screen posts
 * can run.
 */
package com.galririo.photo.jodne.wala.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galririo.photo.jodne.wala.app.Utils.BitmapUtils;
import com.galririo.photo.jodne.wala.app.Utils.EraserView;
import com.galririo.photo.jodne.wala.app.config.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The eraser, started as the editor starts it (AdConfig.eraseSourceBitmap, no extras), its tools used through
 * its buttons, seek bars and touches. Points are given in the picture and read in the screen's padded, fitted copy.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJodeEraserActivityTest {

    /**
     * The background colour; the auto tool is started on it.
     */
    static final int GREEN = Color.rgb(0, 200, 0);
    /**
     * Differs from GREEN by 50 in the green channel only. The default auto threshold keeps this
     * band and a threshold of 60 removes it.
     */
    static final int BAND = Color.rgb(0, 150, 0);

    private PhotoJodeEraserActivity screen;
    private EraserView eraser;

    /** 240x320 green, a darker band above y 60, a red figure from (70,110) to (170,290). */
    static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(GREEN);
        Paint paint = new Paint();
        paint.setColor(BAND);
        canvas.drawRect(0, 0, 240, 60, paint);
        paint.setColor(Color.RED);
        // The checks read points such as (120, 150), (120, 200) and (120, 230), which all lie
        // inside this figure.
        canvas.drawRect(70, 110, 170, 290, paint);
        return picture;
    }

    /** Waits until the screen has built its editor: the preview and the eraser view in its drawing layout. */
    static EraserView open(PhotoJodeEraserActivity screen) {
        ViewGroup layout = screen.findViewById(R.id.main_rel);
        // Polls up to 10 s for the two children: the preview at index 0 and the EraserView at
        // index 1.
        assertTrue(TestSupport.waitFor(() -> layout.getChildCount() == 2, 10000));
        // Lets work posted after the views are added finish before any stroke.
        TestSupport.idle(100);
        return (EraserView) layout.getChildAt(1);
    }

    /** A picture point in the eraser's bitmap: fitted, moved in by the 42dp padding, fitted again. */
    static float[] at(EraserView eraser, float x, float y) {
        // Worked example: with w 240, h 320 and a pad of 42 px, x 120 becomes 42 + 120 = 162 of a
        // padded width of 324, then 162 × shown width / 324.
        int pad = BitmapUtils.dpToPx(eraser.getContext(), 42);
        int w = PhotoJodeEraserActivity.imageWidth, h = PhotoJodeEraserActivity.imageHeight;
        Bitmap shown = eraser.getFinalBitmap();
        return new float[]{(pad + x * w / 240f) * shown.getWidth() / (w + 2 * pad),
                (pad + y * h / 320f) * shown.getHeight() / (h + 2 * pad)};
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch because nothing keeps it.
        event.recycle();
    }

    @Before
    public void openEraser() {
        // The screen reads its source from this static, not from intent extras, so it must be set
        // before the screen is built.
        AdConfig.eraseSourceBitmap = picture();
        screen = Robolectric.buildActivity(PhotoJodeEraserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoJodeEraserActivity.class)).setup().get();
        eraser = open(screen);
    }

    @Test
    public void eraseUndoRedoRestoreWithOffsetRadiusAndBrushShape() {
        // Radius 10 from its bar; the finger is the default offset of 75 below the brush.
        ((SeekBar) screen.findViewById(R.id.radius_seekbar)).setProgress(8);
        click(R.id.erase_btn);
        float[] p = at(eraser, 120, 150);
        // Touching 75 px below p erases at p.
        stroke(p[0], p[1] + 75);
        assertEquals(0, bitmapPixel(p[0], p[1]));
        // The finger's own point stays red; only the brush point is erased.
        assertEquals(Color.RED, bitmapPixel(p[0], p[1] + 75));
        // 14 px to the right lies beyond radius 10. The point (9, 9) away is about 12.7 px off, so
        // the round brush misses it.
        assertEquals(Color.RED, bitmapPixel(p[0] + 14, p[1]));
        assertEquals(Color.RED, bitmapPixel(p[0] + 9, p[1] + 9));
        assertEquals("1", text(R.id.txt_undo));

        click(R.id.btn_undo);
        // The undo does not show at once, so the check polls for up to 3 s.
        assertTrue(TestSupport.waitFor(() -> bitmapPixel(p[0], p[1]) == Color.RED, 3000));
        assertEquals("0", text(R.id.txt_undo));
        assertEquals("1", text(R.id.txt_redo));
        click(R.id.btn_redo);
        assertTrue(TestSupport.waitFor(() -> bitmapPixel(p[0], p[1]) == 0, 3000));

        // The square brush reaches the corners the round one leaves.
        click(R.id.btn_brush);
        float[] q = at(eraser, 120, 230);
        stroke(q[0], q[1] + 75);
        // (9, 9) lies within a square of half-side 10, so this time it is erased.
        assertEquals(0, bitmapPixel(q[0] + 9, q[1] + 9));

        click(R.id.restore_btn);
        // The original shows under the picture while restoring.
        assertEquals(View.VISIBLE, ((ViewGroup) eraser.getParent()).getChildAt(0).getVisibility());
        stroke(p[0], p[1] + 75);
        stroke(q[0], q[1] + 75);
        assertEquals(Color.RED, bitmapPixel(p[0], p[1]));
        assertEquals(Color.RED, bitmapPixel(q[0] + 9, q[1] + 9));
        // The count goes: erase 1, undo then redo back to 1, square erase 2, and the two restore
        // strokes 3 and 4.
        assertEquals("4", text(R.id.txt_undo));
    }

    @Test
    public void autoWithItsThresholdBarThenLassoOutside() {
        click(R.id.auto_btn);
        float[] start = at(eraser, 20, 200);
        // The region connected to green (20, 200) is removed; the band and the figure differ
        // enough from it to stay.
        stroke(start[0], start[1] + 75);
        assertTrue(TestSupport.waitFor(() -> !eraser.progressDialog.isShowing(), 5000));
        assertEquals(0, pixel(220, 100));
        assertEquals(BAND, pixel(120, 30));
        assertEquals(Color.RED, pixel(120, 200));

        // The threshold is the bar plus 10, applied when the finger lifts: 60 takes the band too.
        SeekBar threshold = screen.findViewById(R.id.threshold_seekbar);
        threshold.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // apply the new threshold.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertTrue(TestSupport.waitFor(() -> pixel(120, 30) == 0, 5000));
        assertEquals(Color.RED, pixel(120, 200));

        // The lasso, with no offset from its own bar, round the figure's upper part; outside cuts the rest.
        click(R.id.lasso_btn);
        ((SeekBar) screen.findViewById(R.id.offset_seekbar2)).setProgress(150);
        // The loop traces a rectangle from (60, 100) to (180, 180), enclosing the figure's top
        // down to y 180.
        float[] a = at(eraser, 60, 100);
        float[] b = at(eraser, 180, 180);
        touch(eraser, MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(eraser, MotionEvent.ACTION_MOVE, b[0], a[1]);
        touch(eraser, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(eraser, MotionEvent.ACTION_MOVE, a[0], b[1]);
        touch(eraser, MotionEvent.ACTION_UP, a[0], b[1]);
        TestSupport.idle(100);
        // Finishing the lasso hides the offset bar's layout.
        assertEquals(View.GONE, screen.findViewById(R.id.offset_seekbar_lay).getVisibility());
        assertEquals(Color.RED, pixel(120, 250));
        click(R.id.outside_cut_lay);
        // Outside cut erases what lies outside the loop: (120, 250) goes and (120, 140) inside
        // stays.
        assertEquals(0, pixel(120, 250));
        assertEquals(Color.RED, pixel(120, 140));
    }

    @Test
    public void zoomMovesAndScalesTheLayoutAndTheBrushFollowsTheScale() {
        click(R.id.zoom_btn);
        View layout = screen.findViewById(R.id.main_rel);
        // In zoom mode touches move the layout: a drag of (30, 20) becomes its translation.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 130, 120);
        touch(layout, MotionEvent.ACTION_UP, 130, 120);
        assertEquals(30f, layout.getTranslationX(), 0.01f);
        assertEquals(20f, layout.getTranslationY(), 0.01f);
        // Moving the layout leaves the bitmap untouched.
        assertEquals(Color.RED, pixel(120, 150));

        // Two fingers 50 apart move to 100 apart.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[1].x = 50;
        fingers(layout, MotionEvent.ACTION_DOWN, 1, ids, at);
        // The pointer index goes in bits 8 and up of the action (ACTION_POINTER_INDEX_SHIFT), here
        // index 1.
        fingers(layout, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, at);
        // Pointer 0 stays at (0, 0), so the gap between the fingers goes from 50 to 100, a ratio
        // of 2.
        at[1].x = 100;
        fingers(layout, MotionEvent.ACTION_MOVE, 2, ids, at);
        fingers(layout, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, ids, at);
        fingers(layout, MotionEvent.ACTION_UP, 1, ids, at);
        assertEquals(2f, layout.getScaleX(), 0.01f);
        assertEquals(2f, layout.getScaleY(), 0.01f);

        // At scale 2 the radius of 20 and the offset of 75 are halved on the picture.
        click(R.id.erase_btn);
        float[] p = at(eraser, 120, 150);
        // 37.5 is the offset of 75 halved by the scale of 2.
        stroke(p[0], p[1] + 37.5f);
        assertEquals(0, bitmapPixel(p[0], p[1]));
        // 14 px lies beyond the halved radius of 10.
        assertEquals(Color.RED, bitmapPixel(p[0] + 14, p[1]));
    }

    @Test
    public void backgroundButtonCyclesTheSixCheckers() {
        ImageView backdrop = screen.findViewById(R.id.tbg_img);
        // Seven readings: the start and then one after each of six clicks.
        Bitmap[] shown = new Bitmap[7];
        for (int i = 0; i < 7; i++) {
            if (i > 0) click(R.id.btn_bg);
            shown[i] = ((BitmapDrawable) backdrop.getDrawable()).getBitmap();
            // The magnifier's circle shows the same pattern.
            int c = PhotoJodeEraserActivity.background.getWidth() / 2;
            assertEquals(shown[i].getPixel(c, c), PhotoJodeEraserActivity.background.getPixel(c, c));
            // Each reading differs from up to five before it, so any six in a row are distinct.
            // With shown[6] equal to shown[0], the cycle is six long.
            for (int j = Math.max(0, i - 5); j < i; j++)
                assertFalse("click " + i + " shows the checker of " + j, shown[i].sameAs(shown[j]));
        }
        assertTrue(shown[6].sameAs(shown[0]));
    }

    private static void fingers(View view, int action, int count, MotionEvent.PointerProperties[] ids,
                                MotionEvent.PointerCoords[] at) {
        // count picks how many of the arrays' pointers the event carries; with a count of 1,
        // pointer 1 is left out.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Takes picture coordinates and reads the matching pixel through at().
     */
    private int pixel(float x, float y) {
        float[] p = at(eraser, x, y);
        return bitmapPixel(p[0], p[1]);
    }

    private int bitmapPixel(float x, float y) {
        return eraser.getFinalBitmap().getPixel((int) x, (int) y);
    }

    private void stroke(float x, float y) {
        touch(eraser, MotionEvent.ACTION_DOWN, x, y);
        touch(eraser, MotionEvent.ACTION_UP, x, y);
        // Idles 50 ms so the work the screen posts after the touch can run.
        TestSupport.idle(50);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        TestSupport.idle(50);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
