/*
 * Shows a push campaign screen. On creation it starts a confetti burst, uses Glide to load the
 * push and promo images named in the intent's extras, keeps the promoted package name and reports
 * the campaign click. Tapping the push image opens SplashActivity marked as coming from a
 * notification. Tapping the promo image reports an ad click and opens that package's store page.
 * Either tap finishes this screen.
 */
package com.galririo.photo.jodne.wala.app.houseutils;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import pushutils.TrackingHelper;

import com.bumptech.glide.Glide;
import com.galririo.photo.jodne.wala.app.R;
import com.galririo.photo.jodne.wala.app.SplashActivity;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import nl.dionsegijn.konfetti.KonfettiView;

public class DeepLinkActivity extends AppCompatActivity {

    Intent intent;

    ImageView pushImageView;
    ImageView deepImageView;
    /**
     * Read from the deeppackagename extra and appended to both store links in the promo image's
     * click handler.
     */
    String packageName;
    KonfettiView confettiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        pushImageView = findViewById(R.id.iv_push_image);
        deepImageView = findViewById(R.id.iv_deep_image);

        confettiView = findViewById(R.id.viewKonfetti);
        // Emits 300 particles per second for 5000 ms from a strip at y = -50, spanning from 50 px
        // left of the screen to 50 px past its width. Each piece moves in any direction and lives
        // 1000 ms.
        confettiView.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA).setDirection(0.0d, 359.0d).setSpeed(1.0f, 5.0f).setFadeOutEnabled(true).setTimeToLive(1000L).addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE).addSizes(new Size(12, 5.0f)).setPosition(-50.0f, getResources().getDisplayMetrics().widthPixels + 50.0f, -50.0f, -50.0f).streamFor(300, 5000L);

        intent = getIntent();

        if (intent.getExtras() != null) {
            if (intent.hasExtra("pushimage")) {
                Glide.with(this)
                        .load(intent.getExtras().getString("pushimage"))
                        .into(pushImageView);
            }

            if (intent.hasExtra("deepimageurl")) {
                Glide.with(this)
                        .load(intent.getExtras().getString("deepimageurl"))
                        .into(deepImageView);
            }

            if (intent.hasExtra("deeppackagename")) {
                packageName = intent.getStringExtra("deeppackagename");

            }
            // Runs whenever extras exist; a missing campaignid or click extra is passed as null.
            TrackingHelper.trackCampaignClick(intent.getStringExtra("campaignid"), intent.getStringExtra("click"));
        }

        pushImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeepLinkActivity.this, SplashActivity.class);
                intent.putExtra("SOURCE", "NOTIFICATION");
                startActivity(intent);
                finish();

            }
        });

        deepImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent field gets adclick "1" so the tracking call can read it back. The
                // local intent declared below shadows the field only from that declaration on.
                intent.putExtra("adclick", "1");
                TrackingHelper.trackCampaignAdClick(intent.getStringExtra("campaignid"), intent.getStringExtra("adclick"));

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                // Without a store app, the web store page is opened instead.
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                finish();
            }
        });

    }
}
