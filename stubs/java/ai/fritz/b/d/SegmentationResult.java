// Stands in for the Fritz SDK's segmentation result (not served; the app only chains on it, so the
// name is the stand-in's own): a(class, alpha, clipAbove, zeroBelow) draws the mask of one class.
package ai.fritz.b.d;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SegmentationResult {

    private final int width;
    private final int height;

    SegmentationResult(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A picture-sized mask in the class colour. The stand-in scores every pixel 1 for the person, at
     * or above any clipping score, so the mask covers the whole picture at the given alpha.
     */
    public Bitmap a(d_2 maskClass, int alpha, float clipAbove, float zeroBelow) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.argb(alpha, Color.red(maskClass.color), Color.green(maskClass.color),
                Color.blue(maskClass.color)));
        return mask;
    }
}
