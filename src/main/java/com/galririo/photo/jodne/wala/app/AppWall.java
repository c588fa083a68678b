/*
 * Shows the promoted apps from AdConfig.cachedWallpapers in a grid through AdListAdapter, and lets
 * the user open one in the store or leave.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galririo.photo.jodne.wala.app.adapters.AdListAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;

/**
 * Opened by back with request 15000. It shows the promoted apps; exit returns -15, which closes
 * the calling screen, and stay (or back) returns the default result, which keeps it open.
 */
public class AppWall extends Activity {

    GridView adGrid;
    AdListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_wall);

        adGrid = findViewById(R.id.appWallGrid);
        adapter = new AdListAdapter(this, AdConfig.cachedWallpapers);
        adGrid.setAdapter(adapter);
        adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The package id is read back from the appURL text of the tapped cell, so it
                // relies on AdListAdapter filling that view.
                String url = ((TextView) view.findViewById(R.id.appURL)).getText().toString();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
            }
        });

        findViewById(R.id.appWallExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result has to be set before finish, because the caller receives it when this
                // screen closes.
                setResult(-15);
                finish();
            }
        });
        findViewById(R.id.appWallStay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing calls setResult here, so the caller gets the default RESULT_CANCELED,
                // the same as pressing back.
                finish();
            }
        });
    }
}
