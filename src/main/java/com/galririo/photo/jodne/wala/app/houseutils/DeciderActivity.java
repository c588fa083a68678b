/*
 * Hands the launching intent to a DeciderRouter when it carries extras, then finishes at once
 * without a layout; with no extras it only finishes.
 */
package com.galririo.photo.jodne.wala.app.houseutils;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import router.DeciderRouter;

public class DeciderActivity extends AppCompatActivity {

    Intent intent;
    DeciderRouter launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (intent.getExtras() != null) {
            launcher = new DeciderRouter(this, intent);
        }
        finish();
    }
}
