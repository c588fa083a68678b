/*
 * Holds an index, a scale and x/y offsets, which start at 0, 1 and 0.
 */
package com.galririo.photo.jodne.wala.app.Utils;

public class AdjustmentValues {
    private int index=0;
    private float scale=1.0F;
    private float offsetX=0.0F;
    private float offsetY=0.0F;
    public AdjustmentValues(){}
}
