package com.galririo.photo.jodne.wala.app.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * The second pass of the image-tune screen, beside the beauty one: its brightness (mode 7).
 */
public class SecondaryProcessor extends GPUImageBrightnessFilter {
}
