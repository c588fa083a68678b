package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.config.AdConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: runs the main looper while real time passes for the app's own background threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds or the time is up; returns the condition's last value. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            idle(50);
        }
        return true;
    }

    /** Lets the given real time pass, idling the main looper (and its delayed tasks) meanwhile. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Whether a text stands out from what its window draws behind it (at the view's top-left corner). */
    public static boolean reads(TextView text) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = text.getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        return Math.abs(Color.luminance(shot.getPixel(at[0] + 1, at[1] + 1)) - Color.luminance(text.getCurrentTextColor())) > 0.5f;
    }

    /** FileProvider keeps its roots in a static cache; each test has new folders, so a test that shares files drops it. */
    public static void forgetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** The store's web page for an app, which opens where no store app is installed. */
    public static final String WEB_STORE = "https://play.google.com/store/apps/details?id=";

    /** A phone with no store app: starting an intent nothing handles throws; a browser opens https links. */
    public static void noStoreApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Web");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /**
     * What the editor finds on a phone after the intro: GL ES 2 (GPUImage refuses to start below it), storage and
     * camera granted, the intro's Done recorded, no interstitial from an earlier test.
     */
    public static void editorReady() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AdManager.getInstance().init(app);
        AdManager.getInstance().setFirstLaunch(false);
        AdConfig.appHelper = null;
    }
}
