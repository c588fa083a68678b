package com.galririo.photo.jodne.wala.app.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's installed version.
 */
public class DeviceInfo {

    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * The version code from the package manager, or 0 when the package cannot be read.
     */
    public Integer getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
