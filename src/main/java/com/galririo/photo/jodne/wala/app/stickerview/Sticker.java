package com.galririo.photo.jodne.wala.app.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * One item a StickerView draws: its content fills a box of getWidth() x getHeight(), and its
 * matrix places that box on the view (move, scale, rotate). A flipped sticker is mirrored in its
 * box.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flipped = false;
    StickerView stickerView;

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped)
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * The box corners on the view as x,y pairs: top-left, top-right, bottom-left, bottom-right.
     */
    float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] getCentre() {
        float[] centre = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(centre);
        return centre;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse))
            return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /**
     * Redraws the view holding this sticker, for changes made outside the view.
     */
    protected void invalidateView() {
        if (stickerView != null)
            stickerView.invalidate();
    }
}
