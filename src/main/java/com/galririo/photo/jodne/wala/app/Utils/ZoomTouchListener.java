/*
 * Keeps the state of one gesture at a time in its fields: the last raw finger position for
 * dragging, and the last finger spacing for pinching. One finger adds the raw movement to the
 * view's translation. Two fingers multiply the scale by the ratio of the new spacing to the old
 * one. Lifting one finger of a pinch resets both pieces of state, so neither kind of movement
 * jumps.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Zooms the view it listens on with two fingers and moves it with one, through the view's scale
 * and translation. The zoom listener hears when a gesture starts and ends.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    public interface ZoomListener {
        void onZoomStart(View view);

        void onZoomEnd(View view);
    }

    /**
     * Zoom is clamped between 1 and 10, so the view never gets smaller than its laid-out size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 10f;

    private ZoomListener zoomListener;
    /**
     * Raw screen positions, because moving the view shifts its own coordinates under the finger.
     */
    private float lastRawX, lastRawY;
    private float lastSpacing = 0;
    private boolean restartMove = false;

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                restartMove = false;
                if (zoomListener != null) {
                    zoomListener.onZoomStart(view);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the spacing as soon as the second finger lands, so the first two-finger
                // move has something to compare against.
                lastSpacing = spacing(view, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // The spacing is taken on screen, so the new scale does not feed back.
                    float spacing = spacing(view, event);
                    // The spacing is 0 right after a finger lifts, which skips a division by zero.
                    // Example: at scale 2, the spacing going from 200 to 300 gives a scale of 3.
                    if (lastSpacing > 0) {
                        float scale = view.getScaleX() * spacing / lastSpacing;
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    lastSpacing = spacing;
                } else {
                    // The first one-finger move after a pinch only records where the finger is,
                    // because the stored position is older than the pinch.
                    if (!restartMove) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                    }
                    restartMove = false;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view moves it from its next position on.
                lastSpacing = 0;
                restartMove = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zoomListener != null) {
                    zoomListener.onZoomEnd(view);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the listener gets the whole gesture stream.
        return true;
    }

    private float spacing(View view, MotionEvent event) {
        // getX and getY are in the view's own, unscaled coordinates; multiplying by the scale
        // gives the distance as it looks on screen.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
