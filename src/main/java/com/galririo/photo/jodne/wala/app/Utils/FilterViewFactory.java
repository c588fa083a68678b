/*
 * Builds clickable preview ImageViews from a bitmap, rendering it through a GPUImage filter when
 * one is given. createFilteredView is the entry point and calls applyFilter, which renders with a
 * fresh GPUImage each time. The fields keep the filter and GPUImage from the latest call, and the
 * next call overwrites them.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class FilterViewFactory {

    jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;
    Context context = null;
    jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = null;

    public FilterViewFactory(Context context) {
        this.context = context;
    }

    public ImageView createFilteredView(Bitmap icon,
                                        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter,
                                        View.OnClickListener onClicked) {


        ImageView imageView;

        imageView = createImageView();

        this.filter = filter;
        if (filter != null) {
            //adding filter to preview
            imageView.setImageBitmap(applyFilter(icon, filter));
            // FIT_XY stretches the filtered bitmap to the view's bounds; the unfiltered view keeps
            // the default scale type.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            //no filter
            imageView.setImageBitmap(icon);

        }

        imageView.setOnClickListener(onClicked);
        imageView.setBackgroundDrawable(null);
        // The filter, or null for the unfiltered view, is stored as the tag so code holding the
        // view can read it back with getTag.
        imageView.setTag(filter);

        return imageView;
    }

    // Private Methods


    private Bitmap applyFilter(Bitmap originalBitmap,
                               jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter) {

        // requestRender followed by getBitmapWithFilterApplied returns the bitmap with the filter
        // drawn in. This instance then replaces the one kept from the previous call.
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        gpuImage.setImage(originalBitmap);
        gpuImage.setFilter(filter);
        gpuImage.requestRender();

        this.gpuImage = gpuImage;
        return gpuImage.getBitmapWithFilterApplied();
    }

    private ImageView createImageView() {
        return new ImageView(context);
    }


}
