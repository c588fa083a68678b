// Stands in for com.galririo.magicfilter.display.FilterRenderer (the magicfilter GL renderer, not
// served): it would draw a bitmap through the filters onto a GLSurfaceView. The stand-in draws no GL;
// it holds the bitmap it is given and hands it back.
package com.galririo.magicfilter.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class FilterRenderer {

    private Bitmap bitmap;

    public FilterRenderer(Context context, GLSurfaceView surfaceView) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void reset() {
        bitmap = null;
    }

    // No GL thread runs, so there is nothing to pause or resume.
    public void onPause() {
    }

    public void onResume() {
    }

    // The bitmap is dropped, not recycled: callers keep what getBitmap handed them.
    public void onDestroy() {
        bitmap = null;
    }
}
