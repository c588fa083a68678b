/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur and shows the result in an ImageView,
 * set up through a fluent builder. Calls run create, then setSource and optionally setRadius and
 * setAsync, then into. into either blurs on the calling thread or hands the same blurBitmap work
 * to an AsyncTask. The source, radius and mode are builder state read only when the blur runs, so
 * they must be set before into.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class BlurBuilder {
    /**
     * Default blur radius in pixels. maxRadius of 25 is the largest radius the blur intrinsic
     * accepts.
     */
    private float radius = 8f;
    private float maxRadius = 25f;
    private float scaleFactor = 0f;
    private Bitmap source;
    private Context context;
    private boolean asyncMode = false;

    BlurBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no source is set. Each call creates and destroys its own RenderScript
     * context, and U8_4 expects four 8-bit channels per pixel, as in ARGB_8888 bitmaps.
     */
    private Bitmap blurBitmap() {
        if(source==null)
            return source;
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap inputBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        // A new same-size bitmap receives the blur output, so input and output allocations match in
        // dimensions. A same-size scale can hand back the source itself, so the output is a copy.
        Bitmap outputBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // copyTo moves the blurred pixels back into outputBitmap, so the allocations and the
        // context are destroyed only after this copy.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }



    @NonNull
    public static BlurBuilder create(Context context) {
        return new BlurBuilder(context);
    }

    public BlurBuilder setSource(Bitmap source) {
        this.source = source;
        return this;
    }

    /**
     * Accepts only values strictly between 0 and 25; anything else, including 0, negatives and 25
     * or more, becomes 25. So setRadius(10) keeps 10, while setRadius(-3) or setRadius(40) gives
     * 25.
     */
    public BlurBuilder setRadius(float radius) {
        if (radius < maxRadius && radius > 0)
            this.radius = radius;
        else
            this.radius = maxRadius;
        return this;
    }


    public BlurBuilder setAsync(boolean async) {
        this.asyncMode = async;
        return this;
    }

    /**
     * Synchronous mode blurs on the calling thread and prints any NullPointerException instead of
     * throwing it. Async mode runs the blur in BlurTask and sets the image once the task finishes.
     */
    public void into(ImageView imageView) {
        if (asyncMode)
            new BlurTask(imageView).execute();
        else {
            try {
                imageView.setImageBitmap(blurBitmap());
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Holds the ImageView only through a WeakReference so a pending blur does not keep the view
     * alive. When the task finishes, nothing is shown if the view is gone or no bitmap was
     * produced.
     */
    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        private WeakReference<ImageView> viewRef;

        public BlurTask(ImageView imageView) {
            this.viewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return blurInBackground();
        }

        protected Bitmap blurInBackground(final Void... params) {
            return blurBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected void showBitmap(Bitmap bitmap) {
            ImageView imageView = viewRef.get();
            if (imageView != null)
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
        }
    }
}
