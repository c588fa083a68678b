// Stands in for com.flask.colorpicker.ColorPickerView of the colour-picker library (not served): the
// picker the dialog builder shows. A "flower" of colour dots, hue around the circle and saturation
// from the white middle outward, in as many rings as the density asks; below it a strip from black
// to the picked hue sets the brightness. A touch picks the nearest dot or a brightness.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library, which also offers a CIRCLE wheel type and sets brightness with a separate
 * LightnessSlider view, this stub knows only FLOWER and draws its own brightness strip under the
 * dots.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private final int rings;
    private final float[] dotHues;
    private final float[] dotSats;
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private float sat;
    private float value;
    private int selectedDot;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        rings = Math.max(2, density);
        int count = 1 + 3 * rings * (rings - 1);
        dotHues = new float[count];
        dotSats = new float[count];
        int n = 0;
        for (int ring = 0; ring < rings; ring++) {
            int dots = ring == 0 ? 1 : 6 * ring;
            for (int j = 0; j < dots; j++) {
                dotHues[n] = 360f * j / dots;
                dotSats[n] = ring / (float) (rings - 1);
                n++;
            }
        }
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        hue = hsv[0];
        sat = hsv[1];
        value = hsv[2];
        selectedDot = nearestDot((float) (sat * Math.cos(Math.toRadians(hue))),
                (float) (sat * Math.sin(Math.toRadians(hue))));
        selectedColor = initialColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int nearestDot(float x, float y) {
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < dotHues.length; i++) {
            double angle = Math.toRadians(dotHues[i]);
            float dx = (float) (dotSats[i] * Math.cos(angle)) - x;
            float dy = (float) (dotSats[i] * Math.sin(angle)) - y;
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = i;
            }
        }
        return best;
    }

    private float contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float stripHeight() {
        return contentWidth() / 8;
    }

    private float wheelSide() {
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - stripHeight() * 1.5f;
        return Math.min(contentWidth(), height);
    }

    // The wheel's radius up to the middle of the outer ring.
    private float wheelRadius() {
        return wheelSide() / 2 * (rings - 1) / (rings - 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (280 * dp), widthMeasureSpec);
        int content = width - getPaddingLeft() - getPaddingRight();
        int height = content + content * 3 / 16 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + contentWidth() / 2;
        float cy = getPaddingTop() + wheelSide() / 2;
        float radius = wheelRadius();
        float step = radius / (rings - 1);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dotHues.length; i++) {
            double angle = Math.toRadians(dotHues[i]);
            float x = cx + (float) (dotSats[i] * radius * Math.cos(angle));
            float y = cy + (float) (dotSats[i] * radius * Math.sin(angle));
            // Petals grow toward the rim, as in a flower.
            float dotRadius = step * (0.3f + 0.2f * dotSats[i]);
            paint.setColor(Color.HSVToColor(new float[]{dotHues[i], dotSats[i], value}));
            canvas.drawCircle(x, y, dotRadius, paint);
            if (i == selectedDot) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * dp);
                paint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
                canvas.drawCircle(x, y, dotRadius + 2 * dp, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        float left = getPaddingLeft();
        float right = left + contentWidth();
        float top = getPaddingTop() + wheelSide() + stripHeight() / 2;
        paint.setShader(new LinearGradient(left, 0, right, 0, Color.BLACK,
                Color.HSVToColor(new float[]{hue, sat, 1}), Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, top + stripHeight(), paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
        float marker = left + value * contentWidth();
        canvas.drawLine(marker, top, marker, top + stripHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP)
            return super.onTouchEvent(event);
        if (contentWidth() <= 0 || wheelRadius() <= 0)
            return true;
        if (event.getY() < getPaddingTop() + wheelSide()) {
            float cx = getPaddingLeft() + contentWidth() / 2;
            float cy = getPaddingTop() + wheelSide() / 2;
            selectedDot = nearestDot((event.getX() - cx) / wheelRadius(), (event.getY() - cy) / wheelRadius());
            hue = dotHues[selectedDot];
            sat = dotSats[selectedDot];
        } else {
            value = Math.max(0, Math.min(1, (event.getX() - getPaddingLeft()) / contentWidth()));
        }
        selectedColor = Color.HSVToColor(new float[]{hue, sat, value});
        invalidate();
        if (listener != null)
            listener.onColorSelected(selectedColor);
        return true;
    }
}
