/*
 * Runs the launch menu. It shows a native ad from whichever provider AdConfig names, starts the
 * mediation SDK when needed, fills a grid from AdConfig.cachedWallpapers whose items open store
 * pages, and wires the create and rate buttons. Tapping create may first wait on an interstitial
 * held in AdConfig. proceedToMain then checks camera and storage permissions before making the
 * photo folder and replacing this screen with MainActivity. AdConfig and AdFlags carry ad objects
 * and an interstitial-shown flag across screens. Back opens AppWall for a result, and only a -15
 * result from it closes this activity.
 */
package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adtiming.mediationsdk.nativead.AdIconView;
import com.adtiming.mediationsdk.nativead.MediaView;
import com.galririo.photo.jodne.wala.app.Utils.AdFlags;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialAdHelper;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialListener;
import com.galririo.photo.jodne.wala.app.adapters.AdListAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

public class StartActivity extends Activity {
    ImageView createArtView, myArtView, rateUsView;
    boolean firstLaunch = true;
    AdListAdapter adapter;
    GridView adGrid;
    Context appContext;
    LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu_new);

        appContext = getApplicationContext();

        bannerLayout = findViewById(R.id.banner_layout);

        // The ADMOB path needs a native ad already stored in AdConfig.admobStartNative. The
        // inflated view is filled from it and replaces whatever adContainer held.
        if (AdConfig.admobStartLoaded && AdConfig.adProvider == AdConfig.AdProvider.ADMOB) {
            FrameLayout frameLayout =
                    findViewById(R.id.adContainer);
            // Place the ad into the Activity.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
            FileUtils.populateNativeAdView(AdConfig.admobStartNative, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        } else if (AdConfig.adtimingStartInfo != null && AdConfig.adProvider == AdConfig.AdProvider.ADTIMING) {
            showNativeAd();
        }

        // initAds runs only when this call returns false.
        if (!com.adtiming.mediationsdk.a_2.a())
            initAds();

        // Any exception while building the grid is printed and skipped, so the button wiring below
        // still runs.
        try {
            // With a non-empty cache, AdManager is given this activity, told to load and then
            // disabled. The grid still uses the list already cached.
            if (AdConfig.cachedWallpapers.size() > 0) {
                AdManager.getInstance().setActivity(this);
                AdManager.getInstance().loadAds();
                AdManager.getInstance().setEnabled(false);
            }

            // An empty cache is refilled from AdManager.getAds. A failure there is swallowed, and
            // the grid gets whatever list AdConfig then holds.
            if (AdConfig.cachedWallpapers.size() <= 0) {
                //noinspection EmptyCatchBlock
                try{
                    AdConfig.cachedWallpapers = AdManager.getInstance().getAds();
                }
                catch(Exception e){}
            }
            adapter = new AdListAdapter(StartActivity.this,
                    AdConfig.cachedWallpapers, 6);
            adGrid = findViewById(R.id.adView);
            adGrid.setAdapter(adapter);

            adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String url_to = ((TextView) view.findViewById(R.id.appURL))
                            .getText().toString();
                    Intent intent_to = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + url_to));
                    // As for Rate us, the web store page is opened if no store app handles it.
                    try {
                        startActivity(intent_to);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url_to)));
                    }

                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        createArtView = findViewById(R.id.createArt);
        myArtView = findViewById(R.id.myArt);
        // My art is set GONE here, so its empty click handler below cannot be reached by a tap.
        myArtView.setVisibility(View.GONE);
        rateUsView = findViewById(R.id.rateUs);

        createArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three paths are tried in order: a ready helper interstitial when none has been
                // shown yet, then a ready house interstitial, then going straight on without an
                // ad.
                if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isInterstitialShown()) {
                    // The flag is set before waiting, so a second tap fails the
                    // isInterstitialShown test and does not start this branch again.
                    AdFlags.setInterstitialShown(true);
                    AdConfig.appHelper.setListener(new InterstitialListener() {
                        @Override
                        public void onAdLoaded() {
                            // Below API 23, permissions are granted at install, so MainActivity is
                            // started, the ad is shown over it and this screen is finished. On 23
                            // and up, proceedToMain checks permissions first.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                AdFlags.setInterstitialShown(true);
                                StartActivity.this.startActivity(new Intent(StartActivity.this, MainActivity.class));

                                AdConfig.appHelper.show();
                                StartActivity.this.finish();

                            } else {
                                proceedToMain();
                            }

                        }

                        // The failure and close callbacks are empty, so if the ad never loads this
                        // tap leaves the user on this screen.
                        @Override
                        public void onAdFailed(String error) {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });

                    // Navigation happens only when the helper calls onAdLoaded after this resume.
                    AdConfig.appHelper.resume();
                } else if (AdConfig.houseInterstitial != null && AdConfig.houseInterstitial.b()) {
                    AdConfig.houseInterstitial.a(new com.lazygeniouz.house.ads.b.a_2() {
                        @Override
                        public void a() {

                        }

                        // Navigation runs from this b() callback after houseInterstitial.a(); the
                        // other callbacks are empty.
                        @Override
                        public void b() {
                            AdConfig.houseInterstitial.a();
                            // This is the same split by API level as above, except that the folder
                            // named by AdConfig.poetryPhotoKey is made under external storage
                            // first. The helper interstitial is shown only if it exists and is not
                            // still loading.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                final File poetryDir = new File(Environment
                                        .getExternalStorageDirectory().toString()
                                        + "/" +  AdConfig.poetryPhotoKey);

                                poetryDir.mkdirs();
                                StartActivity.this.startActivity(new Intent(
                                        StartActivity.this, MainActivity.class));
                                StartActivity.this.overridePendingTransition(
                                        R.anim.slide_from_right,
                                        R.anim.slide_to_left);
                                if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading()) {
                                    AdConfig.appHelper.show();
                                }
                                StartActivity.this.finish();

                            } else {
                                proceedToMain();
                            }
                        }

                        @Override
                        public void c() {

                        }

                        @Override
                        public void d() {

                        }

                        @Override
                        public void a(Exception e) {

                        }
                    });
                    AdConfig.houseInterstitial.c();
                } else {
                    // The flag is cleared when no interstitial path is taken, so a later tap can
                    // try an interstitial again.
                    AdFlags.setInterstitialShown(false);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        final File poetryDir = new File(Environment
                                .getExternalStorageDirectory().toString()
                                + "/" + AdConfig.poetryPhotoKey);

                        poetryDir.mkdirs();
                        StartActivity.this.startActivity(new Intent(
                                StartActivity.this, MainActivity.class));
                        StartActivity.this.overridePendingTransition(
                                R.anim.slide_from_right,
                                R.anim.slide_to_left);
                        if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading()) {
                            AdConfig.appHelper.show();
                        }
                        StartActivity.this.finish();

                    } else {
                        proceedToMain();
                    }
                }
            }

        });


    // Opens this app's own store page, with the same market-then-web fallback as the grid items.
    rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });


        myArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        setupExtras();

    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                // Code 123 matches the requests in proceedToMain, which ask for camera then
                // storage. PERMISSION_GRANTED is 0 and denied is -1, so the sum is 0 only when
                // both are granted: {0, 0} passes, while {0, -1} gives -1 and shows the denied
                // toast.
                if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    final File poetryDir = new File(Environment
                            .getExternalStorageDirectory().toString()
                            + "/" + AdConfig.poetryPhotoKey);
                    poetryDir.mkdirs();
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(R.anim.slide_from_right,
                            R.anim.slide_to_left);
                    Toast.makeText(this, "Permissions granted.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "Permissions denied.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Finishes only when request 15000 from onKeyDown returns result code -15; any other
        // result keeps this screen open.
        if (resultCode == -15 && requestCode == 15000) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back does not close this screen; it opens AppWall, and only a -15 result ends this
            // activity in onActivityResult. Returning true skips the default back handling.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(StartActivity.this, AppWall.class);
                startActivityForResult(intent, 15000);
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each check returns 0 when granted and -1 when denied, so the sum equals PERMISSION_GRANTED
     * only when both permissions are held. For example, camera granted and storage denied gives
     * -1, and permissions are requested.
     */
    protected void proceedToMain() {
        int cameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission + storagePermission
                != PackageManager.PERMISSION_GRANTED) {

            // If the user has declined either permission before, a dialog explains first and OK
            // sends the same request with code 123. Cancel only closes the dialog, leaving the
            // user here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        R.style.MyDialogTheme);
                builder.setMessage("Camera and Write External Storage permissions are required to do the task.");
                builder.setTitle("Please grant those permissions");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(StartActivity.this,
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                    }
                });
                builder.setNeutralButton("Cancel", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        } else {
            // With both permissions held, a ready and unshown helper interstitial delays
            // navigation until onAdLoaded. That callback shows the ad, makes the folder and swaps
            // to MainActivity.
            if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isInterstitialShown()) {
                AdConfig.appHelper.setListener(new InterstitialListener() {
                    @Override
                    public void onAdLoaded() {
                        AdFlags.setInterstitialShown(true);
                        AdConfig.appHelper.show();
                        final File poetryDir = new File(Environment
                                .getExternalStorageDirectory().toString()
                                + "/" + AdConfig.poetryPhotoKey);
                        poetryDir.mkdirs();
                        StartActivity.this.startActivity(new Intent(
                                StartActivity.this, MainActivity.class));
                        StartActivity.this.overridePendingTransition(
                                R.anim.slide_from_right, R.anim.slide_to_left);
                        StartActivity.this.finish();
                    }

                    @Override
                    public void onAdFailed(String error) {

                    }

                    @Override
                    public void onAdClosed() {

                    }


                });
                AdConfig.appHelper.resume();

            } else {
                // Otherwise the helper ad is shown if it exists and is not loading, the flag is
                // cleared, and navigation happens at once.
                if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading()) {
                    AdConfig.appHelper.show();
                }
                AdFlags.setInterstitialShown(false);
                final File poetryDir = new File(Environment
                        .getExternalStorageDirectory().toString()
                        + "/" + AdConfig.poetryPhotoKey);
                poetryDir.mkdirs();
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
                finish();
            }
        }
    }

    /**
     * Uses the app key and interstitial unit id from string resources. On success, a new
     * InterstitialAdHelper replaces AdConfig.appHelper and show is called on it at once. On error
     * nothing is assigned, so AdConfig.appHelper keeps whatever it held before.
     */
    private void initAds() {
        com.adtiming.mediationsdk.a_2.a(this, getString(R.string.adtkey), new com.adtiming.mediationsdk.b_2() {
            @Override
            public void onSuccess() {
                // the initialization is successful
                AdConfig.appHelper = new InterstitialAdHelper(StartActivity.this,
                        getString(R.string.adtinterstitial));
                AdConfig.appHelper.show();
            }

            @Override
            public void onError(com.adtiming.mediationsdk.utils.d.a_2 error) {
                // failed to initialize mediation, cannot load ads
            }
        });

    }

    /**
     * Reads the ad and its info from AdConfig and hides the banner area. It then fills a custom
     * layout's title and button text from the info, registers the title, media, icon and button
     * views with the native ad view, and passes that view to nativeAd.a before adding it to the
     * container.
     */
    private void showNativeAd() {
        //  get the NativeAd object
        com.adtiming.mediationsdk.nativead.b_2 nativeAd = AdConfig.adtimingStartNative;
        com.adtiming.mediationsdk.nativead.a_2 adInfo = AdConfig.adtimingStartInfo;
        bannerLayout.setVisibility(View.INVISIBLE);
        RelativeLayout nativeAdContainer = findViewById(R.id.native_ad_container);

        com.adtiming.mediationsdk.nativead.d_2 nativeAdView = new com.adtiming.mediationsdk.nativead.d_2(this);

        //  binding layout
        View adLayout = View.inflate(this, R.layout.custom_native_layout_likefb, null);

        TextView adTitleText = adLayout.findViewById(R.id.ad_title);
        adTitleText.setText(adInfo.a());

        Button adBtn = adLayout.findViewById(R.id.ad_btn);
        adBtn.setTextColor(Color.WHITE);
        adBtn.setText(adInfo.c());

        MediaView adMedia = adLayout.findViewById(R.id.ad_media);
        AdIconView adIconMedia = adLayout.findViewById(R.id.ad_icon_media);

        // The container is cleared first, so repeated calls leave only one ad view in it.
        nativeAdContainer.removeAllViews();
        nativeAdView.addView(adLayout);
        nativeAdView.setTitleView(adTitleText);
        nativeAdView.setMediaView(adMedia);
        nativeAdView.setAdIconView(adIconMedia);
        nativeAdView.setCallToActionView(adBtn);

        nativeAd.a(nativeAdView);

        // for attach the native ad to container
        adLayout.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        adLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.END_OF);
        nativeAdContainer.addView(nativeAdView, layoutParams);

    }

    private void setupExtras() {
    }
}
