/*
 * Maps a filter number to a new GPUImage filter. Every filter is built with the library's default
 * settings except vibrance, which is given 1.2. Nothing is cached and no state is shared, so two
 * calls with the same number give two separate objects, and changing one never changes another
 * thumbnail's filter.
 */
package com.galririo.photo.jodne.wala.app.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The background filters of the filter strip, numbered 1 to 17. Each call makes a new filter, so
 * every thumbnail keeps its own instance as its tag.
 */
public class FilterFactory {

    /**
     * Stored from the constructor; createFilter does not read it.
     */
    Context context;

    public FilterFactory(Context context) {
        this.context = context;
    }

    /**
     * Any number outside 1..17 gives the plain GPUImageFilter, which leaves the picture unchanged.
     */
    public GPUImageFilter createFilter(int number) {
        // The numbers are fixed positions in the filter strip, so renumbering a case changes which
        // filter a saved position or thumbnail stands for.
        switch (number) {
            case 1:
                return new GPUImageSepiaToneFilter();
            case 2:
                return new GPUImageGrayscaleFilter();
            case 3:
                return new GPUImageVignetteFilter();
            case 4:
                // The only filter given an explicit value; the others keep the strengths and
                // colours their own no-argument constructors set.
                return new GPUImageVibranceFilter(1.2f);
            case 5:
                return new GPUImageHazeFilter();
            case 6:
                return new GPUImageMonochromeFilter();
            case 7:
                return new GPUImageFalseColorFilter();
            case 8:
                return new GPUImagePosterizeFilter();
            case 9:
                // Sketch, toon, smooth toon, emboss, crosshatch and halftone are edge or pattern
                // effects built from neighbouring pixels, unlike the per-pixel colour changes
                // above.
                return new GPUImageSketchFilter();
            case 10:
                return new GPUImageToonFilter();
            case 11:
                return new GPUImageSmoothToonFilter();
            case 12:
                return new GPUImageEmbossFilter();
            case 13:
                return new GPUImageCrosshatchFilter();
            case 14:
                return new GPUImageHalftoneFilter();
            case 15:
                return new GPUImageKuwaharaFilter();
            case 16:
                return new GPUImageColorInvertFilter();
            case 17:
                return new GPUImageSolarizeFilter();
            default:
                // Also the result for 0 and for negative numbers, so a caller can use any value
                // outside the range as "no filter".
                return new GPUImageFilter();
        }
    }
}
