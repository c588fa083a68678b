package com.galririo.photo.jodne.wala.app.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.galririo.photo.jodne.wala.app.PhotoJodeEraserActivity;

import java.util.ArrayList;

/**
 * The eraser's drawing view. It edits its own mutable copy of the padded image, drawn at its
 * natural size at the view's top-left. Tool modes, as PhotoJodeEraserActivity sets them: 0 none
 * (zoom), 1 erase, 2 auto (erases the area of like colour around the touched point), 3 lasso,
 * 4 restore (paints back PhotoJodeEraserActivity.patternShader, the original). Radius and offset
 * are screen pixels; the brush point sits offset pixels above the finger, and both are divided by
 * the view scale so they stay the same size on screen when the layout is zoomed.
 */
public class EraserView extends View {

    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enabled, int steps);

        void onRedoStateChanged(boolean enabled, int steps);
    }

    /**
     * onToolSelected reports a finished action: 1 erase, 2 auto, 4 restore, 5 lasso drawn (the
     * inside/outside choice is due), 3 lasso cut. onSeekVisibilityChanged gets 0 while a finger
     * draws and 1 when it lifts.
     */
    public interface ActionListener {
        void onToolSelected(int tool);

        void onSeekVisibilityChanged(int visible);
    }

    /**
     * Shown while the auto tool and applyThreshold work off the UI thread.
     */
    public ProgressDialog progressDialog;

    private static final float ZOOM = 2f;

    private Bitmap bitmap;
    private final ArrayList<Bitmap> undoList = new ArrayList<>();
    private final ArrayList<Bitmap> redoList = new ArrayList<>();
    private int MODE = 0;
    private boolean interactive = false;
    private int radius = 20;
    private int offset = 0;
    private int threshold = 30;
    private boolean circleBrush = true;
    private boolean insideCut = true;
    private float viewScale = 1f;

    private boolean touching = false;
    private float lastX, lastY;
    private Path lassoPath;
    private boolean lassoPending = false;
    /**
     * The image before the last auto step and the point it started from; applyThreshold repeats
     * that step from here. Any other change clears it.
     */
    private Bitmap autoBase;
    private int autoX, autoY;

    private ShaderView shaderView;
    private Bitmap magnifier;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.RED);
    }

    /**
     * Keeps a mutable copy, so the caller may recycle its bitmap.
     */
    public void setImageBitmap(Bitmap source) {
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        undoList.clear();
        redoList.clear();
        autoBase = null;
        requestLayout();
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    public void setMODE(int mode) {
        MODE = mode;
        lassoPath = null;
        lassoPending = false;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isCircleBrush() {
        return circleBrush;
    }

    public void setCircleBrush(boolean circleBrush) {
        this.circleBrush = circleBrush;
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Sets the lasso's cut side: true erases inside the drawn path, false outside it. A lasso
     * drawn and not yet cut is cut now.
     */
    public void setInsideCut(boolean insideCut) {
        this.insideCut = insideCut;
        if (lassoPending && bitmap != null) {
            saveUndo();
            Path cut = new Path(lassoPath);
            if (!insideCut) {
                cut.toggleInverseFillType();
            }
            new Canvas(bitmap).drawPath(cut, erasePaint);
            lassoPath = null;
            lassoPending = false;
            invalidate();
            if (actionListener != null) {
                actionListener.onToolSelected(3);
            }
        }
    }

    /**
     * Repeats the last auto step with the current threshold.
     */
    public void applyThreshold() {
        if (autoBase != null) {
            runAuto();
        }
    }

    public void undo() {
        if (undoList.isEmpty()) {
            return;
        }
        redoList.add(bitmap);
        bitmap = undoList.remove(undoList.size() - 1);
        autoBase = null;
        notifyUndoRedo();
        invalidate();
    }

    public void redo() {
        if (redoList.isEmpty()) {
            return;
        }
        undoList.add(bitmap);
        bitmap = redoList.remove(redoList.size() - 1);
        autoBase = null;
        notifyUndoRedo();
        invalidate();
    }

    private void saveUndo() {
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        redoList.clear();
        autoBase = null;
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!undoList.isEmpty(), undoList.size());
            undoRedoListener.onRedoStateChanged(!redoList.isEmpty(), redoList.size());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        drawOverlay(canvas);
    }

    /**
     * The brush or target outline while a finger is down, and the lasso path, in image pixels.
     */
    private void drawOverlay(Canvas canvas) {
        outlinePaint.setStrokeWidth(2 / viewScale);
        float r = radius / viewScale;
        if (touching && MODE != 3) {
            if (circleBrush || MODE == 2) {
                canvas.drawCircle(lastX, lastY, r, outlinePaint);
            } else {
                canvas.drawRect(lastX - r, lastY - r, lastX + r, lastY + r, outlinePaint);
            }
        }
        if (lassoPath != null) {
            canvas.drawPath(lassoPath, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive || bitmap == null || MODE == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() - offset / viewScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (actionListener != null) {
                    actionListener.onSeekVisibilityChanged(0);
                }
                if (MODE == 1 || MODE == 4) {
                    saveUndo();
                    stamp(x, y);
                } else if (MODE == 3) {
                    lassoPath = new Path();
                    lassoPath.moveTo(x, y);
                    lassoPending = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (MODE == 1 || MODE == 4) {
                    // Stamps along the segment, so a fast move leaves no gaps.
                    float dx = x - lastX, dy = y - lastY;
                    int steps = (int) (Math.max(Math.abs(dx), Math.abs(dy))
                            / Math.max(1f, radius / viewScale / 3)) + 1;
                    for (int i = 1; i <= steps; i++) {
                        stamp(lastX + dx * i / steps, lastY + dy * i / steps);
                    }
                } else if (MODE == 3) {
                    lassoPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (MODE == 2) {
                    if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                        saveUndo();
                        autoBase = undoList.get(undoList.size() - 1);
                        autoX = (int) x;
                        autoY = (int) y;
                        runAuto();
                    }
                } else if (MODE == 3) {
                    lassoPath.close();
                    lassoPending = true;
                    if (actionListener != null) {
                        actionListener.onToolSelected(5);
                    }
                } else if (actionListener != null) {
                    actionListener.onToolSelected(MODE);
                }
                if (actionListener != null) {
                    actionListener.onSeekVisibilityChanged(1);
                }
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        updateMagnifier();
        invalidate();
        return true;
    }

    /**
     * One brush print: clears the pixels (erase) or paints the original back (restore).
     */
    private void stamp(float x, float y) {
        Paint paint = erasePaint;
        if (MODE == 4) {
            restorePaint.setShader(PhotoJodeEraserActivity.patternShader);
            paint = restorePaint;
        }
        float r = radius / viewScale;
        Canvas canvas = new Canvas(bitmap);
        if (circleBrush) {
            canvas.drawCircle(x, y, r, paint);
        } else {
            canvas.drawRect(x - r, y - r, x + r, y + r, paint);
        }
    }

    /**
     * The magnifier: the image around the brush point at twice its size, on the checker circle
     * PhotoJodeEraserActivity.background, shown by the ShaderView while a finger is down.
     */
    private void updateMagnifier() {
        if (shaderView == null) {
            return;
        }
        if (!touching) {
            shaderView.setMagnifier(null, false);
            return;
        }
        if (magnifier == null) {
            int size = BitmapUtils.dpToPx(getContext(), 150);
            magnifier = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        float half = magnifier.getWidth() / 2f;
        Canvas canvas = new Canvas(magnifier);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (PhotoJodeEraserActivity.background != null) {
            canvas.drawBitmap(PhotoJodeEraserActivity.background, 0, 0, null);
        }
        Path circle = new Path();
        circle.addCircle(half, half, half, Path.Direction.CW);
        canvas.clipPath(circle);
        canvas.translate(half, half);
        canvas.scale(ZOOM, ZOOM);
        canvas.translate(-lastX, -lastY);
        canvas.drawBitmap(bitmap, 0, 0, null);
        drawOverlay(canvas);
        // The magnifier sits on the side away from the finger.
        shaderView.setMagnifier(magnifier, lastX < getWidth() / 2f);
    }

    /**
     * The auto step, off the UI thread: from autoBase, erases the pixels joined to the start point
     * whose colour is within the threshold of its colour.
     */
    private void runAuto() {
        progressDialog = ProgressDialog.show(getContext(), "", "Please wait...", true);
        progressDialog.setCancelable(false);
        final Bitmap base = autoBase;
        final int width = base.getWidth();
        final int height = base.getHeight();
        final int limit = threshold;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] pixels = new int[width * height];
                base.getPixels(pixels, 0, width, 0, 0, width, height);
                floodErase(pixels, width, height, autoX, autoY, limit);
                post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                        invalidate();
                        progressDialog.dismiss();
                        if (actionListener != null) {
                            actionListener.onToolSelected(2);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Four-way flood from (x, y): each pixel that is not transparent and differs from the start
     * colour by at most threshold in red, green and blue is made transparent.
     */
    static void floodErase(int[] pixels, int width, int height, int x, int y, int threshold) {
        int target = pixels[y * width + x];
        if (Color.alpha(target) == 0) {
            return;
        }
        int[] stack = new int[width * height];
        int size = 0;
        pixels[y * width + x] = Color.TRANSPARENT;
        stack[size++] = y * width + x;
        while (size > 0) {
            int index = stack[--size];
            int px = index % width;
            int py = index / width;
            if (px > 0) {
                size = floodVisit(pixels, stack, size, index - 1, target, threshold);
            }
            if (px < width - 1) {
                size = floodVisit(pixels, stack, size, index + 1, target, threshold);
            }
            if (py > 0) {
                size = floodVisit(pixels, stack, size, index - width, target, threshold);
            }
            if (py < height - 1) {
                size = floodVisit(pixels, stack, size, index + width, target, threshold);
            }
        }
    }

    private static int floodVisit(int[] pixels, int[] stack, int size, int index, int target,
                                  int threshold) {
        int c = pixels[index];
        if (Color.alpha(c) != 0
                && Math.abs(Color.red(c) - Color.red(target)) <= threshold
                && Math.abs(Color.green(c) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(c) - Color.blue(target)) <= threshold) {
            pixels[index] = Color.TRANSPARENT;
            stack[size++] = index;
        }
        return size;
    }
}
