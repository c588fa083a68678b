/*
 * Keeps the bitmap's whole placement in one Matrix from bitmap to view coordinates. Drawing, hit
 * tests, the frame corners and the button positions are all worked out from it, so moving, scaling
 * and rotating only post changes onto it. place centres the bitmap once the view has a size, and
 * onTouchEvent turns touches into matrix changes, button presses or listener calls. Flipping is a
 * flag applied only while drawing; a mirror about the centre covers the same rectangle, so hit
 * tests and button positions do not need to know about it.
 */
package com.galririo.photo.jodne.wala.app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A view laid over the whole canvas that draws one bitmap where the user puts it. Dragging the
 * bitmap moves it, the bottom-right button scales and rotates it. While in edit it shows a frame
 * and its buttons: delete (top-left), flip (top-right), bring to front (bottom-left), zoom
 * (bottom-right) and action (top middle). Touches outside the bitmap and its buttons fall through
 * to the views below.
 */
public class ImageSticker extends View {

    public interface OperationListener {
        void onDelete();

        void onSelect(ImageSticker sticker);

        void onBringToFront(ImageSticker sticker);

        void onAction(ImageSticker sticker);

        void onEdit(ImageSticker sticker);

        void onDoubleTap(ImageSticker sticker);
    }

    // Button glyphs, also used by the text sticker view for its icons.
    public static final int GLYPH_CROSS = 0;
    public static final int GLYPH_FLIP = 1;
    public static final int GLYPH_SQUARE = 2;
    public static final int GLYPH_ZOOM = 3;
    public static final int GLYPH_DOT = 4;

    private static final int BUTTON_DELETE = 0;
    private static final int BUTTON_FLIP = 1;
    private static final int BUTTON_FRONT = 2;
    private static final int BUTTON_ZOOM = 3;
    private static final int BUTTON_ACTION = 4;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp; a button's touch area reaches 1.5 times this, 18 dp from its centre.
     */
    private final float buttonRadius;
    /**
     * Set once by place, so later size changes do not re-centre a bitmap the user has moved.
     */
    private boolean placed = false;
    private boolean flipped = false;
    /**
     * The frame and buttons are drawn, and buttons can be hit, only while this is true.
     */
    private boolean inEdit = false;
    private boolean special = false;
    /**
     * Stops onEdit on a double tap; onDoubleTap is still reported.
     */
    private boolean ignoreDoubleClick = false;
    private boolean thumbnailVisible = true;
    private int stickerId;
    private OperationListener operationListener;

    /**
     * -1 means the touch went down on the bitmap itself, or that no touch is in progress.
     */
    private int pressedButton = -1;
    private float lastX, lastY;
    /**
     * Set back to 0 after a double tap, so a third quick tap starts a new pair instead of making a
     * second double tap.
     */
    private long lastDownTime = 0;

    public ImageSticker(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        buttonRadius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        // A soft grey shadow under the white frame lines, sized by density like the stroke.
        framePaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
        buttonPaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public int getStickerID() {
        return stickerId;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setIgnoreDoubleClick(boolean ignoreDoubleClick) {
        this.ignoreDoubleClick = ignoreDoubleClick;
    }

    public boolean isThumbnailVisible() {
        return thumbnailVisible;
    }

    /**
     * Once the view has a size, puts the bitmap in its middle, shrunk to fit 80% of the view.
     */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        float scale = Math.min(1f, 0.8f * Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Places the bitmap as soon as the view has a size; onDraw and onTouchEvent call place as
        // well, for a bitmap set after sizing.
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;
        place();

        // A copy, so the flip is applied at each draw and never builds up in the stored matrix.
        Matrix drawMatrix = new Matrix(matrix);
        if (flipped)
            drawMatrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);

        if (inEdit) {
            // The corners come as TL, TR, BL, BR, so the lines run TL-TR, TR-BR, BR-BL, BL-TL to
            // make a closed frame rather than a crossed one.
            float[] c = getCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], framePaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], framePaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], framePaint);
            float[] b = getButtonCentres();
            drawButton(canvas, buttonPaint, b[0], b[1], buttonRadius, GLYPH_CROSS);
            drawButton(canvas, buttonPaint, b[2], b[3], buttonRadius, GLYPH_FLIP);
            drawButton(canvas, buttonPaint, b[4], b[5], buttonRadius, GLYPH_SQUARE);
            drawButton(canvas, buttonPaint, b[6], b[7], buttonRadius, GLYPH_ZOOM);
            drawButton(canvas, buttonPaint, b[8], b[9], buttonRadius, GLYPH_DOT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap, or below, a false on the down event leaves the rest of the gesture to
        // the views underneath.
        if (bitmap == null)
            return false;
        place();
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Buttons are tested before the bitmap, so a touch on a corner that is also on the
                // bitmap goes to the button.
                pressedButton = inEdit ? findButton(x, y) : -1;
                if (pressedButton < 0 && !contains(x, y))
                    return false;
                // Only a sticker not yet in edit reports onSelect; a touch on one already in edit
                // does not.
                if (!inEdit && operationListener != null)
                    operationListener.onSelect(this);
                // Two touches on the bitmap within the double-tap timeout make a double tap.
                if (pressedButton < 0) {
                    if (event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        lastDownTime = 0;
                        if (operationListener != null) {
                            if (!ignoreDoubleClick)
                                operationListener.onEdit(this);
                            operationListener.onDoubleTap(this);
                        }
                    } else {
                        lastDownTime = event.getEventTime();
                    }
                }
                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                // Scales by the ratio of the finger's distances from the centre and rotates by the
                // change in angle, both about the centre, so the centre stays put. Example: moving
                // from 100 px to 150 px away gives a scale of 1.5. The before > 0 check skips a
                // division by zero.
                if (pressedButton == BUTTON_ZOOM) {
                    float[] c = getCentre();
                    float before = (float) Math.hypot(lastX - c[0], lastY - c[1]);
                    if (before > 0) {
                        float scale = (float) Math.hypot(x - c[0], y - c[1]) / before;
                        float degrees = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
                        matrix.postScale(scale, scale, c[0], c[1]);
                        matrix.postRotate(degrees, c[0], c[1]);
                    }
                } else if (pressedButton < 0) {
                    // Only a touch that began on the bitmap drags it; moves that began on the
                    // other buttons change nothing.
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
                // A button acts when the touch is lifted on the button it went down on.
                if (pressedButton >= 0 && pressedButton != BUTTON_ZOOM && findButton(x, y) == pressedButton)
                    pressButton(pressedButton);
                pressedButton = -1;
                return true;

            // A cancelled touch clears the press, so no button acts.
            case MotionEvent.ACTION_CANCEL:
                pressedButton = -1;
                return true;
        }
        // Other actions, such as a second finger, are consumed and change nothing.
        return true;
    }

    /**
     * Zoom has no case here because it acts while dragging, not on release.
     */
    private void pressButton(int button) {
        switch (button) {
            case BUTTON_DELETE:
                if (operationListener != null)
                    operationListener.onDelete();
                break;
            case BUTTON_FLIP:
                flipped = !flipped;
                invalidate();
                break;
            // Moves this view to the top of its parent's children before telling the listener.
            case BUTTON_FRONT:
                bringToFront();
                if (operationListener != null)
                    operationListener.onBringToFront(this);
                break;
            case BUTTON_ACTION:
                if (operationListener != null)
                    operationListener.onAction(this);
                break;
        }
    }

    /**
     * The bitmap's corners on the view as x,y pairs: top-left, top-right, bottom-left,
     * bottom-right.
     */
    private float[] getCorners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        // mapPoints writes the view positions back into the same array.
        matrix.mapPoints(points);
        return points;
    }

    private float[] getCentre() {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        return centre;
    }

    /**
     * The button centres as x,y pairs in BUTTON_* order: the four corners, then the middle of the
     * top edge.
     */
    private float[] getButtonCentres() {
        float[] c = getCorners();
        // The action button sits at the midpoint of the top-left and top-right corners, so it
        // turns with the sticker.
        return new float[]{c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], (c[0] + c[2]) / 2f, (c[1] + c[3]) / 2f};
    }

    /**
     * Returns the first button in BUTTON_* order within reach. When a small sticker's buttons
     * overlap, the lower index wins, so delete is tested before the others.
     */
    private int findButton(float x, float y) {
        float[] b = getButtonCentres();
        for (int i = 0; i < b.length / 2; i++) {
            if (Math.hypot(x - b[2 * i], y - b[2 * i + 1]) <= buttonRadius * 1.5f)
                return i;
        }
        return -1;
    }

    /**
     * Maps the touch back into bitmap coordinates and tests the bitmap's rectangle, which gives an
     * exact test even when the sticker is rotated. If the matrix cannot be inverted, for example
     * after the scale reaches zero, nothing counts as inside.
     */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse))
            return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    /**
     * Draws a round button at (x, y): a white disc with a dark rim and a plain glyph.
     */
    public static void drawButton(Canvas canvas, Paint paint, float x, float y, float radius, int glyph) {
        // The shared paint's style and colour are set here on every call and left as the glyph
        // used them, so callers must not rely on its state afterwards. A glyph value outside the
        // five constants draws just the disc and rim.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, radius, paint);
        float g = radius * 0.45f;
        switch (glyph) {
            case GLYPH_CROSS:
                canvas.drawLine(x - g, y - g, x + g, y + g, paint);
                canvas.drawLine(x - g, y + g, x + g, y - g, paint);
                break;
            case GLYPH_FLIP:
                canvas.drawLine(x - g, y, x + g, y, paint);
                canvas.drawLine(x - g, y, x - g / 2, y - g / 2, paint);
                canvas.drawLine(x - g, y, x - g / 2, y + g / 2, paint);
                canvas.drawLine(x + g, y, x + g / 2, y - g / 2, paint);
                canvas.drawLine(x + g, y, x + g / 2, y + g / 2, paint);
                break;
            case GLYPH_SQUARE:
                canvas.drawRect(x - g, y - g, x + g, y + g, paint);
                break;
            case GLYPH_ZOOM:
                canvas.drawLine(x - g, y - g, x + g, y + g, paint);
                canvas.drawLine(x + g, y + g, x + g / 3, y + g, paint);
                canvas.drawLine(x + g, y + g, x + g, y + g / 3, paint);
                break;
            case GLYPH_DOT:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, g, paint);
                break;
        }
    }
}
