/*
 * Shows a saved image whose file path comes in the PATH extra. The image can be shared to
 * Facebook, Instagram, WhatsApp, or any app through a chooser. A grid of promoted apps is filled
 * from AdConfig.cachedWallpapers. Ad state lives in static AdConfig fields: a stored native ad
 * takes the grid's place, a loaded, non-invalidated Facebook native ad hides the grid, and
 * pressing back sets AdConfig.backFromSaved. The three named share buttons send the file at PATH,
 * while More sends images/image.png from the app cache directory.
 */
package com.galririo.photo.jodne.wala.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.adtiming.mediationsdk.nativead.AdIconView;
import com.adtiming.mediationsdk.nativead.MediaView;
import com.adtiming.mediationsdk.nativead.a_2;
import com.adtiming.mediationsdk.nativead.b_2;
import com.adtiming.mediationsdk.nativead.d_2;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.adapters.AdListAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;

import java.io.File;

public class PhotoJodeSavedActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView facebookButton, instagramButton, whatsappButton,moreButton,savedImage;
    File file;
    /**
     * Set from the PATH extra in onCreate; onClick builds a new File from it each time to make a
     * content URI for the named apps.
     */
    String path;
    /**
     * Used only for the on-screen preview, never for sharing.
     */
    Uri imageUri;
    GridView adGrid;
    AdListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // The grid must be found before showNativeAd runs, because that method hides it.
        adGrid = findViewById(R.id.adView);
        // Any exception while rendering the native ad is printed and the screen carries on without
        // it.
        try {
            if (AdConfig.adtimingSaveNative !=null )
           showNativeAd();
        }catch (Exception e){
            e.printStackTrace();
        }
        // PATH must be present: new File(null) throws NullPointerException, and nothing here
        // catches it.
        path = getIntent().getStringExtra("PATH");
        file = new File(path);

        facebookButton = findViewById(R.id.shareFacebook);
        instagramButton = findViewById(R.id.shareInstagram);
        whatsappButton = findViewById(R.id.shareWhatsapp);
        moreButton = findViewById(R.id.shareMore);

        savedImage= findViewById(R.id.savedImage);
        // From Android 7 the preview uses the bare path parsed as a Uri, not a file: URI; either
        // way it only feeds setImageURI below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            imageUri = Uri.parse(file.toString());
        }else
            imageUri = Uri.fromFile(file);

        savedImage.setImageURI(imageUri);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);


        try {
            // A non-empty in-memory list is persisted through AdManager, after init(this). If the
            // list is null, size() throws and the catch below swallows it.
            if (AdConfig.cachedWallpapers.size()>0){
                AdManager.getInstance().init(this);
                AdManager.getInstance().saveCachedList();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // An empty list is replaced by the stored copy, so the grid still has entries after
            // the in-memory list was cleared.
            if (AdConfig.cachedWallpapers!=null && AdConfig.cachedWallpapers.size()<=0)
                AdConfig.cachedWallpapers = AdManager.getInstance().loadCachedList();

        // Built inside the try, so if loading fails the grid stays without an adapter.
        adapter = new AdListAdapter(this,AdConfig.cachedWallpapers,6);
        adGrid.setAdapter(adapter);
        adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView urlText;
                urlText = view.findViewById(R.id.appURL);
                String url = urlText.getText().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+url));
                startActivity(intent);
            }
        });
        }catch (Exception e){e.printStackTrace();}
        // When a Facebook native ad is loaded and still valid, the promoted-app grid is hidden.
        if (AdConfig.facebookNativeLoaded &&
                !AdConfig.facebookNativeAd.isAdInvalidated()
                )
            adGrid.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shareFacebook:
                try {
                    Intent share_fb = new Intent(Intent.ACTION_SEND);
                    // A content URI: Android 7 and later refuse to send file: URIs to other apps.
                    Uri uri = FileProvider.getUriForFile(this, "com.galririo.photo.jodne.wala.app.provider", new File(path));

                    // The shared file is sent as image/jpeg, whatever its real extension.
                    share_fb.setType("image/jpeg");
                    share_fb.putExtra(Intent.EXTRA_STREAM, uri);
                    // Without this grant the receiving app could not open the content URI.
                    share_fb.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Restricting the intent to one package makes startActivity throw
                    // ActivityNotFoundException when that app is missing; the catch turns this
                    // into the toast.
                    share_fb.setPackage("com.facebook.katana");
                    startActivity(share_fb);
                }catch (Exception e){e.printStackTrace();
                Toast.makeText(this, "Facebook app not found", Toast.LENGTH_SHORT).show();}
                break;
            case R.id.shareInstagram:
                try {
                    Intent share_inst = new Intent(Intent.ACTION_SEND);
                    // A content URI: Android 7 and later refuse to send file: URIs to other apps.
                    Uri uri = FileProvider.getUriForFile(this, "com.galririo.photo.jodne.wala.app.provider", new File(path));
                    share_inst.setType("image/jpeg");
                    share_inst.putExtra(Intent.EXTRA_STREAM, uri);
                    share_inst.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share_inst.setPackage("com.instagram.android");
                    startActivity(share_inst);
                }catch (Exception e){e.printStackTrace();
                    Toast.makeText(this, "Instagram app not found", Toast.LENGTH_SHORT).show();}
                break;
            case R.id.shareWhatsapp:
                try {
                    Intent share_whts = new Intent(Intent.ACTION_SEND);
                    // A content URI: Android 7 and later refuse to send file: URIs to other apps.
                    Uri uri = FileProvider.getUriForFile(this, "com.galririo.photo.jodne.wala.app.provider", new File(path));
                    share_whts.setType("image/jpeg");
                    share_whts.putExtra(Intent.EXTRA_STREAM, uri);
                    share_whts.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share_whts.setPackage("com.whatsapp");
                    startActivity(share_whts);
                }catch (Exception e){e.printStackTrace();
                    Toast.makeText(this, "Whatsapp not found", Toast.LENGTH_SHORT).show();}
                break;
            case R.id.shareMore:
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    // More ignores PATH and shares the cached images/image.png. getUriForFile
                    // throws IllegalArgumentException if the provider does not cover that folder,
                    // and the catch reports this with a toast.
                    File imagePath = new File(App.instance.getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");

                    Uri contentUri = FileProvider.getUriForFile(this, "com.galririo.photo.jodne.wala.app.provider", newFile);

                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type comes from the provider for this file, not from a fixed string
                    // as in the named-app cases.
                    sharingIntent.setDataAndType(contentUri,getContentResolver().getType( contentUri));
                    sharingIntent.putExtra( Intent.EXTRA_STREAM , contentUri);

                    startActivity(Intent.createChooser(sharingIntent, "Share Your Name Art"));
                }catch (Exception e){e.printStackTrace();Toast.makeText(this, "Could not share file. Try again.", Toast.LENGTH_SHORT).show();}
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The flag is set before super.onBackPressed() finishes this activity, so it is already
        // true when the previous screen resumes.
        AdConfig.backFromSaved=true;

        super.onBackPressed();
    }

    /**
     * Builds a native ad view from AdConfig.adtimingSaveNative and AdConfig.adtimingSaveInfo and
     * puts it in the ad container. The promoted-app grid is hidden first so the ad takes its
     * place.
     */
    private void showNativeAd(){

        adGrid.setVisibility(View.GONE);

        b_2 ad = AdConfig.adtimingSaveNative;
        a_2 data = AdConfig.adtimingSaveInfo;
        RelativeLayout adContainer = findViewById(R.id.adt_native_ad_container);
        d_2 nativeAdView = new d_2(this);
        View maskView = View.inflate(this, R.layout.custom_native_layout_likefb, null);
        TextView titleView = maskView.findViewById(R.id.ad_title);
        // The title and, below, the button text both come from the info object held in
        // AdConfig.adtimingSaveInfo.
        titleView.setText(data.a());

        Button ctaBtn = maskView.findViewById(R.id.ad_btn);
        ctaBtn.setText(data.c());

        MediaView mediaView = maskView.findViewById(R.id.ad_media);
        AdIconView adIconView = maskView.findViewById(R.id.ad_icon_media);

        // Clearing the container first stops a repeat call from stacking a second ad view.
        adContainer.removeAllViews();
        nativeAdView.addView(maskView);
        // The title, media, icon and call-to-action views are all registered on the ad view before
        // it is handed to the ad object.
        nativeAdView.setTitleView(titleView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setAdIconView(adIconView);
        nativeAdView.setCallToActionView(ctaBtn);

        ad.a(nativeAdView);

        // maskView was inflated with no parent, so it only gets layout params once addView above
        // has run; these lines must stay after it.
        maskView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        maskView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.END_OF);
        adContainer.addView(nativeAdView, lp);

    }
}
