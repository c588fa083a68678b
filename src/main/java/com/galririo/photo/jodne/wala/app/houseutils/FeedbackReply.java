/*
 * Displays a reply to the user's feedback from notification extras: the original message, the long
 * reply and an optional promo image. Opening the screen reports a feedback click. If the image is
 * tapped and a package extra exists, it reports an ad click and opens that package's store page,
 * falling back to the web page. The close button just finishes.
 */
package com.galririo.photo.jodne.wala.app.houseutils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pushutils.TrackingHelper;

import com.bumptech.glide.Glide;
import com.galririo.photo.jodne.wala.app.R;

public class FeedbackReply extends AppCompatActivity {
    TextView messageText;
    TextView replyText;
    ImageView closeButton;
    ImageView adImage;
    String packageName;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_reply);

        messageText = findViewById(R.id.tv_user_message);
        replyText = findViewById(R.id.tv_reply_message);
        closeButton = findViewById(R.id.iv_close_button);
        adImage = findViewById(R.id.iv_ad_image);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        intent = getIntent();
        // The click flag is put on the intent so the tracking call reads it back, always as "1".
        intent.putExtra("click", "1");
        TrackingHelper.trackFeedbackClick(intent.getStringExtra("feedbackid"), intent.getStringExtra("click"));


        // Each text is set only if its extra exists; otherwise the layout's own text stays.
        if (intent.hasExtra("description")) {
            messageText.setText(intent.getStringExtra("description"));
        }

        if (intent.hasExtra("longreply")) {
            replyText.setText(intent.getStringExtra("longreply"));
        }

        if (intent.hasExtra("imageurl")) {
            Glide.with(this)
                    .load(intent.getStringExtra("imageurl"))
                    .into(adImage);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a package extra the tap does nothing: no tracking and no closing.
                    if (intent.hasExtra("package")) {
                        packageName = intent.getStringExtra("package");
                        intent.putExtra("adclick", "1");
                        TrackingHelper.trackFeedbackAdClick(intent.getStringExtra("feedbackid"), intent.getStringExtra("adclick"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        // Without a store app, the web store page is opened instead.
                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        finish();
                    }
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Updates what getIntent returns. onCreate does not rerun, so the views and the intent
        // field keep the values set there.
        setIntent(newIntent);
    }
}
