package deviceutils;

import android.content.Context;

import com.galririo.photo.jodne.wala.app.Utils.FileUtils;

/**
 * Keeps the context it is built with, so getDeviceId() can be called statically afterwards.
 */
public class DeviceHelper {

    private static Context context;

    public DeviceHelper(Context context) {
        DeviceHelper.context = context.getApplicationContext();
    }

    public static String getDeviceId() {
        return FileUtils.getDeviceId(context);
    }
}
