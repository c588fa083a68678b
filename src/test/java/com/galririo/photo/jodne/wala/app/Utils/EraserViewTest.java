/*
 * Robolectric tests that drive EraserView with synthetic touches on a 100x100 picture and read the
 * outcome from getFinalBitmap and from the undo and redo counts its listener reports. setUp builds
 * the picture, attaches the view to an activity and records the counts in steps. Each test first
 * picks a tool with setMODE: 1 for the tap strokes, 2 for the auto tool, 3 for the lasso. The auto
 * tool works off the main thread, so those tests wait until its progress dialog closes.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.galririo.photo.jodne.wala.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * EraserView's rules: the undo and redo stacks, the auto tool's colour threshold and its repeat, the lasso's inside
 * and outside cut. The picture is 100x100 green with a red ring (20..40) round a green hole, and, right of x 60, two
 * bands of other greens.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {

    /**
     * GREEN_30 is 30 below GREEN in the green channel (200 - 170) and GREEN_40 is 40 below (200 -
     * 160), so thresholds of 29, 30 and 40 fall on either side of each band.
     */
    private static final int GREEN = Color.rgb(0, 200, 0);
    private static final int GREEN_30 = Color.rgb(0, 170, 0);
    private static final int GREEN_40 = Color.rgb(0, 160, 0);

    private EraserView view;
    /**
     * Index 0 holds the last undo count and index 1 the last redo count; both stay 0 until the
     * listener first fires.
     */
    private final int[] steps = new int[2];

    @Before
    public void setUp() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The red square covers 20..39 and the green square drawn over it covers 25..34, which
        // leaves a red ring 5 pixels wide.
        canvas.drawRect(20, 20, 40, 40, paint);
        paint.setColor(GREEN);
        canvas.drawRect(25, 25, 35, 35, paint);
        paint.setColor(GREEN_30);
        // Two full-height bands: GREEN_30 over x 60..79 and GREEN_40 over x 80..99.
        canvas.drawRect(60, 0, 80, 100, paint);
        paint.setColor(GREEN_40);
        canvas.drawRect(80, 0, 100, 100, paint);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new EraserView(activity);
        view.setImageBitmap(picture);
        view.setInteractive(true);
        view.setRadius(4);
        view.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enabled, int count) {
                steps[0] = count;
            }

            @Override
            public void onRedoStateChanged(boolean enabled, int count) {
                steps[1] = count;
            }
        });
        // Attached, so the auto tool's result posted back to the view runs.
        activity.setContentView(view);
    }

    @Test
    public void undoAndRedoWalkTheStacksAndANewStrokeDropsTheRedos() {
        view.setMODE(1);
        stroke(10, 10);
        stroke(10, 50);
        assertSteps(2, 0);

        // A pixel value of 0 is fully transparent, which is how an erased pixel reads.
        view.undo();
        assertSteps(1, 1);
        assertEquals(GREEN, pixel(10, 50));
        assertEquals(0, pixel(10, 10));
        view.undo();
        // The third undo finds the stack empty and changes nothing, so the counts stay at 0 and 2.
        view.undo();
        assertSteps(0, 2);
        assertEquals(GREEN, pixel(10, 10));

        // Redo brings back the most recently undone step, which is the (10, 10) stroke, while (10,
        // 50) stays undone.
        view.redo();
        assertSteps(1, 1);
        assertEquals(0, pixel(10, 10));
        assertEquals(GREEN, pixel(10, 50));

        // A new stroke clears the redo stack, so the following redo has nothing to apply and (10,
        // 50) stays green.
        stroke(50, 90);
        assertSteps(2, 0);
        view.redo();
        assertEquals(GREEN, pixel(10, 50));
        assertSteps(2, 0);
    }

    @Test
    public void autoErasesJoinedPixelsWithinTheThresholdAndRepeatsFromTheSameStart() {
        view.setMODE(2);
        // Threshold 30 takes in GREEN_30, which differs by exactly 30, but not GREEN_40, which
        // differs by 40.
        view.setThreshold(30);
        stroke(5, 5);
        waitForAuto();
        assertEquals(0, pixel(50, 50));
        assertEquals(0, pixel(70, 50));
        assertEquals(GREEN_40, pixel(90, 50));
        assertEquals(Color.RED, pixel(22, 22));
        // Same colour, but walled in by the red ring.
        assertEquals(GREEN, pixel(30, 30));
        assertSteps(1, 0);

        // The repeat starts again from the picture before the step: a lower threshold gives pixels back.
        view.setThreshold(40);
        view.applyThreshold();
        waitForAuto();
        assertEquals(0, pixel(90, 50));
        // 29 is below GREEN_30's difference of 30, so that band comes back; the repeat replaces
        // the step rather than adding one, so the undo count stays at 1.
        view.setThreshold(29);
        view.applyThreshold();
        waitForAuto();
        assertEquals(GREEN_30, pixel(70, 50));
        assertEquals(GREEN_40, pixel(90, 50));
        assertSteps(1, 0);

        // Another action ends the step: the threshold no longer repeats it.
        view.setMODE(1);
        // The stroke erases (22, 22) on the red ring; after it, applyThreshold leaves the GREEN_40
        // band in place.
        stroke(22, 22);
        view.setThreshold(40);
        view.applyThreshold();
        assertEquals(GREEN_40, pixel(90, 50));

        // A start on a transparent pixel erases nothing more.
        view.setMODE(2);
        // (22, 22) is transparent since the last stroke, and the GREEN_30 band, kept at threshold
        // 29, stays.
        stroke(22, 22);
        waitForAuto();
        assertEquals(GREEN_30, pixel(70, 50));
    }

    @Test
    public void lassoWaitsForTheSideThenCutsInsideOrOutside() {
        view.setMODE(3);
        // Once the lasso closes, nothing is cut and no step is recorded until a side is chosen.
        lasso();
        assertEquals(GREEN, pixel(50, 50));
        assertSteps(0, 0);

        // The inside cut clears the 45..55 square, which holds (50, 50), and leaves (10, 10)
        // outside it.
        view.setInsideCut(true);
        assertEquals(0, pixel(50, 50));
        assertEquals(GREEN, pixel(10, 10));
        assertSteps(1, 0);
        // No lasso waits now: choosing a side again cuts nothing.
        view.setInsideCut(false);
        assertEquals(GREEN, pixel(10, 10));
        assertSteps(1, 0);

        view.undo();
        lasso();
        // After the undo, a new lasso cut on the outside keeps the square and clears everything
        // around it, corners included.
        view.setInsideCut(false);
        assertEquals(GREEN, pixel(50, 50));
        assertEquals(0, pixel(10, 10));
        assertEquals(0, pixel(90, 90));
    }

    /**
     * Traces a closed square with corners (45, 45) and (55, 55); the UP lands on the last corner.
     */
    private void lasso() {
        touch(MotionEvent.ACTION_DOWN, 45, 45);
        touch(MotionEvent.ACTION_MOVE, 55, 45);
        touch(MotionEvent.ACTION_MOVE, 55, 55);
        touch(MotionEvent.ACTION_MOVE, 45, 55);
        touch(MotionEvent.ACTION_UP, 45, 55);
    }

    /**
     * A single tap with no MOVE between DOWN and UP.
     */
    private void stroke(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both 0 and the meta state is 0; recycle returns the event
        // to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void waitForAuto() {
        // waitFor idles the main looper, so the auto tool's posted result runs; the test fails if
        // the dialog is still showing after 5 seconds.
        assertTrue(TestSupport.waitFor(() -> !view.progressDialog.isShowing(), 5000));
    }

    private int pixel(int x, int y) {
        return view.getFinalBitmap().getPixel(x, y);
    }

    private void assertSteps(int undo, int redo) {
        assertEquals("undo steps", undo, steps[0]);
        assertEquals("redo steps", redo, steps[1]);
    }
}
