package com.galririo.photo.jodne.wala.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.galririo.photo.jodne.wala.app.App;
import com.galririo.photo.jodne.wala.app.R;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File and bitmap helpers shared by the screens: the device id, pack folders and their files,
 * saved and cached pictures, and thumbnails.
 */
public class FileUtils {

    /**
     * A random id made on the first call and kept in the app's files, so every later call gives
     * the same one.
     */
    public static String getDeviceId(Context context) {
        File idFile = new File(context.getFilesDir(), "deviceid");
        try {
            if (!idFile.exists()) {
                FileOutputStream out = new FileOutputStream(idFile);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            FileInputStream in = new FileInputStream(idFile);
            byte[] data = new byte[(int) idFile.length()];
            int read = in.read(data);
            in.close();
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Extracts every entry of the zip into the target folder, keeping the entries' folders.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * The paths of the files in the folder, sorted by name; empty when the folder is missing.
     */
    public static List<String> getFiles(File folder) {
        List<String> paths = new ArrayList<String>();
        File[] files = folder.listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Whether the pack of this name was already downloaded and extracted.
     */
    public static boolean hasFolder(String folderName) {
        return new File(Environment.getExternalStorageDirectory().toString() + "/"
                + AdConfig.poetryResourcesKey + "/" + folderName).isDirectory();
    }

    /**
     * Writes the picture as a JPEG into the saved-pictures folder and returns its file.
     */
    public static File saveBitmapToFile(Bitmap bitmap) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryPhotoKey);
        folder.mkdirs();
        File file = new File(folder, AdConfig.poetryPhotoKey + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Writes the picture to the cache's images/image.png, which the sharing screens read through
     * the file provider.
     */
    public static void cacheBitmap(Bitmap bitmap) {
        File folder = new File(App.instance.getCacheDir(), "images");
        folder.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, "image.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A strip thumbnail: the bitmap scaled to 120 px high, keeping its aspect ratio.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap, boolean filter) {
        int height = 120;
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Crops the signature to its drawn strokes, so the sticker on the canvas is only as large as
     * the signature. A blank pad is returned as it is.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Whether the ImageView shows a bitmap.
     */
    public static boolean isLoaded(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /**
     * Puts the native ad's headline, body and call to action into the inflated ad view and hands
     * the ad to it.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        TextView callToActionView = adView.findViewById(R.id.ad_call_to_action);
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);
        adView.setNativeAd(nativeAd);
    }
}
