/*
 * Shows the cached image images/image.png and shares it to Facebook, Instagram, WhatsApp, or any
 * app through a chooser. One ACTION_SEND intent is built in onCreate, with a content URI, a read
 * grant and a provider-given MIME type, and every button reuses it. Each named-app button sets the
 * target package before sending, and More clears it. The promoted-app grid is loaded, saved and
 * hidden through AdConfig and AdManager, the same way as on the saved-image screen.
 */
package com.galririo.photo.jodne.wala.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.adapters.AdListAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;

import java.io.File;

public class PhotoJodeSharingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView facebookButton, instagramButton, whatsappButton, moreButton, savedImage;
    /**
     * Built once and changed by onClick: the package set by the last named-app button stays on it
     * until More clears it.
     */
    Intent shareIntent;
    GridView adGrid;
    AdListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        facebookButton = findViewById(R.id.shareFacebook);
        instagramButton = findViewById(R.id.shareInstagram);
        whatsappButton = findViewById(R.id.shareWhatsapp);
        moreButton = findViewById(R.id.shareMore);

        savedImage = findViewById(R.id.savedImage);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        shareIntent = new Intent(Intent.ACTION_SEND);
        File imagePath = new File(App.instance.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");

        // This call is outside any try, so the provider must cover the cache images folder for
        // onCreate to finish.
        Uri contentUri = FileProvider.getUriForFile(this, "com.galririo.photo.jodne.wala.app.provider", newFile);
        // The preview is loaded through the same content URI that gets shared.
        savedImage.setImageURI(contentUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // For image.png the FileProvider reports a type based on the .png extension.
        shareIntent.setDataAndType(contentUri,getContentResolver().getType( contentUri));
        shareIntent.putExtra( Intent.EXTRA_STREAM , contentUri);
        try {
            // A non-empty list is saved; an empty one is reloaded from storage. A failed reload is
            // ignored, and the grid is then built from the empty list.
            if (AdConfig.cachedWallpapers.size()>0){
                AdManager.getInstance().init(this);
                AdManager.getInstance().saveCachedList();
            }
            if (AdConfig.cachedWallpapers.size()<=0){
                try {
                    AdConfig.cachedWallpapers = AdManager.getInstance().loadCachedList();
                }catch (Exception e){}
            }
            adapter = new AdListAdapter(this,AdConfig.cachedWallpapers,6);
            // The grid is found inside the try; if an earlier step throws, adGrid stays null, and
            // onClick does not use it.
            adGrid = findViewById(R.id.adView);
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
            // A loaded, still-valid Facebook native ad hides the promoted-app grid.
            if (AdConfig.facebookNativeLoaded &&
                    !AdConfig.facebookNativeAd.isAdInvalidated())
                adGrid.setVisibility(View.GONE);
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareFacebook:
                try {
                    // If the package is not installed, startActivity throws and the catch shows
                    // the toast; the package stays set on shareIntent either way.
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Facebook app not found", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.shareInstagram:
                try {

                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Instagram app not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shareWhatsapp:
                try {

                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Whatsapp not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shareMore:
                try {
                    // An app button left its package on the shared intent; the chooser offers every app.
                    shareIntent.setPackage(null);
                    startActivity(Intent.createChooser(shareIntent, "Share Your Name Art"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not share file. Try again.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
