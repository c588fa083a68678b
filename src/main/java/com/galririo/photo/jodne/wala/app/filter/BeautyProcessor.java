package com.galririo.photo.jodne.wala.app.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;

/**
 * The beauty pass (mode 6 of the image-tune screen): an edge-preserving smoothing of the skin.
 */
public class BeautyProcessor extends GPUImageBilateralBlurFilter {
}
