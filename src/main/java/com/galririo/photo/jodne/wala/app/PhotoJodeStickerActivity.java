/*
 * Shows sticker images in a grid, grouped by category, and returns the tapped sticker to the
 * calling screen. Each category lives as a folder under external storage at
 * <storage>/<AdConfig.poetryResourcesKey>/<folder>. A category button calls loadStickers, which
 * checks storage permission and lists the folder if it exists. If the folder is missing, it asks
 * for confirmation and then runs DownloadTask, which fetches AdConfig.siteUrl + folder + ".zip"
 * and then starts UnzipTask, which lists the extracted folder into the grid. Static fields carry
 * the chosen category and the pending zip name across the dialogs, the background tasks and the
 * permission callback.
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
import com.galririo.photo.jodne.wala.app.listadapters.LocalImageListAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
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

public class PhotoJodeStickerActivity extends AppCompatActivity implements View.OnClickListener {
    LocalImageListAdapter adapter;
    GridView gridView;
    /**
     * Raw list of files returned by FileUtils.getFiles for the current category and handed to
     * LocalImageListAdapter. It is replaced on every successful load and after each extraction,
     * and it stays null until the first listing succeeds.
     */
    ArrayList stickers;
    /*menu buttons*/
    ImageView backButton;
    ImageView coolButton;
    ImageView coupleButton;
    ImageView extraButton;
    ImageView featherButton;
    ImageView heartButton;
    ImageView splashButton;
    ImageView strokeButton;
    ImageView foodButton;
    ImageView speechButton;
    ImageView ganeshaButton;
    ImageView hanumanButton;
    ImageView doodleButton;
    ImageView krishnaButton;
    ImageView bharatButton;
    ImageView shivaButton;
    ImageView mataButton;
    ImageView redownloadButton;
    ImageView birdsButton;
    ImageView butterfliesButton;
    ImageView wishesButton;
    ImageView flowersButton;
    /*Ads*/
    InterstitialAd interstitialAd;
    /*For storing ui state*/
    public static String lastCategory = "";
    /**
     * Read by UnzipTask after extraction to pick the folder to list, and by the redownload button
     * to know which category to fetch again.
     */
    public static String selectedCategory;
    /**
     * Folder name waiting on the download confirmation dialog; its confirm listener passes it to
     * downloadStickers.
     */
    public static String pendingStickerZip;
    public static boolean dialogAnswer;
    /**
     * Created in showProgressDialog(0) from DownloadTask.onPreExecute, so it exists before
     * onProgressUpdate writes progress into it.
     */
    private SweetAlertDialog downloadDialog;
    private SweetAlertDialog extractDialog;
    private SweetAlertDialog confirmDialog;
    /**
     * Root path with a trailing slash, assigned in downloadStickers before either task starts.
     * Both tasks append file names to it directly, so the slash is required.
     */
    public static String storageDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symbol);
        bindViews();
        setupGridView();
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
    }

    private void setupGridView() {
        gridView = findViewById(R.id.gridView);
        // gridView must be assigned before this call because loadStickers sets the adapter on it;
        // "birds" is the category shown when the screen opens.
        loadStickers("birds");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tag on the item's image view is sent back under AdConfig.symbolAdKey with
                // RESULT_OK, so the caller gets it through its activity result.
                ImageView imageView = v.findViewById(R.id.imageView);
                Intent intent = new Intent();
                intent.putExtra(AdConfig.symbolAdKey, imageView.getTag().toString());
                setResult(RESULT_OK, intent);
                finish();//finishing activity
            }
        });
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        coolButton = findViewById(R.id.iv_cool);
        coupleButton = findViewById(R.id.iv_couple);
        extraButton = findViewById(R.id.iv_extra);
        heartButton = findViewById(R.id.iv_heart);
        featherButton = findViewById(R.id.iv_feather);
        strokeButton = findViewById(R.id.iv_stroke);
        splashButton = findViewById(R.id.iv_splash);
        speechButton = findViewById(R.id.iv_speech);
        foodButton = findViewById(R.id.iv_food);
        ganeshaButton = findViewById(R.id.iv_ganesha);
        hanumanButton = findViewById(R.id.iv_hanuman);
        doodleButton = findViewById(R.id.iv_doodle);
        krishnaButton = findViewById(R.id.iv_krishna);
        bharatButton = findViewById(R.id.iv_bharat);
        shivaButton = findViewById(R.id.iv_shiva);
        mataButton = findViewById(R.id.iv_mata);
        birdsButton = findViewById(R.id.iv_birds);
        butterfliesButton = findViewById(R.id.iv_butterflies);
        flowersButton = findViewById(R.id.iv_flowers);
        wishesButton = findViewById(R.id.iv_wishes);
        redownloadButton = findViewById(R.id.iv_redownload);

        // Every button, including back and redownload, routes to onClick below, which dispatches
        // on the view id.
        coolButton.setOnClickListener(this);
        coupleButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        heartButton.setOnClickListener(this);
        featherButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        splashButton.setOnClickListener(this);
        foodButton.setOnClickListener(this);
        speechButton.setOnClickListener(this);
        ganeshaButton.setOnClickListener(this);
        hanumanButton.setOnClickListener(this);
        doodleButton.setOnClickListener(this);
        bharatButton.setOnClickListener(this);
        krishnaButton.setOnClickListener(this);
        shivaButton.setOnClickListener(this);
        mataButton.setOnClickListener(this);
        redownloadButton.setOnClickListener(this);
        birdsButton.setOnClickListener(this);
        butterfliesButton.setOnClickListener(this);
        wishesButton.setOnClickListener(this);
        flowersButton.setOnClickListener(this);
    }

    public void loadStickers(final String folder) {
        // Stored first so that, if a download follows, UnzipTask lists this category rather than
        // an earlier one.
        selectedCategory = folder;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Write your message here.");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialogAnswer = true;
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialogAnswer = false;
                        dialog.cancel();
                    }
                });
        builder.create();


        // If hasStoragePermission has to request access it returns false and nothing loads now;
        // the permission callback reloads this folder later.
        lastCategory = folder;
        if (hasStoragePermission()) {
            try {
                boolean isDownloaded = FileUtils.hasFolder(folder);
                // A missing folder opens the download confirmation and returns, so the grid keeps
                // showing the previous category until extraction finishes.
                if (!isDownloaded) {
                    pendingStickerZip = folder;
                    showProgressDialog(2);
                    return;
                }
                // Trace of the counter: it goes 0→1→2 on two loads, the third load finds 2, shows
                // the ad, resets to 0 and increments to 1. After that an ad can show on every
                // second load, but only when interstitialAd is non-null and loaded.
                if (AdConfig.counter >= 2 && interstitialAd != null && interstitialAd.isLoaded()) {
                    AdConfig.counter = 0;
                    interstitialAd.show();
                }
                AdConfig.counter++;


                // Same path that downloadStickers builds as storageDir plus the folder name.
                stickers = (ArrayList) FileUtils.getFiles(new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/" + folder));
                // An empty folder shows the error dialog, but execution continues, so the grid is
                // still set to the empty list and clears.
                if (stickers.isEmpty()) {
                    SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("Storage Error");
                    dialog.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at contact@stickers.example with details and I will help you to solve it.");
                    dialog.show();
                }
                // The fourth adapter argument is an empty string here and storageDir after
                // extraction; both callers pass lists of files from the same location.
                adapter = new LocalImageListAdapter(this, R.layout.item_list_symbols, stickers, "");
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // The dialog only appears if no list was ever loaded or the last one was empty. If
                // stickers still holds an earlier category, the exception is only logged and the
                // grid is left unchanged.
                if (stickers == null || stickers.isEmpty()) {
                    SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("Storage Error");
                    dialog.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at contact@stickers.example with details and I will help you to solve it.");
                    dialog.show();
                }
                e.printStackTrace();
            }
        }
    }


    public void downloadStickers(String folder) {
        // The root and its .nomedia marker are created together only when the root is absent. The
        // marker tells the Android media scanner to skip these images; an existing root without it
        // is left as is.
        File root = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/");
        if (!root.exists()) {
            root.mkdirs();
            try {
                File nomediaFile = new File(root, ".nomedia");
                nomediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Assigned here before execute, since both background tasks build their paths from it.
        storageDir = Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/";
        // The URL is plain concatenation, so siteUrl must end with a path separator; for example,
        // folder "birds" requests siteUrl + "birds.zip".
        new DownloadTask().execute(AdConfig.siteUrl + folder + ".zip");
    }

    /**
     * Returns null on success and the exception text on failure; onDownloadFinished treats any
     * non-null result as an error.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the progress dialog
            // exists before the first publishProgress below.
            showProgressDialog(0);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Every category downloads to the same file name, so each download overwrites the
                // previous archive before it is extracted.
                OutputStream output = new FileOutputStream(storageDir + "downloadedfile.zip");
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                publishProgress("0");
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                //close the streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // The exception string becomes the task result and marks the download as failed.
                return e.toString();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread; the percentage string is parsed back to an int for both the
            // bar and the title.
            downloadDialog.getProgressHelper().setProgress(Integer.parseInt(progress[0]));
            downloadDialog.setTitleText("Downloading stickers - " + Integer.parseInt(progress[0]) + "%");
        }


        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        protected void onDownloadFinished(String error) {
            // The dialog is closed whatever the outcome. A failure stops here with a toast.
            // Success passes the archive name, relative to storageDir, to UnzipTask.
            if (downloadDialog != null)
                downloadDialog.dismissWithAnimation();
            if (error != null) {
                Toast.makeText(PhotoJodeStickerActivity.this, "Download failed, please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            new UnzipTask().
                    execute("downloadedfile.zip");
        }
    }

    /**
     * Extracts storageDir + name into storageDir itself. The grid afterwards reads storageDir +
     * selectedCategory, so stickers appear only if the archive's entries create a folder with that
     * name.
     */
    class UnzipTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(1);
        }

        @Override
        protected String doInBackground(String... zipFileName) {
            String unZipLocation = storageDir;
            String zipFile = zipFileName[0];
            try {
                FileUtils.unzip(new File(unZipLocation + zipFile), new File(unZipLocation));
            } catch (Exception e) {
                e.printStackTrace();
                // As in DownloadTask, a non-null result means failure and is reported in
                // showExtractedStickers.
                return e.toString();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String error) {
            showExtractedStickers(error);
        }

        protected void showExtractedStickers(String error) {
            // After the error toast it still tries to list the folder; a listing exception is only
            // logged, and the extraction dialog is dismissed last in every case.
            if (error != null)
                Toast.makeText(PhotoJodeStickerActivity.this, "Extraction failed, please download again", Toast.LENGTH_SHORT).show();
            try {
                stickers = (ArrayList) FileUtils.getFiles(new File(storageDir + selectedCategory));
                adapter = new LocalImageListAdapter(PhotoJodeStickerActivity.this, R.layout.item_list_symbols, stickers, storageDir);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (extractDialog != null)
                extractDialog.dismissWithAnimation();
        }
    }

    /**
     * type 0 builds the download progress dialog, 1 the extraction dialog and 2 the download
     * confirmation. Any other value shows nothing and returns null. The dialog is also kept in a
     * field, which the tasks use to update and dismiss it.
     */
    public SweetAlertDialog showProgressDialog(int type) {
        switch (type) {
            case 0:
                downloadDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                // Stopping the spin lets the wheel show the percentage set by onProgressUpdate
                // instead of an indeterminate animation.
                downloadDialog.getProgressHelper().stopSpinning();
                downloadDialog.setTitleText("Downloading stickers...");
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                return downloadDialog;
            case 1:
                extractDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                extractDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                extractDialog.setTitleText("Extracting..");
                extractDialog.setContentText("Extracting files. Please wait...");
                extractDialog.setCancelable(false);
                extractDialog.show();
                return extractDialog;
            case 2:
                // Cancel only dismisses, so the folder stays missing and the next tap on that
                // category asks again. Confirm starts the download for pendingStickerZip, which
                // must be set before this dialog is shown.
                confirmDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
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
                                downloadStickers(pendingStickerZip);
                                sDialog.dismissWithAnimation();
                            }
                        });
                confirmDialog.show();
                return confirmDialog;
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        // Button ids map to folder names that do not always match the id, e.g. iv_cool →
        // "various", iv_extra → "emojis", iv_bharat → "india", iv_wishes → "wish". These strings
        // must equal the local folder and remote zip names.
        if (R.id.iv_cool == v.getId()) {
            loadStickers("various");

        } else if (R.id.iv_couple == v.getId()) {
            loadStickers("lovers");
        } else if (R.id.iv_extra == v.getId()) {
            loadStickers("emojis");
        } else if (R.id.iv_feather == v.getId()) {
            loadStickers("feathers");
        } else if (R.id.iv_heart == v.getId()) {
            loadStickers("heart");
        } else if (R.id.iv_stroke == v.getId()) {
            loadStickers("strokes");
        } else if (R.id.iv_splash == v.getId()) {
            loadStickers("splash");
        } else if (R.id.iv_food == v.getId()) {
            loadStickers("food");
        } else if (R.id.iv_speech == v.getId()) {
            loadStickers("speechbubbles");
        } else if (R.id.iv_doodle == v.getId()) {
            loadStickers("doodles");
        } else if (R.id.iv_ganesha == v.getId()) {
            loadStickers("ganesha");
        } else if (R.id.iv_hanuman == v.getId()) {
            loadStickers("hanuman");
        } else if (R.id.iv_bharat == v.getId()) {
            loadStickers("india");
        } else if (R.id.iv_krishna == v.getId()) {
            loadStickers("krishna");
        } else if (R.id.iv_mata == v.getId()) {
            loadStickers("mata");
        } else if (R.id.iv_shiva == v.getId()) {
            loadStickers("shiva");
        } else if (R.id.iv_redownload == v.getId()) {
            // Goes straight to the confirmation for the current category without checking
            // hasFolder or storage permission, so a category that is already present can be
            // fetched and extracted again.
            pendingStickerZip = selectedCategory;
            showProgressDialog(2);
        } else if (R.id.iv_birds == v.getId()) {
            loadStickers("birds");
        } else if (R.id.iv_flowers == v.getId()) {
            loadStickers("flowers");
        } else if (R.id.iv_wishes == v.getId()) {
            loadStickers("wish");
        } else if (R.id.iv_butterflies == v.getId()) {
            loadStickers("butterflies");
        } else if (R.id.iv_back == v.getId()) {
            finish();
        }

    }

    /**
     * On API 23 and above, access must be granted at runtime. If it isn't, access is requested
     * with code 777 and false is returned, so the caller does nothing until the callback. Below
     * that level the manifest grant is enough and true is returned.
     */
    private boolean hasStoragePermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 777);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 777: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();
                    loadStickers(lastCategory);
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

}
