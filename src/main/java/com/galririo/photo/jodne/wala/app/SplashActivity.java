/*
 * Runs the first screen. It fetches a remote flag that picks the ad provider and starts that
 * network's ads, and it loads house-ad and grid-ad lists. A bar counts 0 to 100 and then gives way
 * to a start image, and the continue tap moves on to SplashMiddleActivity. State that must outlive
 * the screen goes into static AdConfig fields: the chosen provider, the interstitial helpers,
 * native ads for several placements and their loaded flags. Network and SDK callbacks fill those
 * fields in whatever order responses arrive. Only splash placements are drawn here; the rest are
 * stored.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtiming.mediationsdk.nativead.AdIconView;
import com.adtiming.mediationsdk.nativead.MediaView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.galririo.photo.jodne.wala.app.Utils.AdFlags;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.Utils.AnalyticsTracker;
import com.galririo.photo.jodne.wala.app.Utils.DeviceInfo;
import com.galririo.photo.jodne.wala.app.Utils.EmptyHolder;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialAdHelper;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialListener;
import com.galririo.photo.jodne.wala.app.adapters.AdListAdapter;
import com.galririo.photo.jodne.wala.app.adapters.AdLoader2;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lazygeniouz.house.ads.HouseAdsInterstitial;

/**
 * Holds only view references, the two HTTP clients and the last house-ads response; anything meant
 * to outlive the activity is written to AdConfig instead.
 */
public class SplashActivity extends Activity {


    private static int splashDelay = 3000;

    /**
     * Raw body of the latest house-ads response, set in loadHouseAdsConfig's success callback and
     * compared against "0".
     */
    String responseText;
    /**
     * houseAdsClient is replaced each time loadHouseAdsConfig runs; flagClient serves the single
     * ad-flag request made in onCreate.
     */
    com.loopj.android.http.AsyncHttpClient houseAdsClient;
    com.loopj.android.http.AsyncHttpClient flagClient;

    //Progress Bar
    RoundCornerProgressBar progressBar;
    ImageView startImage;
    /**
     * Shown in onCreate and closed either by the model-download callback or by the user, because
     * it is cancellable.
     */
    Dialog loadingDialog;
    //ADGrid View
    GridView adGridView;
    /**
     * Created only when the grid is filled from AdManager, so it stays null when the ads API
     * returned a non-empty list.
     */
    AdListAdapter adapter;
    boolean enabled = true;
    /**
     * Assigned only when a Facebook native ad is shown.
     */
    private RelativeLayout nativeAdContainer;
    /**
     * Hidden when the ad-network native ad is placed; it becomes INVISIBLE rather than GONE, so
     * its space in the layout is kept.
     */
    private LinearLayout bannerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        bannerLayout = findViewById(R.id.banner_layout);
        flagClient = new com.loopj.android.http.AsyncHttpClient();
        // The body of this request is a number that selects the ad provider. Every outcome,
        // failure included, starts the ad-network SDK through initAdTiming; its native ads load
        // only when that network is the chosen provider or the fallback.
        flagClient.get(getString(R.string.adflag), new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                        int position;
                        try {
                            // The whole body is parsed with no trimming. The body "1" gives
                            // position 1, but "1\n" makes parseInt throw and ends up as -1.
                            position = Integer.parseInt(new String(response));
                        } catch (NumberFormatException e) {
                            // Unreadable flag falls back to the default provider
                            position = -1;
                        }
                        // Examples: 0, -1 or any unknown number choose ADTIMING with its native
                        // ads. 1 chooses ADMOB and 2 chooses FACEBOOK; both still start the
                        // ad-network SDK for its interstitial but take native ads from their own
                        // network.
                        switch (position) {
                            case 0:
                                AdConfig.adProvider = AdConfig.AdProvider.ADTIMING;
                                initAdTiming(true);
                                break;
                            case 1:
                                AdConfig.adProvider = AdConfig.AdProvider.ADMOB;
                                initAdTiming(false);
                                initAdMob();
                                break;
                            case 2:
                                AdConfig.adProvider = AdConfig.AdProvider.FACEBOOK;
                                initAdTiming(false);
                                // Facebook native ads are created and loaded only once per
                                // process, because loadFacebookNativeAds checks for an existing
                                // splash ad.
                                loadFacebookNativeAds();
                                break;
                            default:
                                AdConfig.adProvider = AdConfig.AdProvider.ADTIMING;
                                initAdTiming(true);
                                break;
                        }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
                // On a failed request adProvider is not assigned, so it keeps whatever value
                // AdConfig already held, while the ad-network SDK still starts with native ads.
                initAdTiming(true);
            }
        });
        //LoadHouse Ads config
        loadHouseAdsConfig(getApplicationContext().getPackageName());

        FileUtils.getDeviceId(getApplicationContext());

        //Init LoadingDialog
        loadingDialog = createLoadingDialog();
        loadingDialog.show();
        //Init Fritz ai
        ai.fritz.core.b_2.a(this, "YOUR_FRITZ_API_KEY");
        //create an empty model
        AdConfig.fritzModel = new ai.fritz.b.d.a.a_2();
        //download the model with a callback
        ai.fritz.b.a_2.b
                .a(AdConfig.fritzModel, new ai.fritz.b.d_2<ai.fritz.b.d.a_2>() {
                    @Override
                    public void a(ai.fritz.b.d.a_2 model) { // called once downloaded
                        // Stored in a static AdConfig field, so the model stays reachable after
                        // this activity finishes.
                        AdConfig.fritzHelper = model;
                        // This download callback dismisses the loading dialog. The dialog is
                        // cancellable, so without the model (e.g. offline) the user can still
                        // close it and go on.
                        loadingDialog.dismiss();
                    }

                });


        //Get references to progress bar and start image
        initProgressBar();
        // Runs synchronously during onCreate; see loadBitmapFactories for when the ad grid gets an
        // adapter.
        loadBitmapFactories();

        // The empty Integer array reaches countProgress, which ignores it; the task only drives
        // the progress bar.
        new LoadProgressTask().execute(new Integer[0]);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        // Reports the app name, app version and device id once for each onCreate.
        AnalyticsTracker.getInstance().track(getString(R.string.appName), deviceInfo.getVersion().toString(),
                FileUtils.getDeviceId(this));
    }

    /**
     * Must run before LoadProgressTask starts, because the task's main-thread callbacks use
     * progressBar and startImage.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.processProgressBar);
        startImage = findViewById(R.id.iv_start);
        // The start image stays hidden until the progress task finishes.
        startImage.setVisibility(View.GONE);
    }

    /**
     * Builds a dialog with no title bar, a custom theme and an indefinite-processing layout; it is
     * cancellable, so the back key closes it.
     */
    public Dialog createLoadingDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_infinite_processing);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Checks the interstitial sources in a fixed order: a ready ad-network helper first, then a
     * loaded house interstitial, then direct navigation.
     */
    public void onContinueButtonClick(View view) {

        // With the ad-network helper, the next screen opens only from the listener's onAdLoaded
        // callback, which also records that the splash ad was shown. onAdFailed and onAdClosed are
        // empty, so in those cases the activity stays open.
        if (AdConfig.appHelper != null && AdConfig.appHelper.isReady()) {
            AdConfig.appHelper.setListener(new InterstitialListener() {
                @Override
                public void onAdLoaded() {
                    AdFlags.setSplashShown(true);
                    startActivity(new Intent(SplashActivity.this, SplashMiddleActivity.class));
                    finish();
                }

                @Override
                public void onAdFailed(String reason) {

                }

                @Override
                public void onAdClosed() {

                }
            });
            AdConfig.appHelper.show();
        } else if (AdConfig.houseInterstitial != null && AdConfig.houseInterstitial.b()) {
            // Only the b() callback moves on. It calls a() on the interstitial, opens the next
            // screen with the slide animation and finishes this one; the other four callbacks are
            // empty.
            AdConfig.houseInterstitial.a(new com.lazygeniouz.house.ads.b.a_2() {
                @Override
                public void b() {
                    AdConfig.houseInterstitial.a();
                    startActivity(new Intent(SplashActivity.this, SplashMiddleActivity.class));
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    finish();
                }

                @Override
                public void a() {

                }

                @Override
                public void a(Exception e) {

                }

                @Override
                public void c() {

                }

                @Override
                public void d() {

                }
            });
            AdConfig.houseInterstitial.c();
        } else {
            // This is the path when no interstitial is ready. Like the house-ad path, it starts the
            // next screen, then slides and finishes.
            startActivity(new Intent(this, SplashMiddleActivity.class));
            // overridePendingTransition must follow startActivity to apply the slide to this
            // transition.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fills AdConfig.wallpapers from the ads API first and falls back to AdManager only when that
     * list is null or empty. The grid view gets its adapter only in that fallback path.
     */
    private void loadBitmapFactories() {
        try {
            // After these two assignments, wallpapers and cachedWallpapers refer to the same list
            // object.
            AdConfig.wallpapers = AdLoader2.getInstance().loadAds(AdConfig.adsApiUrl);
            AdConfig.cachedWallpapers = AdConfig.wallpapers;
            if (AdConfig.wallpapers != null && AdConfig.wallpapers.size() > 0) {
                // Returning here leaves the grid view with no adapter.
                return;
            }
            AdManager.getInstance().loadAds(this);
        } catch (Exception e) {
            // Any exception from the API load or the AdManager load ends the method here, so the
            // grid step below never runs.
            e.printStackTrace();
            return;
        }
        // The ad grid is only filled from the ad manager when the API returned nothing
        try {
            // AdConfig.wallpapers is replaced only when AdManager holds ads; otherwise the earlier
            // null or empty value stays.
            if (!AdManager.getInstance().isEmpty()) {
                AdConfig.wallpapers = AdManager.getInstance().getAds();
                if (AdConfig.wallpapers.size() > 0) {
                    adapter = new AdListAdapter(this, AdConfig.wallpapers, 6);
                    adGridView = findViewById(R.id.adView);
                    adGridView.setAdapter(adapter);
                    adGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView textView = view.findViewById(R.id.appURL);
                            String appURL = textView.getText().toString();
                            Intent appPlayStoreLinkIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appURL));
                            try {
                                startActivity(appPlayStoreLinkIntent);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appURL)));
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests inHouseAdsUrl with the package name appended directly, with no separator, and on
     * success decides from the body whether house ads are on.
     */
    public void loadHouseAdsConfig(String packageName) {
        houseAdsClient = new com.loopj.android.http.AsyncHttpClient();
        try {
            houseAdsClient.get(AdConfig.inHouseAdsUrl + packageName, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable t) {

                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                    responseText = new String(response);

                    // Only the exact body "0" turns house ads off; any other body, such as "1" or
                    // "0 " with a trailing space, turns them on.
                    if (responseText.equals("0")) {
                        AdConfig.houseAdsEnabled = false;

                    } else {
                        AdConfig.houseAdsEnabled = true;
                        try {
                            // Requests a limit of one interstitial-type ad and stores the result
                            // for onContinueButtonClick. If the constructor or a() throws, the
                            // error is only logged and houseAdsEnabled stays true.
                            // houseInterstitial is then left unset when the constructor failed, or
                            // assigned when only a() failed.
                            AdConfig.houseInterstitial = new HouseAdsInterstitial(SplashActivity.this, getString(R.string.houseadurl) + "?limit=1&type=interstitial");
                            AdConfig.houseInterstitial.a();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw AsyncTask, so the generic overrides cast between Object and Integer and forward to the
     * typed helpers below.
     */
    private class LoadProgressTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a background thread, so it may sleep; the UI is touched only through
            // publishProgress, which calls onProgressUpdate on the main thread.
            return countProgress((Integer[]) objects);
        }

        @Override
        protected void onPostExecute(Object integer) {
            onLoadFinished((Integer) integer);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);

        }

        /**
         * Publishes 0 through 100, one step every 50 ms, so the bar takes about 101 × 50 = 5050 ms
         * to fill. An interrupted sleep is caught before i++, so that step is retried rather than
         * skipped. The returned 0 only reaches onLoadFinished, which does not use it.
         */
        protected Integer countProgress(Integer... objects) {
            int i = 0;
            while (i <= 100) {
                try {
                    Thread.sleep(50);
                    publishProgress(new Integer[]{i});
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread once countProgress returns, and swaps the finished bar for the
         * start image.
         */
        protected void onLoadFinished(Integer integers) {
            super.onPostExecute(integers);
            progressBar.setVisibility(View.GONE);
            startImage.setVisibility(View.VISIBLE);
        }

        /**
         * values[0] is the single step sent by publishProgress, between 0 and 100.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0].intValue());
        }
    }

    /**
     * Only the first call in the process creates and loads the ads, because facebookSplashNative
     * is static and checked for null. The start ad has no listener here and is only kept in
     * AdConfig.
     */
    private void loadFacebookNativeAds() {
        if (AdConfig.facebookSplashNative == null) {
            AdConfig.facebookSplashNative = new NativeAd(this, getString(R.string.facebook_native_splash));
            AdConfig.facebookStartNative = new NativeAd(this, getString(R.string.facebook_native_start));
            AdConfig.facebookSplashNative.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Records whether the splash ad's media finished downloading; onError resets
                    // the flag to false.
                    AdConfig.facebookMediaDownloaded = true;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdConfig.facebookMediaDownloaded = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Draws only when the loaded ad is the same object as the splash ad stored in
                    // AdConfig.
                    if (AdConfig.facebookSplashNative != null && AdConfig.facebookSplashNative == ad) {
                        showFacebookNativeAd();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            AdConfig.facebookSplashNative.loadAd();
            AdConfig.facebookStartNative.loadAd();
        }
    }

    /**
     * Detaches the ad from any earlier view, renders it into the 300-height template with fixed
     * colours, makes the attribution label visible and adds the result to native_ad_container.
     */
    public void showFacebookNativeAd() {
        AdConfig.facebookSplashNative.unregisterView();
        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                .setBackgroundColor(Color.WHITE)
                .setAutoplay(true)
                .setButtonColor(Color.BLUE)
                .setButtonTextColor(Color.WHITE)
                .setTitleTextColor(Color.BLACK)
                .setDescriptionTextColor(Color.DKGRAY)
                .setButtonBorderColor(Color.DKGRAY);
        View adView = NativeAdView.render(this, AdConfig.facebookSplashNative, NativeAdView.Type.HEIGHT_300, viewAttributes);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        TextView textView = findViewById(R.id.attribution);
        textView.setVisibility(View.VISIBLE);

        nativeAdContainer.addView(adView);
    }
    /**
     * Private and called only from initAdTiming's success callback, so it runs after the SDK
     * reports a successful start.
     */
    private void loadAdtInterstitial() {

        // The helper is created once and kept in AdConfig, so later calls reuse it. Its listener
        // is set after show() and is later replaced by onContinueButtonClick.
        if (AdConfig.appHelper == null) {
            AdConfig.appHelper = new InterstitialAdHelper(this, getString(R.string.adtinterstitial));
            AdConfig.appHelper.show();
            AdConfig.appHelper.setListener(new InterstitialListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("ADTIMING", "AD CLOSED");
                }

                @Override
                public void onAdFailed(String reason) {
                    Log.e("ADTIMING", "ADFAILED " + reason);
                }

                @Override
                public void onAdClosed() {
                    Log.e("ADTIMING", "AD CLICKED");
                }
            });
        }

    }

    /**
     * Makes sure AdConfig.prefsHelper exists, then starts the SDK with the adtkey string. The
     * interstitial and native loads run only from the success callback, so an error leaves no
     * interstitial helper and no native ads from this network.
     */
    public void initAdTiming(boolean loadNative) {
        if(AdConfig.prefsHelper == null){
            AdConfig.prefsHelper =new EmptyHolder();
        }
        com.adtiming.mediationsdk.a_2.a(this, getString(R.string.adtkey), new com.adtiming.mediationsdk.b_2() {
            @Override
            public void onSuccess() {
                loadAdtInterstitial();
                // loadNative is true only for provider 0, for unknown or unreadable flags and when
                // the flag request fails.
                if (loadNative) {
                    loadAdtNativeAds();
                }


            }

            @Override
            public void onError(com.adtiming.mediationsdk.utils.d.a_2 error) {

            }
        });
    }

    /**
     * There are four placements (splash, middle, save, start), each pairing a helper with the ad it
     * receives. Only the splash ad is displayed on this screen. The other three are only stored in AdConfig.
     */
    public void loadAdtNativeAds() {
        // The splash listener stores the ad in adtimingSplashInfo before calling showAdtNativeAd,
        // which reads it back from that field.
        AdConfig.adtimingSplashNative = new com.adtiming.mediationsdk.nativead.b_2(this, "YOUR_PLACEMENT_ID_1", new com.adtiming.mediationsdk.nativead.c_2() {
            @Override
            public void onAdReady(com.adtiming.mediationsdk.nativead.a_2 nativeAd) {
                AdConfig.adtimingSplashInfo = nativeAd;
                showAdtNativeAd();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailed(String reason) {
            }
        });
        // adtimingSplashNative is assigned before a() is called on it, so the helper is already in
        // AdConfig when showAdtNativeAd reads it.
        AdConfig.adtimingSplashNative.a();

        // The middle, save and start helpers are created anew on every call and overwrite their
        // AdConfig fields, because nothing here checks for an existing helper.
        AdConfig.adtimingMiddleNative = new com.adtiming.mediationsdk.nativead.b_2(this, "YOUR_PLACEMENT_ID_2", new com.adtiming.mediationsdk.nativead.c_2() {
            @Override
            public void onAdReady(com.adtiming.mediationsdk.nativead.a_2 nativeAd) {
                AdConfig.adtimingMiddleInfo = nativeAd;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailed(String reason) {
            }
        });
        AdConfig.adtimingMiddleNative.a();


        AdConfig.adtimingSaveNative = new com.adtiming.mediationsdk.nativead.b_2(this, "YOUR_PLACEMENT_ID_3", new com.adtiming.mediationsdk.nativead.c_2() {
            @Override
            public void onAdReady(com.adtiming.mediationsdk.nativead.a_2 nativeAd) {
                AdConfig.adtimingSaveInfo = nativeAd;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailed(String reason) {
            }
        });
        AdConfig.adtimingSaveNative.a();


        AdConfig.adtimingStartNative = new com.adtiming.mediationsdk.nativead.b_2(this, "YOUR_PLACEMENT_ID_4", new com.adtiming.mediationsdk.nativead.c_2() {
            @Override
            public void onAdReady(com.adtiming.mediationsdk.nativead.a_2 nativeAd) {
                AdConfig.adtimingStartInfo = nativeAd;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailed(String reason) {
            }
        });
        AdConfig.adtimingStartNative.a();

    }

    /**
     * Builds a custom native layout for the splash ad and places it in native_ad_container.
     */
    private void showAdtNativeAd() {

        com.adtiming.mediationsdk.nativead.b_2 adtimingNativeHelper = AdConfig.adtimingSplashNative;
        com.adtiming.mediationsdk.nativead.a_2 adInfo = AdConfig.adtimingSplashInfo;
        bannerLayout.setVisibility(View.INVISIBLE);

        RelativeLayout layout = findViewById(R.id.native_ad_container);
        com.adtiming.mediationsdk.nativead.d_2 adView = new com.adtiming.mediationsdk.nativead.d_2(this);
        View adViewComponent = View.inflate(this, R.layout.custom_native_layout_likefb, null);
        TextView tvTitle = adViewComponent.findViewById(R.id.ad_title);
        tvTitle.setText(adInfo.a());
        Button btnAction = adViewComponent.findViewById(R.id.ad_btn);
        btnAction.setTextColor(Color.WHITE);
        btnAction.setText(adInfo.c());
        MediaView mediaView = adViewComponent.findViewById(R.id.ad_media);
        AdIconView iconView = adViewComponent.findViewById(R.id.ad_icon_media);
        // Clearing first keeps only one native view in the container, however many times this
        // method runs.
        layout.removeAllViews();
        adView.addView(adViewComponent);
        adView.setTitleView(tvTitle);
        adView.setMediaView(mediaView);
        adView.setAdIconView(iconView);
        adView.setCallToActionView(btnAction);
        adtimingNativeHelper.a(adView);
        // The inflated layout had no parent, so it has layout params only after adView.addView
        // above supplied default ones; moved above that call, these lines would fail. They make
        // the layout fill adView's width and wrap its height.
        adViewComponent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        adViewComponent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // adView itself is added to the container with wrap_content in both directions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.END_OF);
        layout.addView(adView, lp);

    }
    /**
     * Starts the Mobile Ads SDK with an empty completion callback and requests the native ads
     * right away, without waiting for that callback.
     */
    public void initAdMob(){
        MobileAds.initialize(this, initializationStatus -> {

        });

        this.loadAdMobNativeAds();
    }
    /**
     * There are five placements (splash, start, progress, save, middle), each ad stored in the
     * AdConfig field named for it. Only the splash ad is put on screen here.
     */
    public void loadAdMobNativeAds() {

        // One builder per placement, each with its own ad unit id string; each builder below is
        // built and loads exactly once.
        AdLoader.Builder splashBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_splash));
        AdLoader.Builder startBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_start));
        AdLoader.Builder progressBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_progress));
        AdLoader.Builder saveBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_save));
        AdLoader.Builder middleBuilder = new AdLoader.Builder(this, getString(R.string.admob_native_middle));

        //Splash
        splashBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Destroy the previous ad before replacing it.
                if (AdConfig.admobSplashNative != null) {
                    AdConfig.admobSplashNative.destroy();
                }
                AdConfig.admobSplashNative = nativeAd;
                // Only the splash ad is drawn: ad_unified is inflated, filled by
                // FileUtils.populateNativeAdView and swapped into adContainer, which is cleared
                // first so only one ad view remains.
                FrameLayout frameLayout = findViewById(R.id.adContainer);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                FileUtils.populateNativeAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        splashBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The splash loaded flag is set only here, not in the unified-ad callback above.
                AdConfig.admobSplashLoaded = true;
            }
        }).build().loadAd(new AdRequest.Builder().build());



        //Start
        startBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // As with splash, the old ad is destroyed before the field is reused. For start,
                // progress and save, the loaded flag is set both in this callback and in
                // onAdLoaded.
                if (AdConfig.admobStartNative != null) {
                    AdConfig.admobStartNative.destroy();
                }
                AdConfig.admobStartNative = nativeAd;
                AdConfig.admobStartLoaded = true;
            }
        });
        startBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load only calls super, so the stored ad and its loaded flag keep their
                // earlier values.
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdConfig.admobStartLoaded = true;
            }
        }).build().loadAd(new AdRequest.Builder().build());
        
        //Progress
        progressBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                if (AdConfig.admobProgressNative != null) {
                    AdConfig.admobProgressNative.destroy();
                }
                AdConfig.admobProgressNative = nativeAd;

                AdConfig.admobProgressLoaded = true;
            }
        });
        progressBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdConfig.admobProgressLoaded = true;
            }
        }).build().loadAd(new AdRequest.Builder().build());


        //Save
        saveBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                if (AdConfig.admobSaveNative != null) {
                    AdConfig.admobSaveNative.destroy();
                }
                AdConfig.admobSaveNative = nativeAd;
                AdConfig.admobSaveLoaded = true;
            }
        });
        saveBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdConfig.admobSaveLoaded = true;
            }
        }).build().loadAd(new AdRequest.Builder().build());

        //Middle
        middleBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Unlike start, progress and save, this callback stores the ad without setting a
                // flag; admobMiddleLoaded is set only in onAdLoaded below.
                if (AdConfig.admobMiddleNative != null) {
                    AdConfig.admobMiddleNative.destroy();
                }
                AdConfig.admobMiddleNative = nativeAd;
            }
        });
        middleBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdConfig.admobMiddleLoaded = true;

            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

}
