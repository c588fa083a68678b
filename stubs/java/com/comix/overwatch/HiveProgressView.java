// Stands in for com.comix.overwatch.HiveProgressView (the library is not served): an indeterminate
// progress view of seven hexagons that light up one after another while it is shown. The app only
// shows and hides it.
package com.comix.overwatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class HiveProgressView extends View {

    private static final long STEP_MS = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hexagon = new Path();

    public HiveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9800);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Seven hexagons: one in the middle and six around it, each a third of the view's radius.
        float r = Math.min(getWidth(), getHeight()) / 6f;
        if (r <= 0)
            return;
        int lit = (int) ((SystemClock.uptimeMillis() / STEP_MS) % 14);
        for (int i = 0; i < 7; i++) {
            float hx = cx;
            float hy = cy;
            if (i > 0) {
                double angle = Math.toRadians(60 * (i - 1) + 30);
                hx += (float) (Math.sqrt(3) * r * Math.cos(angle));
                hy += (float) (Math.sqrt(3) * r * Math.sin(angle));
            }
            // The hexagons fill in one by one, then empty in the same order.
            boolean on = lit < 7 ? i <= lit : i > lit - 7;
            paint.setAlpha(on ? 255 : 60);
            hexagon.reset();
            for (int k = 0; k < 6; k++) {
                double a = Math.toRadians(60 * k);
                float px = hx + (float) (r * 0.9 * Math.cos(a));
                float py = hy + (float) (r * 0.9 * Math.sin(a));
                if (k == 0)
                    hexagon.moveTo(px, py);
                else
                    hexagon.lineTo(px, py);
            }
            hexagon.close();
            canvas.drawPath(hexagon, paint);
        }
        if (getVisibility() == VISIBLE)
            postInvalidateDelayed(STEP_MS);
    }
}
