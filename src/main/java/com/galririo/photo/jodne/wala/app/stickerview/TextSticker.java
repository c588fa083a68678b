/*
 * Draws a text inside a box whose size comes from a background drawable, picking the text size
 * that fits that box, and carries the text's style values so the editor can read them back. The
 * setters only store values or change the paint; refreshText has to run after the text, font,
 * alignment or background changes, because the layout it builds is what drawContent paints. Only
 * setBackground and refreshText redraw the holding view.
 */
package com.galririo.photo.jodne.wala.app.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text drawn in its font, colour, shadow and alignment over its background drawable. The box is
 * the background's intrinsic size; refreshText lays the text out in the box at the largest size
 * that fits. It also keeps what the text editor reads back: font path, language, id and
 * background colour.
 */
public class TextSticker extends Sticker {
    /**
     * One paint holds colour, typeface, shadow and size; refreshText overwrites its size on each
     * run.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Lower bound of the fitting loop: 6 dp in pixels.
     */
    private final float minTextSize;
    private Drawable background;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Null until the first refreshText, so until then drawContent paints only the background.
     */
    private StaticLayout textLayout;
    private String fontPath;
    /**
     * Kept beside the paint's shadow layer so the values can be read back.
     */
    private float shadowR, shadowX, shadowY;
    private int shadowColor;
    private String language;
    private int stickerId;
    /**
     * Only stored and reported here; drawContent uses neither this nor backgroundColor.
     */
    private boolean backgroundEnabled = false;
    private int backgroundColor;

    public TextSticker(Context context) {
        minTextSize = 6 * context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
    }

    @Override
    public int getWidth() {
        // A drawable with no intrinsic size reports -1, which is clamped to 0.
        return background != null ? Math.max(0, background.getIntrinsicWidth()) : 0;
    }

    @Override
    public int getHeight() {
        return background != null ? Math.max(0, background.getIntrinsicHeight()) : 0;
    }

    public int getBoxWidth() {
        return getWidth();
    }

    public int getBoxHeight() {
        return getHeight();
    }

    public void setBackground(Drawable background) {
        this.background = background;
        invalidateView();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getColor() {
        return textPaint.getColor();
    }

    public void setFont(Typeface typeface, String fontPath) {
        textPaint.setTypeface(typeface);
        this.fontPath = fontPath;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        shadowR = radius;
        shadowX = dx;
        shadowY = dy;
        shadowColor = color;
        textPaint.setShadowLayer(radius, dx, dy, color);
    }

    public float getShadowR() {
        return shadowR;
    }

    public float getShadowX() {
        return shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    public boolean hasBackgroundColor() {
        return backgroundEnabled;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Lays the text out again for the box: it starts at the box height and shrinks by 5% steps
     * until the wrapped text fits the box height, or the minimum size is reached.
     */
    public void refreshText() {
        // Starting at the box height lets a single line begin as tall as the box. Worked: a 100 px
        // high box tries 100, 95, 90.25 and so on until the layout is at most 100 high; with an 18
        // px minimum the loop also stops once the next size would fall below 18, keeping the last
        // layout built.
        float size = Math.max(getHeight(), minTextSize);
        do {
            textPaint.setTextSize(size);
            // Wrapped to the box width, so only the height decides whether a size fits.
            textLayout = new StaticLayout(text, textPaint, getWidth(), alignment, 1.0f, 0f, false);
            size *= 0.95f;
        } while (textLayout.getHeight() > getHeight() && size >= minTextSize);
        invalidateView();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (background != null) {
            // Bounds are set on every draw, so the drawable always fills the current box.
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        if (textLayout != null) {
            canvas.save();
            // Centres the text block vertically; a layout taller than the box starts above its top
            // edge.
            canvas.translate(0, (getHeight() - textLayout.getHeight()) / 2f);
            textLayout.draw(canvas);
            canvas.restore();
        }
    }
}
