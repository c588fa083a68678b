package com.galririo.photo.jodne.wala.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The eraser's magnifier. It lies over the whole drawing area and shows, in its top-left or
 * top-right corner, the picture EraserView draws into it while a finger is down. It takes no
 * touches, so they reach the views beneath.
 */
public class ShaderView extends View {

    private Bitmap magnifier;
    private boolean onRight;

    public ShaderView(Context context) {
        super(context);
    }

    /**
     * A null bitmap hides the magnifier.
     */
    public void setMagnifier(Bitmap magnifier, boolean onRight) {
        this.magnifier = magnifier;
        this.onRight = onRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (magnifier == null) {
            return;
        }
        float left = onRight ? getWidth() - magnifier.getWidth() : 0;
        canvas.drawBitmap(magnifier, left, 0, null);
    }
}
