/*
 * Keeps an ordered list of stickers, paints them after the layout's children, and lets the user
 * select, drag, scale, rotate, flip and delete them by touch. dispatchTouchEvent screens each
 * gesture at its down event with findIcon and findSticker, so onTouchEvent only gets gestures that
 * start on a sticker or on an icon of the current one. onTouchEvent keeps the gesture in shared
 * fields (pressedIcon, moved, the down and last positions), and on release finishTouch turns it
 * into a sticker change and a listener call. editAction and backgroundAction are cleared at each
 * down and set just before onStickerTap, so a listener reads them back to tell the two taps apart.
 */
package com.galririo.photo.jodne.wala.app.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.galririo.photo.jodne.wala.app.sticker.ImageSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text stickers and draws them over its children. The current sticker shows a frame and
 * four icons: delete (top-left), flip (top-right), background (bottom-left) and zoom/rotate
 * (bottom-right). A tap on a sticker is its edit action, a tap on the background icon its
 * background action; both are reported through onStickerTap. While locked it shows no frame and
 * takes no touches. Touches that hit no sticker fall through to the views below.
 */
public class StickerView extends FrameLayout {

    /**
     * Each callback runs after the change it reports is applied, so the moved matrix, the toggled
     * flip or the removal is already in place when the listener sees the sticker.
     */
    public interface StickerOperationListener {
        void onStickerTap(Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    /**
     * These indices follow the corner order of Sticker.getCorners, where icon i sits at c[2i],
     * c[2i+1], so findIcon can return the loop index as the icon.
     */
    private static final int ICON_DELETE = 0;
    private static final int ICON_FLIP = 1;
    private static final int ICON_BACKGROUND = 2;
    private static final int ICON_ZOOM = 3;

    /**
     * List order is drawing order: the last sticker is drawn on top, and findSticker searches from
     * the end to match.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * The sticker that shows the frame and icons and that drags and zooms act on; null when none
     * is selected, and then findIcon finds nothing.
     */
    private Sticker currentSticker;
    private boolean locked = false;
    private boolean editAction = false;
    private boolean backgroundAction = false;
    private StickerOperationListener onStickerOperationListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Icon radius in pixels, 12 dp; findIcon accepts touches up to 1.5 times this from a corner.
     */
    private final float iconRadius;
    /**
     * A gesture only becomes a move once the finger is farther than this from its down point, so
     * small jitter still counts as a tap.
     */
    private final int touchSlop;

    /**
     * Icon pressed at the current down, or -1 for a press on a sticker body; it holds for the
     * whole gesture and is reset on up or cancel.
     */
    private int pressedIcon = -1;
    private boolean moved = false;
    private float downX, downY, lastX, lastY;
    /**
     * Sticker and event time of the previous single tap, compared by finishTouch to detect a
     * double tap.
     */
    private Sticker lastTapSticker;
    private long lastTapTime = 0;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
        iconPaint.setStrokeWidth(2 * density);
    }

    public void setOnStickerOperationListener(StickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
    }

    /**
     * Adds the sticker in the middle of the view, shrunk to the view's width if it is wider.
     */
    public void addSticker(Sticker sticker) {
        sticker.stickerView = this;
        float scale = 1f;
        // Worked: a 1600 px wide sticker in a 1080 px wide view gets scale 0.675, so it ends up
        // 1080 wide with its left edge at 0; while the view has no width yet the scale stays 1.
        if (getWidth() > 0 && sticker.getWidth() > getWidth())
            scale = (float) getWidth() / sticker.getWidth();
        sticker.matrix.setScale(scale, scale);
        // Scale is set first and the translation added after it in view coordinates, so the offset
        // centres the scaled size: a 400x200 sticker at scale 1 in a 1000x800 view lands at (300,
        // 300).
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        invalidate();
    }

    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * True when the last tap reported by onStickerTap was on the sticker itself.
     */
    public boolean isEditAction() {
        return editAction;
    }

    /**
     * True when the last tap reported by onStickerTap was on the background icon.
     */
    public boolean isBackgroundAction() {
        return backgroundAction;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers and the selection frame appear over the layout's
        // own views.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers)
            sticker.draw(canvas);

        // Frame edges run top-left, top-right, bottom-right, bottom-left through the mapped
        // corners, so the outline follows a rotated sticker; each icon is centred on its corner.
        if (!locked && currentSticker != null) {
            float[] c = currentSticker.getCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], framePaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], framePaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], framePaint);
            ImageSticker.drawButton(canvas, iconPaint, c[0], c[1], iconRadius, ImageSticker.GLYPH_CROSS);
            ImageSticker.drawButton(canvas, iconPaint, c[2], c[3], iconRadius, ImageSticker.GLYPH_FLIP);
            ImageSticker.drawButton(canvas, iconPaint, c[4], c[5], iconRadius, ImageSticker.GLYPH_DOT);
            ImageSticker.drawButton(canvas, iconPaint, c[6], c[7], iconRadius, ImageSticker.GLYPH_ZOOM);
        }
    }

    /**
     * A touch that starts on no sticker and no icon (or on a locked view) is not this view's: it
     * goes on to the views below without reaching this view's touch listener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Deciding at the down is enough: once this view returns false for the down, the rest of
        // that gesture is not sent to it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (locked || (findIcon(event.getX(), event.getY()) < 0 && findSticker(event.getX(), event.getY()) == null)))
            return false;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also covers moves and ups of a gesture that was already running when the view got
        // locked.
        if (locked)
            return false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both flags are cleared at every down, so a later drag or icon press does not
                // leave an old tap result for the listener to read.
                editAction = false;
                backgroundAction = false;
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                pressedIcon = findIcon(x, y);
                // An icon hit wins over a sticker hit, so the current sticker's icons work even
                // where they overlap another sticker, and the selection does not change.
                if (pressedIcon < 0) {
                    Sticker touched = findSticker(x, y);
                    // Returning false at the down gives up the rest of this gesture.
                    if (touched == null)
                        return false;
                    currentSticker = touched;
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null)
                    return true;
                // Worked: with a slop of 24 px a finger that drifts 10 px stays a tap; once it is
                // 25 px from the down point moved turns true and stays true until the next down.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop)
                    moved = true;
                if (moved) {
                    if (pressedIcon == ICON_ZOOM) {
                        float[] c = currentSticker.getCentre();
                        // Zoom works around the sticker's centre: the scale is the ratio of the
                        // finger's new to old distance from it, and the turn is the change in its
                        // angle. Worked: centre (100,100), last (150,100), now (100,200) gives
                        // distance 50 to 100, scale 2, and angle 0° to 90°, a 90° turn; before > 0
                        // keeps the division defined.
                        float before = (float) Math.hypot(lastX - c[0], lastY - c[1]);
                        if (before > 0) {
                            float scale = (float) Math.hypot(x - c[0], y - c[1]) / before;
                            float degrees = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
                            // Both use the centre as pivot so it stays fixed, and post keeps every
                            // earlier move and turn.
                            currentSticker.matrix.postScale(scale, scale, c[0], c[1]);
                            currentSticker.matrix.postRotate(degrees, c[0], c[1]);
                        }
                    } else if (pressedIcon < 0) {
                        // Only the step since the previous event is added, so the sticker follows
                        // the finger without jumping to the down point.
                        currentSticker.matrix.postTranslate(x - lastX, y - lastY);
                    }
                    invalidate();
                }
                // Updated on every move, even inside the slop, so the distance covered before
                // moved turns true is never applied to the sticker.
                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_UP:
                // With no current sticker there is nothing to finish; pressedIcon is reset either
                // way so the next gesture starts clean.
                if (currentSticker != null)
                    finishTouch(event);
                pressedIcon = -1;
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports nothing: no tap, drag, zoom or icon action runs.
                pressedIcon = -1;
                return true;
        }
        return true;
    }

    private void finishTouch(MotionEvent event) {
        // Read into locals once, because the delete branch clears currentSticker before calling
        // the listener, which still needs the removed sticker.
        Sticker sticker = currentSticker;
        StickerOperationListener listener = onStickerOperationListener;

        // A zoom press that never passed the slop is neither a zoom nor a tap and reports nothing.
        if (pressedIcon == ICON_ZOOM) {
            if (moved && listener != null)
                listener.onStickerZoomFinished(sticker);
        } else if (pressedIcon < 0) {
            if (moved) {
                if (listener != null)
                    listener.onStickerDragFinished(sticker);
            } else {
                // A tap on the sticker: its edit action, and a double tap when it follows another
                // tap on the same sticker within the double-tap timeout.
                boolean doubleTap = sticker == lastTapSticker && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
                // Clearing the sticker after a double tap stops a third quick tap from counting as
                // another double tap. Worked: taps at 1000 ms and 1200 ms with a 300 ms timeout
                // make the second a double tap; a third at 1350 ms is a single tap again.
                lastTapSticker = doubleTap ? null : sticker;
                lastTapTime = event.getEventTime();
                // Set before the callback, since the listener tells the edit action from the
                // background action by reading these flags.
                editAction = true;
                if (listener != null) {
                    listener.onStickerTap(sticker);
                    // The double tap comes after the ordinary tap, so a listener also receives
                    // onStickerTap for both taps.
                    if (doubleTap)
                        listener.onStickerDoubleTapped(sticker);
                }
            }
        } else if (!moved && findIcon(event.getX(), event.getY()) == pressedIcon) {
            if (pressedIcon == ICON_DELETE) {
                stickers.remove(sticker);
                // Clearing the selection stops the frame and icons from being drawn for the
                // removed sticker.
                currentSticker = null;
                invalidate();
                if (listener != null)
                    listener.onStickerDeleted(sticker);
            } else if (pressedIcon == ICON_FLIP) {
                // The flip mirrors the content inside its box and leaves the matrix alone, so the
                // corners and icons stay where they are.
                sticker.flipped = !sticker.flipped;
                invalidate();
                if (listener != null)
                    listener.onStickerFlipped(sticker);
            } else if (pressedIcon == ICON_BACKGROUND) {
                // Reported through the same onStickerTap as the edit action; only this flag tells
                // them apart.
                backgroundAction = true;
                if (listener != null)
                    listener.onStickerTap(sticker);
            }
        }
    }

    /**
     * The current sticker's icon under (x, y), or -1.
     */
    private int findIcon(float x, float y) {
        if (currentSticker == null)
            return -1;
        float[] c = currentSticker.getCorners();
        // Corners are tried from 0 to 3, so where icons overlap on a small sticker the lower index
        // wins, delete first.
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= iconRadius * 1.5f)
                return i;
        }
        return -1;
    }

    /**
     * The topmost sticker under (x, y), or null.
     */
    private Sticker findSticker(float x, float y) {
        // Searched from the end so the topmost sticker wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y))
                return stickers.get(i);
        }
        return null;
    }
}
