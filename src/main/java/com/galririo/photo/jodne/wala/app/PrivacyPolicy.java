/*
 * Shows the static privacy_policy layout and has no other logic.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's privacy text.
 */
public class PrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }
}
