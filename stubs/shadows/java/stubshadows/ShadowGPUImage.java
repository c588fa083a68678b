// Stands in for the GPU under Robolectric (tests and the start command only): GPUImage renders a filter with
// OpenGL ES through an EGL pixel buffer, and Robolectric has no EGL natives. This shadow of
// GPUImage.getBitmapWithFilterApplied is a plain pass-through: it applies NO filter and hands back a copy of the
// picture it is given. The rest of GPUImage (its GL ES check, filters, renderer setup) is the library's own code.
package stubshadows;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
