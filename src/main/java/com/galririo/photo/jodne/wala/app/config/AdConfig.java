package com.galririo.photo.jodne.wala.app.config;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galririo.photo.jodne.wala.app.Utils.EmptyHolder;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialAdHelper;
import com.galririo.photo.jodne.wala.app.model.AdItem;
import com.lazygeniouz.house.ads.HouseAdsInterstitial;

import java.util.ArrayList;

/**
 * Shared state and constants that every screen reads: folder names, endpoint URLs, intent extra
 * keys, the bitmaps handed between screens, the promoted-apps lists and the ad objects.
 */
public class AdConfig {

    public enum AdProvider {
        ADTIMING, ADMOB, FACEBOOK
    }

    // Folders under the external storage root: saved pictures, and the downloaded packs.
    public static String poetryPhotoKey = "PhotoJodneWala";
    public static String poetryResourcesKey = "PhotoJodneWalaResources";

    // Font, sticker and frame packs are fetched as siteUrl + name + ".zip".
    public static String siteUrl = "http://assets.example/newnameart/packs/";
    // Promoted-apps list ({"advertisements":[{appname, appurl, appicon}]}).
    public static String adsApiUrl = "http://assets.example/newnameart/ads.php";
    // House-ads switch, asked with the package name appended; "0" turns house ads off.
    public static String inHouseAdsUrl = "http://assets.example/newnameart/houseads.php?package=";

    // Intent extra keys.
    public static String bgAdKey = "BG";
    public static String nameAdKey = "NAME";
    public static String symbolAdKey = "SYMBOL";
    public static String textColorKey = "TEXTCOLOR";
    public static String textFontKey = "TEXTFONT";
    public static String isBgKey = "ISBG";

    // Bitmaps handed between screens.
    public static Bitmap bitmap;
    public static Bitmap currentBitmap;
    public static Bitmap eraserBitmap;
    public static Bitmap eraseSourceBitmap;
    public static Bitmap maskBitmap;

    // The last font file picked in the text screen.
    public static String text;

    // Promoted apps: the list the splash loaded and the one the grids show.
    public static ArrayList<AdItem> wallpapers = new ArrayList<AdItem>();
    public static ArrayList<AdItem> cachedWallpapers = new ArrayList<AdItem>();

    // Screen opens counted between interstitials.
    public static int counter = 0;

    public static boolean backFromSaved = false;
    public static Activity currentActivity;
    public static Activity mainActivity;

    // Segmentation model and its helpers.
    public static ai.fritz.b.d.a.a_2 fritzModel;
    public static ai.fritz.b.d.a_2 fritzHelper;
    public static ai.fritz.b.b_2 fritzListener;

    // Ads.
    public static AdProvider adProvider;
    public static InterstitialAdHelper appHelper;
    public static EmptyHolder prefsHelper;
    public static HouseAdsInterstitial houseInterstitial;
    public static boolean houseAdsEnabled = false;
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    public static com.facebook.ads.InterstitialAd fbInterstitialAd;

    // AdMob natives, one per placement.
    public static com.google.android.gms.ads.formats.UnifiedNativeAd admobSplashNative;
    public static com.google.android.gms.ads.formats.UnifiedNativeAd admobStartNative;
    public static com.google.android.gms.ads.formats.UnifiedNativeAd admobSaveNative;
    public static com.google.android.gms.ads.formats.UnifiedNativeAd admobProgressNative;
    public static com.google.android.gms.ads.formats.UnifiedNativeAd admobMiddleNative;
    public static boolean admobSplashLoaded = false;
    public static boolean admobStartLoaded = false;
    public static boolean admobSaveLoaded = false;
    public static boolean admobProgressLoaded = false;
    public static boolean admobMiddleLoaded = false;

    // AdTiming natives: each placement's helper and the ad it receives.
    public static com.adtiming.mediationsdk.nativead.b_2 adtimingSaveNative;
    public static com.adtiming.mediationsdk.nativead.b_2 adtimingStartNative;
    public static com.adtiming.mediationsdk.nativead.b_2 adtimingMiddleNative;
    public static com.adtiming.mediationsdk.nativead.b_2 adtimingSplashNative;
    public static com.adtiming.mediationsdk.nativead.a_2 adtimingSaveInfo;
    public static com.adtiming.mediationsdk.nativead.a_2 adtimingStartInfo;
    public static com.adtiming.mediationsdk.nativead.a_2 adtimingMiddleInfo;
    public static com.adtiming.mediationsdk.nativead.a_2 adtimingSplashInfo;
    public static boolean nativeAdRefresh = false;

    // Audience Network natives.
    public static com.facebook.ads.NativeAd facebookSplashNative;
    public static com.facebook.ads.NativeAd facebookStartNative;
    public static boolean facebookMediaDownloaded = false;
    public static com.facebook.ads.NativeAd facebookNativeAd;
    public static boolean facebookNativeLoaded = false;
}
