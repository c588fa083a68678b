// Stands in for the Fritz SDK's vision image (not served), under the obfuscated names the app calls:
// a(bitmap) wraps a picture, a(mask, resize) cuts out of it the part the mask covers.
package ai.fritz.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class b_2 {

    private final Bitmap bitmap;

    private b_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static b_2 a(Bitmap bitmap) {
        return new b_2(bitmap);
    }

    /** The wrapped picture, for the predictor. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns a new bitmap with the picture's pixels where the mask has alpha and transparency
     * elsewhere. With resize the mask is stretched over the whole picture, else laid at its corner.
     */
    public Bitmap a(Bitmap mask, boolean resize) {
        Bitmap cut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (resize) {
            canvas.drawBitmap(mask, null, new Rect(0, 0, cut.getWidth(), cut.getHeight()), maskPaint);
        } else {
            canvas.drawBitmap(mask, 0f, 0f, maskPaint);
        }
        return cut;
    }
}
