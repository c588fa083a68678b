/*
 * Static helpers that build and combine Android bitmaps with Canvas and Porter-Duff modes: a glow
 * effect, an aspect-keeping resize, dp-to-pixel conversion, alpha masking and tiled circular
 * swatches. The glow path runs createGlowBitmap, then createGlowLayers, then createInsetBitmap and
 * createOutsetBitmap. createCircleImage chains dpToPx, createTiledBitmap and applySrcInMask. No
 * state is shared between calls.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import com.galririo.photo.jodne.wala.app.R;

public class BitmapUtils {

    /**
     * Changes only how the view draws, not its bitmap. A ColorMatrix saturation of 0 makes the
     * image fully grey and 1 leaves the original colours, and this filter replaces any earlier one
     * on the view.
     */
    public static void setSaturation(ImageView imageView,float saturation) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        imageView.setColorFilter(f);
    }


    /**
     * Builds a copy of the icon whose colours are multiplied by two blurred alpha layers, so the
     * shape's colour fades toward its edges. If anything fails, including running out of memory,
     * it returns null, so callers must check for null.
     */
    public static Bitmap createGlowBitmap(Bitmap icon, int glow) {
        try {
            Bitmap sampleBitmap = icon.copy(icon.getConfig(), true);
            Bitmap src = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
            Bitmap[] glowLayers = createGlowLayers(icon, glow);
            Canvas canvas = new Canvas();
            canvas.setBitmap(src);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // First pass: the enlarged layer (index 1) is drawn as the destination. SRC_IN then
            // draws the icon, keeping its colours only where that layer has alpha and weighting
            // them by it.
            canvas.drawBitmap(glowLayers[1], 0, 0, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sampleBitmap, 0, 0, paint);

            Bitmap dest = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
            Canvas destCanvas = new Canvas();
            destCanvas.setBitmap(dest);
            Paint destPaint = new Paint();
            destPaint.setAntiAlias(true);
            // The second pass repeats the same masking with the shrunken layer (index 0) and the
            // first pass's result, so the final alpha is icon × outset × inset.
            destCanvas.drawBitmap(glowLayers[0], 0, 0, destPaint);

            destPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            destCanvas.drawBitmap(src, 0, 0, destPaint);
            // Only dest leaves this method, so both glow layers are released here and must not be
            // used after this point.
            glowLayers[0].recycle();
            glowLayers[1].recycle();
            return dest;

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blurs the icon's silhouette with a radius of glow pixels and returns it as two layers: index
     * 0 is shrunk by glow on each side and index 1 is grown by glow on each side. createGlowBitmap
     * depends on this order.
     */
    public static Bitmap[] createGlowLayers(Bitmap icon, int glow) {
        Bitmap src = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
        // extractAlpha keeps only the shape's coverage, which is then drawn with the paint's
        // colour. The blur therefore spreads the silhouette, not the icon's colours.
        Bitmap alpha = icon.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(src);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(glow, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, 0, 0, paint);
        return new Bitmap[]{createInsetBitmap(src, glow), createOutsetBitmap(src, glow)};
    }

    /**
     * Shrinks src by size pixels on every side and centres it in a frame of the original size,
     * leaving a transparent border size wide. For a 100×100 src and size 10, the image is scaled
     * to 80×80 and drawn at (10, 10). size must be under half of each side so the scaled width and
     * height stay positive.
     */
    public static Bitmap createInsetBitmap(Bitmap src, int size) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        int targetWidth = src.getWidth() - (size * 2);
        Bitmap scaled = Bitmap.createScaledBitmap(src, targetWidth, src.getHeight() - (size * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(dest);
        canvas.drawBitmap(scaled, size, size, null);
        return dest;
    }

    /**
     * Grows src by size pixels on every side and draws it offset by -size so it stays centred,
     * cropping the overflow to the original frame. For a 100×100 src and size 10, it is scaled to
     * 120×120 and drawn at (-10, -10), so a 10-pixel margin is cut off on each side.
     */
    public static Bitmap createOutsetBitmap(Bitmap src, int size) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        int targetWidth = src.getWidth() + (size * 2);
        Bitmap scaled = Bitmap.createScaledBitmap(src, targetWidth, src.getHeight() + (size * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(dest);
        canvas.drawBitmap(scaled, -size, -size, null);
        return dest;
    }

    /**
     * Scales the bitmap to fit inside maxWidth × maxHeight while keeping its aspect ratio; null
     * input gives null. A side that is too large is clamped to its limit, the other side follows
     * the ratio, and then the other limit is checked the same way. A bitmap already within both
     * limits is enlarged until one side reaches its limit. Example: 500×1000 in 1000×800. The
     * width fits, the height clamps to 800, and the width becomes 800 × 0.5 = 400, giving 400×800.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) return null;

        float wd; //with decided
        float he;  //height decided

        float wr = maxWidth;  // max width
        float hr = maxHeight; // max height

        float widthPerHeight = 0;
        float heightPerWidth = 0;
        wd = bitmap.getWidth();
        he = bitmap.getHeight();

        Log.i("testings", wr + "  " + hr + "  and  " + wd + "  " + he);

        // Both ratios come from the original size before any clamping, so every later
        // recomputation uses the true aspect.
        widthPerHeight = wd / he;
        heightPerWidth = he / wd;

        if (wd > wr) {
            wd = wr;
            he = wd * heightPerWidth;
            Log.i("testings", "if (wd > wr) " + wd + "  " + he);




            if (he > hr) {
                he = hr;
                wd = he * widthPerHeight;
                Log.i("testings", "  if (he > hr) " + wd + "  " + he);
            } else {
                Log.i("testings", " in else " + wd + "  " + he);
            }

        } else {

            if (he > hr) {
                he = hr;
                wd = he * widthPerHeight;
                Log.i("testings", "  if (he > hr) " + wd + "  " + he);
                if (wd > wr) {
                    wd = wr;
                    he = wd * heightPerWidth;
                } else {
                    Log.i("testings", " in else " + wd + "  " + he);
                }
            } else {
                // The bitmap fits both limits here. Wider shapes (ratio above 0.75) are stretched
                // to full width first, tall ones (height over 1.5 × width) to full height, and the
                // band in between to full width. For 400×300 in 1000×800, the ratio 1.33 sets the
                // width to 1000 and the height to 750, which fits.
                if (widthPerHeight > 0.75f) {
                    wd = wr;
                    he = wd * heightPerWidth;
                    Log.i("testings", " if (rat1 > .75f) ");

                    if (he > hr) {
                        he = hr;
                        wd = he * widthPerHeight;
                        Log.i("testings", "  if (he > hr) " + wd + "  " + he);
                    } else {
                        Log.i("testings", " in else " + wd + "  " + he);
                    }
                } else if (heightPerWidth > 1.5f) {
                    he = hr;
                    wd = he * widthPerHeight;
                    Log.i("testings", " if (rat2 > 1.5f) ");
                    if (wd > wr) {
                        wd = wr;
                        he = wd * heightPerWidth;
                    } else {
                        Log.i("testings", " in else " + wd + "  " + he);
                    }

                } else {
                    wd = wr;
                    he = wd * heightPerWidth;
                    Log.i("testings", " in else ");
                    if (he > hr) {
                        he = hr;
                        wd = he * widthPerHeight;
                        Log.i("testings", "  if (he > hr) " + wd + "  " + he);
                    } else {
                        Log.i("testings", " in else " + wd + "  " + he);
                    }

                }
            }
        }


        // The int casts truncate, so a side can come out a pixel short (571.4 becomes 571).
        // Passing false means pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bitmap, (int) wd, (int) he, false);
    }

    /**
     * Uses the system display density through the static Resources.getSystem(), not the context's
     * own resources, and truncates the result: 150 dp at density 1.5 gives 225 px.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getSystem().getDisplayMetrics().density);
    }

    /**
     * Keeps the first bitmap's colours where the mask is opaque, weighted by the mask's alpha
     * (DST_IN). The output is a new ARGB_8888 bitmap sized like the first, and the mask is drawn
     * unscaled at the origin.
     */
    public static Bitmap applyDstInMask(Bitmap srcFilteredBitmap, Bitmap maskBitmap) {
        Bitmap maskedBitmap = Bitmap.createBitmap(srcFilteredBitmap.getWidth(),
                srcFilteredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(srcFilteredBitmap, 0f, 0f, null);
        canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        maskPaint.setXfermode(null);
        return maskedBitmap;
    }

    /**
     * Fills a targetWidth × targetHeight ARGB_8888 bitmap by repeating the decoded drawable in
     * both directions from the top-left corner. Tiles that run past the right or bottom edge are
     * cut off.
     */
    public static Bitmap createTiledBitmap(Context context, int drawableRes, int targetWidth, int targetHeight) {
        Rect targetRect = new Rect(0, 0, targetWidth, targetHeight);

        Paint targetPaint = new Paint();
        BitmapShader shader = new BitmapShader(BitmapFactory.decodeResource(context.getResources(), drawableRes, new BitmapFactory.Options()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        targetPaint.setShader(shader);

        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(targetBitmap);
        targetCanvas.drawRect(targetRect, targetPaint);
        return targetBitmap;
    }

    /**
     * Makes a round swatch 150 dp square: the drawable is tiled to that size, and
     * R.drawable.circle, scaled to match, gives it its shape.
     */
    public static Bitmap createCircleImage(Context context,int image) {
        int size=dpToPx(context,150);
        Bitmap tile=createTiledBitmap(context,image,size,size);
        Bitmap unscaledCircle=    BitmapFactory.decodeResource(context.getResources(), R.drawable.circle);
        Bitmap circle=Bitmap.createScaledBitmap(unscaledCircle,size,size,true);
        // The circle is the mask: the result keeps the tile's colours inside it.
        return applySrcInMask(circle,tile);
    }

    /**
     * The roles are the reverse of applyDstInMask. The first bitmap supplies the shape and the
     * output size, and the second supplies the colours, which are kept only where the first has
     * alpha (SRC_IN).
     */
    public static Bitmap applySrcInMask(Bitmap srcFilteredBitmap, Bitmap maskBitmap) {
        Bitmap maskedBitmap = Bitmap.createBitmap(srcFilteredBitmap.getWidth(),
                srcFilteredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcFilteredBitmap, 0f, 0f, null);
        canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        maskPaint.setXfermode(null);
        return maskedBitmap;
    }


}
