/*
 * Shows a middle screen between the splash and StartActivity. It fills an ad slot from native ads
 * already cached in AdConfig, lists the cached items in a three-column grid, and waits for the
 * start button. A tap tries the AdConfig.appHelper interstitial first, then the house
 * interstitial, then goes straight on. Once an ad closes, the app opens StartActivity directly on
 * devices older than Android M, or runs checkPermissionsAndProceed on newer ones. The AdFlags
 * interstitial-shown flag is shared by all these paths. The back key opens AppWall instead of
 * closing this screen.
 */
package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adtiming.mediationsdk.nativead.AdIconView;
import com.adtiming.mediationsdk.nativead.MediaView;
import com.galririo.photo.jodne.wala.app.adapters.AdRecyclerAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.Utils.AdFlags;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialAdHelper;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

public class SplashMiddleActivity extends Activity {

    private LinearLayout bannerLayout;
    boolean ready = true;
    TextView startButton;
    AdRecyclerAdapter adapter;
    RecyclerView recyclerView;
    Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_middle);

        appContext = getApplicationContext();

        bannerLayout = findViewById(R.id.banner_layout);

        // The Google native path needs both the loaded flag and the ADMOB provider. The ad object
        // is only placed here; it was loaded before this activity started.
        if (AdConfig.admobMiddleLoaded == true && AdConfig.adProvider == AdConfig.AdProvider.ADMOB){
            // load google native ad
            FrameLayout ad_container = findViewById(R.id.adContainer);
            UnifiedNativeAdView inflatedAdView =
                    (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            FileUtils.populateNativeAdView(AdConfig.admobMiddleNative, inflatedAdView);
            // The container is cleared before adding, so it holds only the freshly inflated ad
            // view.
            ad_container.removeAllViews();
            ad_container.addView(inflatedAdView);


        } else if (AdConfig.adtimingMiddleInfo != null && AdConfig.adProvider == AdConfig.AdProvider.ADTIMING){
            // load adtiming native ad
            showNativeAd();
        }

        // ad sdk
        if (!com.adtiming.mediationsdk.a_2.a()) {
            // This runs only when the static a() check returns false. On success, it builds
            // AdConfig.appHelper and shows it, which the start button depends on later.
            initAdSdk();
        }

        startButton = findViewById(R.id.tv_start);

        // recycler view initialization
        recyclerView = findViewById(R.id.recyclerAdView);

        try{

            // When cached items already exist, AdManager is bound to this activity, told to load,
            // and then disabled, in that order.
            if(AdConfig.cachedWallpapers.size() > 0 ){
                AdManager.getInstance().setActivity(SplashMiddleActivity.this);
                AdManager.getInstance().loadAds();
                AdManager.getInstance().setEnabled(false);
            }

            // An empty cache is refilled from AdManager.getAds(). If that throws, the list stays
            // as it was and the grid shows nothing.
            if (AdConfig.cachedWallpapers.size() <= 0){
                try {
                    AdConfig.cachedWallpapers = AdManager.getInstance().getAds();
                } catch (Exception ignored){}
            }


            adapter = new AdRecyclerAdapter(SplashMiddleActivity.this, AdConfig.cachedWallpapers);
            // The grid is vertical with three columns, so seven items fill two full rows and one
            // item on a third row.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(SplashMiddleActivity.this, 3, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } catch (Exception e){
            // Any setup failure is only printed, so the screen still shows with the start button
            // working even if the grid has no adapter.
            e.printStackTrace();
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This branch is taken only while the flag is false. Setting it before show()
                // keeps a second tap during the ad from entering it again.
                if(AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isInterstitialShown()){

                    AdFlags.setInterstitialShown(true);
                    AdConfig.appHelper.setListener(new InterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            // Below Android M there are no runtime permission requests, so
                            // StartActivity is launched at once; from M on, the permission check
                            // decides.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                AdFlags.setInterstitialShown(true);
                                startActivity(new Intent(SplashMiddleActivity.this, StartActivity.class));
                                AdConfig.appHelper.show();
                                finish();
                            }  else checkPermissionsAndProceed();
                        }

                        @Override
                        public void onAdFailed(String e) {

                        }

                        @Override
                        public void onAdLoaded() {

                        }
                    });

                    AdConfig.appHelper.show();

                } else if (AdConfig.houseInterstitial !=null && AdConfig.houseInterstitial.b()){

                    // Only callback b() carries the continuation; the other callbacks do nothing,
                    // so if b() never fires the user stays on this screen.
                    AdConfig.houseInterstitial.a(new com.lazygeniouz.house.ads.b.a_2() {
                        @Override
                        public void a() {

                        }

                        @Override
                        public void c() {

                        }

                        @Override
                        public void b() {
                            AdConfig.houseInterstitial.a();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                // The folder under external storage named by
                                // AdConfig.poetryPhotoKey is created before StartActivity opens.
                                // The mkdirs result is ignored, so an existing folder is fine.
                                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryPhotoKey);
                                folder.mkdirs();
                                startActivity(new Intent(SplashMiddleActivity.this, StartActivity.class));
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                // The app interstitial is shown here only when a helper exists and
                                // is not still loading.
                                if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading()) AdConfig.appHelper.show();
                                finish();
                            } else checkPermissionsAndProceed();
                        }

                        @Override
                        public void a(Exception e) {

                        }

                        @Override
                        public void d() {

                        }
                    });

                    AdConfig.houseInterstitial.c();

                } else {

                    // With no ad to show, the flag is reset so a later tap can use an interstitial
                    // again.
                    AdFlags.setInterstitialShown(false);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryPhotoKey);
                        folder.mkdirs();
                        startActivity(new Intent(SplashMiddleActivity.this, StartActivity.class));
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading()) AdConfig.appHelper.show();
                        finish();
                    }  else checkPermissionsAndProceed();

                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both are granted. For example, 0 + 0 = 0 proceeds, while 0 + -1 = -1 is reported
                // as denied. Both indexes exist because both request calls ask for camera and
                // storage together.
                if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryPhotoKey);
                    folder.mkdirs();
                    startActivity(new Intent(SplashMiddleActivity.this, StartActivity.class));
                    overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                    Toast.makeText(SplashMiddleActivity.this, "Permissions granted.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // After a denial the user stays here, and tapping start runs the check again.
                    Toast.makeText(SplashMiddleActivity.this, "Permissions denied.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case -15:  // -15 for closing app
                // The activity finishes only when AppWall, started with request code 15000,
                // returns result -15. Any other result leaves this screen open.
                if (requestCode == 15000) {
                    finish();
                }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed and AppWall opens for a result, so the activity never closes
        // directly from back.
        if (keyCode ==  KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(SplashMiddleActivity.this, AppWall.class);
            startActivityForResult(intent,15000);
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void checkPermissionsAndProceed() {
        // The same sum rule applies here: one denied permission gives -1 and two give -2, and
        // either case leads to a request.
        if((ContextCompat.checkSelfPermission(SplashMiddleActivity.this,Manifest.permission.CAMERA)+
                ContextCompat.checkSelfPermission(SplashMiddleActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE))!= PackageManager.PERMISSION_GRANTED){
            // If either permission should show a rationale, a dialog explains first. OK sends the
            // same request with code 123; Cancel dismisses it and leaves the user here.
            if(ActivityCompat.shouldShowRequestPermissionRationale(SplashMiddleActivity.this,Manifest.permission.CAMERA)
                    ||ActivityCompat.shouldShowRequestPermissionRationale(SplashMiddleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                AlertDialog.Builder builder=new AlertDialog.Builder(SplashMiddleActivity.this,R.style.MyDialogTheme);
                builder.setMessage("Camera and Write External Storage permissions are required to do the task.");
                builder.setTitle("Please grant those permissions");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(SplashMiddleActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
                    }
                });
                builder.setNeutralButton("Cancel",null);
                AlertDialog dialog=builder.create();
                dialog.show();
            } else {
                // Without a rationale, the request goes straight out, and the answer arrives in
                // onRequestPermissionsResult under code 123.
                ActivityCompat.requestPermissions(SplashMiddleActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
            }
        } else {

            // With both permissions granted, a ready interstitial that has not been shown yet is
            // played first, and StartActivity opens only from its close callback.
            if(AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isInterstitialShown()){
                AdConfig.appHelper.setListener(new InterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        AdFlags.setInterstitialShown(true);
                        AdConfig.appHelper.show();
                        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryPhotoKey);
                        folder.mkdirs();
                        startActivity(new Intent(SplashMiddleActivity.this, StartActivity.class));
                        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                        finish();
                    }

                    @Override
                    public void onAdFailed(String e) {

                    }

                    @Override
                    public void onAdLoaded() {

                    }
                });

                AdConfig.appHelper.show();

            } else {
                // Otherwise the app proceeds at once, showing the app interstitial only if one
                // exists and is not loading, and clearing the flag before launching StartActivity.
                if(AdConfig.appHelper != null && !AdConfig.appHelper.isLoading()) AdConfig.appHelper.show();
                AdFlags.setInterstitialShown(false);
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryPhotoKey);
                folder.mkdirs();
                startActivity(new Intent(SplashMiddleActivity.this, StartActivity.class));
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                finish();
            }


        }
    }


    private void initAdSdk() {
        // The app key and the interstitial unit both come from string resources. An error is
        // ignored, which leaves AdConfig.appHelper unset, so later taps take the house-ad or
        // direct path.
        com.adtiming.mediationsdk.a_2.a(this, getString(R.string.adtkey),
                new com.adtiming.mediationsdk.b_2() {
                    @Override
                    public void onSuccess() {
                        AdConfig.appHelper = new InterstitialAdHelper(SplashMiddleActivity.this, getString(R.string.adtinterstitial)
                        );
                        AdConfig.appHelper.show();
                    }

                    @Override
                    public void onError(com.adtiming.mediationsdk.utils.d.a_2 adtError) {

                    }
                });
    }

    private void showNativeAd() {

        // Both objects come from AdConfig; this method loads nothing itself.
        final com.adtiming.mediationsdk.nativead.b_2 nativeAd = AdConfig.adtimingMiddleNative;
        final com.adtiming.mediationsdk.nativead.a_2 adInfo = AdConfig.adtimingMiddleInfo;

        // INVISIBLE hides the banner area but keeps its space in the layout.
        bannerLayout.setVisibility(View.INVISIBLE);

        RelativeLayout native_ad_container = findViewById(R.id.native_ad_container);

        final com.adtiming.mediationsdk.nativead.d_2 nativeAdView = new com.adtiming.mediationsdk.nativead.d_2(this);

        View layout2FBStyle = View.inflate(SplashMiddleActivity.this, R.layout.custom_native_layout_likefb, null);
        TextView tv_title = layout2FBStyle.findViewById(R.id.ad_title);
        tv_title.setText(adInfo.a());
        Button tv_btn = layout2FBStyle.findViewById(R.id.ad_btn);
        tv_btn.setTextColor(Color.WHITE);
        tv_btn.setText(adInfo.c());
        MediaView media = layout2FBStyle.findViewById(R.id.ad_media);
        AdIconView icon = layout2FBStyle.findViewById(R.id.ad_icon_media);
        native_ad_container.removeAllViews();

        // The title, media, icon and call-to-action views are registered with the ad view before
        // it is passed to nativeAd.a.
        nativeAdView.addView(layout2FBStyle);
        nativeAdView.setTitleView(tv_title);
        nativeAdView.setMediaView(media);
        nativeAdView.setAdIconView(icon);
        nativeAdView.setCallToActionView(tv_btn);
        nativeAd.a(nativeAdView);

        // The inflated layout was created with no parent, and addView above gave it default
        // params, which are widened here to fill the ad view's width.
        ViewGroup.LayoutParams adLayoutParams = layout2FBStyle.getLayoutParams();
        adLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        adLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.END_OF);

        // The container was emptied earlier, so the ad view becomes its only child.
        native_ad_container.addView(nativeAdView, containerParams);

    }


}
