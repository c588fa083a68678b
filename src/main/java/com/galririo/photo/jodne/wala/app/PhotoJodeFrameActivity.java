/*
 * Shows a grid of frame images for one category and returns the tapped frame's tag to the calling
 * activity as a result, sometimes after an AdMob interstitial is shown and closed. Frames are read
 * from a category folder under external storage. If that folder is missing, the user is asked to
 * download a zip: DownloadTask saves it as downloadedfile.zip, then ExtractTask unzips it and
 * rebinds the grid. The static fields frameName, pendingFrameName, lastFrameName and storageFolder
 * carry state between the button handlers, the background tasks and the permission callback.
 * AdConfig.counter is shared state that decides whether an ad is shown before a frame is returned.
 */
package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so one onClick method handles the four category buttons and the
 * redownload button.
 */
public class PhotoJodeFrameActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A new adapter is created each time a folder listing is bound, replacing the previous one.
     */
    com.galririo.photo.jodne.wala.app.listadapters.LocalImageAdapter adapter;



    /************
     * GLOBALS
     */

    GridView gridView;
    InterstitialAd interstitialAd;

    /**
     * Raw list returned by FileUtils.getFiles; it stays null until the first listing, and the
     * catch block in loadFrames checks it to decide whether to show an error.
     */
    ArrayList files;
    ImageView simpleFrameView, flowerFrameView, luxuryFrameView, loveFrameView;
    ImageView redownloadView;


    /**
     * Kept as fields so DownloadTask and ExtractTask can update or dismiss the dialogs opened in
     * showProgressDialog.
     */
    private SweetAlertDialog downloadDialog;
    private SweetAlertDialog extractDialog;
    /**
     * Root resources path ending in a slash; it is set in downloadFrames, and the tasks append
     * file or folder names directly to it.
     */
    public static String storageFolder;
    private SweetAlertDialog stickerDialog;
    /**
     * Static current category; written by loadFrames, and read later by ExtractTask and by the
     * redownload button.
     */
    public static String frameName;
    /**
     * Category to download when the user confirms the dialog of type 2, because the confirm
     * listener runs after loadFrames has returned.
     */
    public static String pendingFrameName;
    /**
     * Category to reload once storage permission is granted; it starts empty.
     */
    public static String lastFrameName = "";
    public static boolean answerYes;


    /*********************
     * OVERRIDES
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        // Binding listeners first, then setupGrid finds the grid and immediately loads the
        // "simpleframe" category.
        bindViews();

        setupGrid();



        // load interstitial ad
        if(AdConfig.adMobInterstitialAd != null) {

            // This listener requests a fresh interstitial after each close or failed load, so one
            // is normally ready; a grid item click later replaces it with a listener that also
            // returns the result.
            AdConfig.adMobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdConfig.adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    AdConfig.adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });


            // Requests only when no ad is loaded yet, so an ad that is already loaded is kept.
            if(!AdConfig.adMobInterstitialAd.isLoaded()) {
                loadInterstitialAd();
            }
        }


        if(AdConfig.fbInterstitialAd != null) {
            try {
                // Failures while loading the second interstitial are printed and ignored, so
                // onCreate still completes.
                if(!AdConfig.fbInterstitialAd.isAdLoaded())
                    AdConfig.fbInterstitialAd.loadAd();
            } catch(Exception e) {
                e.printStackTrace();
            }

        }


    }

    private void loadInterstitialAd() {
        // The first request is tagged with a test device id, while the reload requests in the
        // listeners are built without one.
        AdConfig.adMobInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("2870FAD1C909B0BEDD55B433B3DFC859")
                .build());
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
    protected void onResume() {
        super.onResume();

        // A new banner request is made on every resume, and the banner is made visible only once
        // an ad has loaded.
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupGrid() {

        // The grid must be found before loadFrames, because loadFrames binds an adapter to it.
        gridView = findViewById(R.id.gridView);
        loadFrames("simpleframe");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {

                // The ad path runs whenever the counter is non-negative and an AdMob interstitial
                // exists. For example, with counter 0 and no loaded ad, the else branch resets the
                // counter, requests an ad and returns the frame at once.
                if(AdConfig.counter >= 0 && AdConfig.adMobInterstitialAd != null) {
                    if(AdConfig.adMobInterstitialAd.isLoaded()) {
                        AdConfig.adMobInterstitialAd.show();

                        // return the selected frame once the ad is closed
                        AdConfig.adMobInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                AdConfig.counter = 0;
                                AdConfig.adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
                                ImageView imageView = itemView.findViewById(R.id.imageView);
                                Intent intent = new Intent();
                                // The item's ImageView tag must be non-null; its text is returned
                                // under the AdConfig.bgAdKey extra.
                                intent.putExtra(AdConfig.bgAdKey, imageView.getTag().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });

                        Log.e("ADMOB", "In here " +AdConfig.counter);
                            // Returns so the immediate result and finish below do not run while
                            // the ad is on screen.
                            return;
                    } else {
                        Log.e("NO ADMOB", "In here " +AdConfig.counter);
                        AdConfig.counter = 0;
                        AdConfig.adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
                        ImageView imageView = itemView.findViewById(R.id.imageView);
                        Intent intent = new Intent();
                        intent.putExtra(AdConfig.bgAdKey, imageView.getTag().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }

                // Reached only when the counter is negative or no AdMob interstitial exists; the
                // frame is returned with no ad.
                AdConfig.counter++;
                Log.e("NO AD" , "In here " +AdConfig.counter);


                ImageView imageView = itemView.findViewById(R.id.imageView);
                Intent intent = new Intent();
                intent.putExtra(AdConfig.bgAdKey, imageView.getTag().toString());
                setResult(RESULT_OK, intent);
                finish();

            }
        });


    }

    private void bindViews() {

        // Each of these views must exist in activity_frame, or setting its click listener fails.
        redownloadView = findViewById(R.id.iv_redownload);
        simpleFrameView = findViewById(R.id.iv_simple_frame);
        flowerFrameView = findViewById(R.id.iv_flower_frame);
        luxuryFrameView = findViewById(R.id.iv_luxury_frame);
        loveFrameView = findViewById(R.id.iv_love_frame);

        simpleFrameView.setOnClickListener(this);
        loveFrameView.setOnClickListener(this);
        luxuryFrameView.setOnClickListener(this);
        flowerFrameView.setOnClickListener(this);

        redownloadView.setOnClickListener(this);


    }

    public void loadFrames(String frameName) {

        // Assigning through this writes the static field, so the category is shared with the tasks
        // and the redownload button.
        this.frameName = frameName;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Write your message here.");

        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        answerYes = true;
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        answerYes = false;
                        dialog.cancel();
                    }
                });

        builder.create();

        // Stored before the permission check so onRequestPermissionsResult can repeat this load
        // after a grant.
        lastFrameName = frameName;

        // When permission is missing, a request is started and nothing is loaded now; the
        // permission callback calls loadFrames again.
        if (checkStoragePermission()) {

            try {

                if (!FileUtils.hasFolder(frameName)) {

                    // No local folder for this category, so the name is kept and the user is asked
                    // whether to download it.
                    pendingFrameName = frameName;
                    showProgressDialog(2);

                } else {

                        // Shows the activity's own interstitial only after at least two loads
                        // since the last reset. For example, counter 2 shows the ad and resets to
                        // 0, and the increment below leaves it at 1.
                        if (AdConfig.counter >= 2 && interstitialAd != null && interstitialAd.isLoaded()) {
                            AdConfig.counter = 0;
                            interstitialAd.show();
                        }

                        AdConfig.counter++;
                        // The path is external storage, then AdConfig.poetryResourcesKey, then the
                        // category; this matches storageFolder plus frameName as used after
                        // extraction.
                        files = (ArrayList) FileUtils.getFiles(new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/" + frameName));
                        // An empty listing shows the error, but the empty adapter is still bound
                        // below, so the grid clears.
                        if (files.isEmpty()) {
                            // Show an error if no "sticker folder" has been found on the device
                            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("Storage Error");
                            pDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone." +
                                    " This is a problem with the OS or the hardware, the app is running without error." +
                                    " Email me at help@mail.example with details and I will help you to solve it.");
                            pDialog.show();
                        }

                        // Passes an empty string as the last argument, where ExtractTask passes
                        // storageFolder.
                        adapter = new com.galririo.photo.jodne.wala.app.listadapters.LocalImageAdapter(this, R.layout.item_list_bg_images, files, "");
                        gridView.setAdapter(adapter);

                        adapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                // The error shows only if nothing has been listed yet; otherwise the earlier list
                // stays in the grid and the exception is just printed.
                if (files == null || files.isEmpty()) {
                    // Show an error if no "sticker folder" has been found on the device
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("Storage Error");
                    pDialog.setContentText("You may have moved the app to a SD card or there is no space on your phone." +
                            " This is a problem with the OS or the hardware, the app is running without error." +
                            " Email me at help@mail.example with details and I will help you to solve it.");
                    pDialog.show();
                }
                e.printStackTrace();
            }
        }

    }

    /**
     * Makes sure the resources root exists, then starts the download of AdConfig.siteUrl plus the
     * category plus ".zip". For example, "loveframe" fetches siteUrl + "loveframe.zip".
     */
    public void downloadFrames(String frameName) {

        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/");

        if (!folder.exists()) {

            folder.mkdirs();

            // Add a .nomedia file to hide gallery images
            try {
                // The .nomedia file is created only when the root folder is first created here, so
                // that media scanners skip the folder's images.
                new File(folder, ".nomedia").createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Set before execute so the background download and the extraction see the same root path.
        storageFolder = Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/";

        new DownloadTask().execute(new String[]{AdConfig.siteUrl+frameName+".zip"});

    }

    /**
     * AsyncTask whose background result is null on success or an exception string on failure;
     * onPostExecute then starts extraction on the UI thread.
     */
    class DownloadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the download dialog of type 0 on the UI thread before the background work
            // starts, so updateProgress has a dialog to update.
            showProgressDialog(0);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            startExtraction((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        /**
         * Connects once to read the content length, then opens the URL's stream to read the data
         * in 1024-byte chunks.
         */
        protected String downloadFile(String... Url) {
            try {
                URL url = new URL(Url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Always writes the same file name, overwriting any earlier download.
                OutputStream output = new FileOutputStream(storageFolder + "downloadedfile.zip");

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                publishProgress(new String[]{"0"});
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is computed in long arithmetic; for example, 512000 of
                    // 1024000 bytes gives 50. When the length is unknown (-1) or 0, only the
                    // initial "0" is published.
                    if (fileLength > 0) publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // Returning the exception text marks the download as failed for startExtraction.
                return e.toString();
            }

            return null;
        }

        /**
         * Runs on the UI thread through onProgressUpdate and parses the percent string published
         * by downloadFile.
         */
        protected void updateProgress(String... progress) {

            // set progress
            downloadDialog.getProgressHelper().setProgress(Integer.parseInt(progress[0]));
            downloadDialog.setTitleText("Downloading frames - "+Integer.parseInt(progress[0])+"%");
        }

        protected void startExtraction(String result) {
            // The download dialog is dismissed whether the download succeeded or failed.
            if (downloadDialog != null) {
                downloadDialog.dismissWithAnimation();
            }
            if (result != null) {
                Toast.makeText(PhotoJodeFrameActivity.this, "Download failed, please try again", Toast.LENGTH_SHORT).show();
                return;
            }

            // The name is relative to storageFolder; extractZip prepends the root.
            new ExtractTask().execute(new String[]{"downloadedfile.zip"});
        }
    }

    /**
     * Same result convention as DownloadTask: null means the zip was unpacked, and any other value
     * is the exception text.
     */
    class ExtractTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(1);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return extractZip((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            loadExtractedFrames((String) result);
        }

        protected String extractZip(String... filePath) {
            try {
                // Unzips into the root folder, so the zip's own entries decide where the category
                // folder appears.
                FileUtils.unzip(new File(storageFolder + filePath[0]), new File(storageFolder));
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        /**
         * Even after a failure, the category folder is listed and bound, so any files that exist
         * are still shown. It uses the static frameName, so if the category changed during the
         * download, that newer category is listed.
         */
        protected void loadExtractedFrames(String result) {
            if (result != null) {
                Toast.makeText(PhotoJodeFrameActivity.this, "Extraction failed, please download again", Toast.LENGTH_SHORT).show();
            }
            files = (ArrayList) FileUtils.getFiles(new File(storageFolder + frameName));
            adapter = new com.galririo.photo.jodne.wala.app.listadapters.LocalImageAdapter(PhotoJodeFrameActivity.this, R.layout.item_list_bg_images, files, storageFolder);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (extractDialog != null) {
                extractDialog.dismissWithAnimation();
            }
        }
    }

    /**
     * Type 0 opens the download dialog, 1 the extract dialog and 2 the download confirmation. Any
     * other value shows nothing and returns null. Each dialog is also kept in its own field for
     * later access.
     */
    public SweetAlertDialog showProgressDialog(int loadingType) {

        SweetAlertDialog pDialog = null;

        switch (loadingType) {
            case 0:
                // Show dialog to display download progress
                // The dialog does not spin and updates its progress bar when progress is received.
                downloadDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                // Stops spinning so the bar shows the determinate progress set by updateProgress.
                downloadDialog.getProgressHelper().stopSpinning();
                downloadDialog.setTitleText("Downloading stickers...");
                // Cannot be cancelled, so the dialog stays up until the task dismisses it.
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                pDialog = downloadDialog;
                break;
            case 1:
                // Show spinning dialog while extracting.
                extractDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                extractDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                extractDialog.setTitleText("Extracting..");
                extractDialog.setContentText("Extracting files. Please wait...");
                extractDialog.setCancelable(false);
                extractDialog.show();
                pDialog = extractDialog;
                break;
            case 2:
                // Ask the user if he wants to download the stickers
                stickerDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Sticker Download")
                        .setContentText("Do you want to download the stickers ?")
                        .setConfirmText("Download")
                        .setCancelText("Cancel")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // Start downloading the stickers
                                downloadFrames(pendingFrameName);

                                sDialog.dismissWithAnimation();
                            }
                        });
                stickerDialog.show();
                pDialog = stickerDialog;
                break;
        }

        return pDialog;
    }

    @Override
    public void onClick(View v) {

        // Each category button reloads the grid through loadFrames with a fixed folder name.
        if (R.id.iv_simple_frame == v.getId()) {
            loadFrames("simpleframe");
        } else if (R.id.iv_love_frame == v.getId()) {
            loadFrames("loveframe");
        } else if (R.id.iv_flower_frame == v.getId()) {
            loadFrames("flowersframe");
        } else if (R.id.iv_luxury_frame == v.getId()) {
            loadFrames("luxuryframe");
        }

        else if (R.id.iv_redownload == v.getId()) {
            // Redownload asks to fetch the current category even if its folder already exists;
            // confirming overwrites it by unzipping again.
            pendingFrameName = frameName;
            showProgressDialog(2);
        }

        else if(R.id.iv_back == v.getId()){
            finish();
        }
    }

    /**
     * Below API 23 the storage permission is granted at install time. Otherwise, if it is missing,
     * it is requested with code 777 and false is returned.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// Android API version < 23
            return true;
        }

        if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// Have granted permissions
            return true;
        } else {// Not granted
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 777);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 777 matches the request code used in checkStoragePermission.
            case 777:// Refering requestPermissions(new, 777)
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Granted
                    Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();
                    // Repeats the load that was blocked, using the category recorded before the
                    // permission request.
                    loadFrames(lastFrameName);
                } else {// Not Granted
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
