package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.galririo.photo.jodne.wala.app.Utils.AdFlags;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.adapters.AdLoader2;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.model.AdItem;
import com.facebook.ads.NativeAd;
import com.lazygeniouz.house.ads.HouseAdsInterstitial;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Splash, middle screen, start menu, app wall, intro, privacy page and help, each started with the
 * intent the app sends, with the replacement server up.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private Application app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdConfig.wallpapers = new ArrayList<AdItem>();
        AdConfig.cachedWallpapers = new ArrayList<AdItem>();
        AdConfig.adProvider = null;
        AdConfig.appHelper = null;
        AdConfig.houseInterstitial = null;
        AdConfig.admobMiddleLoaded = false;
        AdConfig.admobStartLoaded = false;
        AdConfig.adtimingStartInfo = null;
        AdConfig.adtimingMiddleInfo = null;
        AdFlags.setInterstitialShown(false);
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** What the splash does to fill the grids: the promoted-apps list from the server. */
    private void loadServerList() {
        AdConfig.cachedWallpapers = AdLoader2.getInstance().loadAds(AdConfig.adsApiUrl);
        assertTrue(TestSupport.waitFor(() -> AdConfig.cachedWallpapers.size() == 6, 10000));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.idle(100);
        return activity;
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen asked for camera and storage with request 123, and only that (the system's dialog) started. */
    private static void assertAskedForBoth(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertStoreIntent(String pkg, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + pkg, intent.getDataString());
    }

    // Progress, then the start image; continue opens the middle screen. The launch is tracked with the
    // device id, the flag endpoint picks the provider, and the grids' list arrives from the server.
    @Test
    public void splashShowsProgressThenStartImageAndContinueOpensMiddleScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        SplashActivity splash = open(SplashActivity.class, launch);
        RoundCornerProgressBar progress = splash.findViewById(R.id.processProgressBar);
        View startImage = splash.findViewById(R.id.iv_start);
        assertTrue(TestSupport.waitFor(() -> progress.getProgress() > 10, 10000));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, startImage.getVisibility());
        assertFalse(splash.loadingDialog.isShowing()); // the stand-in's model is ready at once

        assertTrue(TestSupport.waitFor(() -> startImage.getVisibility() == View.VISIBLE, 15000));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(AdConfig.AdProvider.ADTIMING, AdConfig.adProvider);
        assertEquals(6, AdConfig.cachedWallpapers.size());
        assertEquals("com.example.photo.frames", AdConfig.cachedWallpapers.get(0).getAppUrl());
        assertTrue(StubServer.recorded().stream().anyMatch(r -> r.contains("analytics.php")
                && r.contains("deviceid=" + FileUtils.getDeviceId(app)) && r.contains("version=1")));

        assertTrue(startImage.performClick());
        next(splash, SplashMiddleActivity.class);
        assertTrue(splash.isFinishing());
    }

    // AdManager keeps the grids' list across launches: a list saved by one run fills the splash grid of the next.
    @Test
    public void splashGridShowsTheListKeptFromAnEarlierRun() throws Exception {
        AdConfig.cachedWallpapers.add(new AdItem("Kept App", "com.example.kept", "http://assets.example/x.png"));
        AdManager.getInstance().init(app);
        AdManager.getInstance().saveCachedList();
        reset(); // a new process: only the preferences remain

        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        GridView grid = splash.findViewById(R.id.adView);
        assertEquals(1, grid.getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Kept App", ((TextView) cell.findViewById(R.id.appName)).getText().toString());
        assertTrue(grid.performItemClick(cell, 0, 0));
        assertStoreIntent("com.example.kept", shadowOf(splash).getNextStartedActivity());
        TestSupport.noStoreApp();
        assertTrue(grid.performItemClick(cell, 0, 0));
        assertEquals(TestSupport.WEB_STORE + "com.example.kept", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    // Continue opens the middle screen when the house interstitial is closed, and when there is no interstitial
    // helper (the ad SDK did not start).
    @Test
    public void splashContinueOpensMiddleScreenAfterTheHouseAdOrWithoutAdHelper() {
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertTrue(TestSupport.waitFor(() -> AdConfig.appHelper != null, 10000));
        AdConfig.appHelper = null;
        AdConfig.houseInterstitial = new HouseAdsInterstitial(splash, "ready") {
            com.lazygeniouz.house.ads.b.a_2 houseListener;
            @Override public void a(com.lazygeniouz.house.ads.b.a_2 l) { houseListener = l; }
            @Override public boolean b() { return true; }
            @Override public void c() { houseListener.b(); } // shown, then closed by the user
        };
        splash.onContinueButtonClick(null);
        next(splash, SplashMiddleActivity.class);

        AdConfig.houseInterstitial = null;
        splash.onContinueButtonClick(null);
        next(splash, SplashMiddleActivity.class);
    }

    // Provider 2 (Audience Network): a loaded splash ad goes into the native ad container.
    @Test
    public void splashShowsALoadedFacebookNativeAd() {
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        AdConfig.facebookSplashNative = new NativeAd(splash, "splash");
        splash.showFacebookNativeAd();
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.native_ad_container)).getChildCount());
        AdConfig.facebookSplashNative = null;
    }

    // Middle screen: the grid shows the promoted apps and a tap sends the store intent; Start asks for camera and
    // storage and, granted, opens the start menu.
    @Test
    public void middleScreenShowsPromotedAppsAndStartOpensStartMenuOnceGranted() {
        loadServerList();
        shadowOf(app).denyPermissions(PERMISSIONS);
        SplashMiddleActivity middle = open(SplashMiddleActivity.class, new Intent(app, SplashMiddleActivity.class));
        RecyclerView grid = middle.findViewById(R.id.recyclerAdView);
        assertEquals(6, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder third = grid.findViewHolderForAdapterPosition(2);
        assertEquals("Name Art", ((TextView) third.itemView.findViewById(R.id.appName)).getText().toString());
        third.itemView.performClick();
        assertStoreIntent("com.example.name.art", shadowOf(middle).getNextStartedActivity());

        middle.findViewById(R.id.tv_start).performClick();
        assertAskedForBoth(middle);

        shadowOf(app).grantPermissions(PERMISSIONS);
        middle.onRequestPermissionsResult(123, PERMISSIONS, new int[]{GRANTED, GRANTED});
        next(middle, StartActivity.class);
        assertTrue(middle.isFinishing());
    }

    // Middle screen, denied: both are needed; with one refused the user stays with "Permissions denied.".
    @Test
    public void middleScreenStaysWhenAPermissionIsDenied() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        SplashMiddleActivity middle = open(SplashMiddleActivity.class, new Intent(app, SplashMiddleActivity.class));
        middle.findViewById(R.id.tv_start).performClick();
        assertAskedForBoth(middle);
        middle.onRequestPermissionsResult(123, PERMISSIONS, new int[]{GRANTED, DENIED});
        assertEquals("Permissions denied.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(middle).getNextStartedActivity());
        assertFalse(middle.isFinishing());
    }

    // Middle screen: back opens the app wall for 15000; it shows the promoted apps; its stay keeps the middle screen
    // and its exit (-15) closes it.
    @Test
    public void middleScreenBackOpensAppWallWhoseExitClosesIt() {
        loadServerList();
        SplashMiddleActivity middle = open(SplashMiddleActivity.class, new Intent(app, SplashMiddleActivity.class));
        assertTrue(middle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowActivity.IntentForResult forResult = shadowOf(middle).getNextStartedActivityForResult();
        assertEquals(15000, forResult.requestCode);
        assertEquals(AppWall.class.getName(), forResult.intent.getComponent().getClassName());

        AppWall wall = open(AppWall.class, forResult.intent);
        GridView grid = wall.findViewById(R.id.appWallGrid);
        assertEquals(6, grid.getCount());
        assertTrue(TestSupport.reads(grid.getChildAt(0).findViewById(R.id.appName)));
        assertTrue(grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 0));
        assertStoreIntent("com.example.hindi.text", shadowOf(wall).getNextStartedActivity());
        wall.findViewById(R.id.appWallStay).performClick();
        assertTrue(wall.isFinishing());
        shadowOf(middle).receiveResult(forResult.intent, shadowOf(wall).getResultCode(), null);
        assertFalse(middle.isFinishing());

        AppWall wall2 = open(AppWall.class, forResult.intent);
        wall2.findViewById(R.id.appWallExit).performClick();
        assertEquals(-15, shadowOf(wall2).getResultCode());
        shadowOf(middle).receiveResult(forResult.intent, shadowOf(wall2).getResultCode(), null);
        assertTrue(middle.isFinishing());
    }

    // Start menu: the grid shows the promoted apps (at most 6) and a tap sends its store intent; Rate us sends the app's
    // own; Create, with the permissions held, opens the editor; back opens the app wall, whose exit closes the menu.
    @Test
    public void startMenuGridRateUsCreateAndBack() {
        loadServerList();
        AdConfig.cachedWallpapers.add(new AdItem("Seventh", "com.example.seventh", "http://assets.example/x.png"));
        shadowOf(app).grantPermissions(PERMISSIONS);
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        GridView grid = start.findViewById(R.id.adView);
        assertEquals(6, grid.getCount());
        View cell = grid.getAdapter().getView(4, null, grid);
        assertTrue(grid.performItemClick(cell, 4, 0));
        assertStoreIntent("com.example.blur.background", shadowOf(start).getNextStartedActivity());

        start.findViewById(R.id.rateUs).performClick();
        assertStoreIntent(app.getPackageName(), shadowOf(start).getNextStartedActivity());

        start.findViewById(R.id.createArt).performClick();
        next(start, MainActivity.class);
        assertTrue(start.isFinishing());

        StartActivity again = open(StartActivity.class, new Intent(app, StartActivity.class));
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowActivity.IntentForResult forResult = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(15000, forResult.requestCode);
        assertEquals(AppWall.class.getName(), forResult.intent.getComponent().getClassName());
        shadowOf(again).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertFalse(again.isFinishing());
        shadowOf(again).receiveResult(forResult.intent, -15, null);
        assertTrue(again.isFinishing());
    }

    // Start menu on a phone with no store app: a grid tap opens the store's web page.
    @Test
    public void startMenuGridTapWithoutStoreAppOpensWebPage() throws Exception {
        loadServerList();
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        TestSupport.noStoreApp();
        GridView grid = start.findViewById(R.id.adView);
        assertTrue(grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0));
        assertEquals(TestSupport.WEB_STORE + "com.example.blur.background", shadowOf(start).getNextStartedActivity().getDataString());
    }

    // Start menu, permissions not yet held: Create asks for them and opens the editor once both are granted.
    @Test
    public void startMenuCreateAsksForPermissionsFirst() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        start.findViewById(R.id.createArt).performClick();
        assertAskedForBoth(start);
        start.onRequestPermissionsResult(123, PERMISSIONS, new int[]{DENIED, GRANTED});
        assertEquals("Permissions denied.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        start.onRequestPermissionsResult(123, PERMISSIONS, new int[]{GRANTED, GRANTED});
        next(start, MainActivity.class);
    }

    private static void pressDone(PhotoJodeIntroActivity intro) {
        intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        TestSupport.idle(300);
        View done = intro.findViewById(com.github.paolorotolo.appintro.R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        TestSupport.idle(100);
    }

    // Intro: the first launch of the editor shows the intro; Done records it and opens the editor; a second launch
    // skips it.
    @Test
    public void firstLaunchShowsIntroWhoseDoneOpensEditorAndIsNotShownAgain() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity first = open(MainActivity.class, new Intent(app, MainActivity.class));
        Intent introIntent = next(first, PhotoJodeIntroActivity.class);
        assertEquals("INTRO", introIntent.getStringExtra("CALLER"));
        assertTrue(first.isFinishing());

        PhotoJodeIntroActivity intro = open(PhotoJodeIntroActivity.class, introIntent);
        pressDone(intro);
        next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());

        MainActivity second = open(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());
    }

    // The privacy button opens the privacy page, which shows its text; help replays the intro, whose Done
    // just closes it.
    @Test
    public void privacyAndHelpButtonsOpenTheirScreens() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        AdManager.getInstance().init(app);
        AdManager.getInstance().setFirstLaunch(false);
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));

        main.findViewById(R.id.iv_privacy).performClick();
        PrivacyPolicy privacy = open(PrivacyPolicy.class, next(main, PrivacyPolicy.class));
        assertTrue(hasText(privacy.getWindow().getDecorView(), app.getString(R.string.core_privacy_text)));

        main.findViewById(R.id.iv_hindi).performClick();
        Intent help = next(main, PhotoJodeIntroActivity.class);
        assertEquals("HELP", help.getStringExtra("CALLER"));
        PhotoJodeIntroActivity intro = open(PhotoJodeIntroActivity.class, help);
        pressDone(intro);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (hasText(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
