/*
 * Drives MainActivity through adding a photo with Robolectric. The gallery, the camera and UCrop
 * are not run; the test writes picture() to the Uris they would fill and hands their results back
 * through the shadow activity. Each step pops the next intent started for a result with next(),
 * checks its request code and target, and feeds the result to receiveResult. AdConfig's static
 * bitmaps carry pictures between the editor and the eraser in both directions, so openEditor
 * clears them and the tests read or set them directly. The eraser's tools are driven with
 * PhotoJodeEraserActivityTest's helpers.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galririo.photo.jodne.wala.app.Utils.EraserView;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.sticker.ImageSticker;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static android.os.Looper.getMainLooper;
import static com.galririo.photo.jodne.wala.app.PhotoJodeEraserActivityTest.at;
import static com.galririo.photo.jodne.wala.app.PhotoJodeEraserActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a photo: a photo from the gallery or the camera goes through UCrop to the erase-method
 * dialog, Manual or Automatic opens the eraser, its cut-out lands on the canvas as a photo sticker, a double tap on it
 * re-edits it (request 1005). Gallery, camera and UCrop are other apps and screens: their results are handed in as
 * they give them. The picture is PhotoJodeEraserActivityTest's red figure on green.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCutoutTest {

    private MainActivity main;

    @Before
    public void openEditor() {
        TestSupport.editorReady();
        // AdConfig's statics outlive the activity that sets them. Clearing the model and both
        // bitmaps keeps an earlier test's state out of this one, such as a model that would make
        // the first Automatic attempt succeed.
        AdConfig.fritzHelper = null;
        AdConfig.eraseSourceBitmap = null;
        AdConfig.eraserBitmap = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the editor is laid out before
        // any click.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void galleryPhotoThroughCropAndManualEraserLandsOnTheCanvas() {
        IntentForResult crop = galleryToCrop();
        // UCrop's own screen opens with the editor's intent and loads the photo.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        UCropView cropView = cropScreen.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // The crop view's drawable is not there straight after setup, so the check polls for up to
        // 5 s instead of reading it once.
        assertTrue(TestSupport.waitFor(() -> cropView.getCropImageView().getDrawable() != null, 5000));
        // A screen that is still running shows that UCrop accepted the editor's intent as it was
        // given.
        assertFalse(cropScreen.isFinishing());

        // galleryText labels this button Manual, so it opens the eraser directly with request
        // 9000.
        cropToEraseMethodDialog(crop).findViewById(R.id.iv_gallery_button).performClick();
        IntentForResult erase = next(PhotoJodeEraserActivity.class, 9000);
        // The crop helper wrote the whole picture, so the eraser's source equals it pixel for
        // pixel.
        assertTrue(AdConfig.eraseSourceBitmap.sameAs(picture()));

        Bitmap cut = cutOutBackground(erase);
        // The result has no data; the cut-out comes back through AdConfig.eraserBitmap, which the
        // eraser set when it saved.
        shadowOf(main).receiveResult(erase.intent, Activity.RESULT_OK, null);
        assertEquals(1, main.stickerList.size());
        ImageSticker sticker = main.stickerList.get(0);
        // The sticker is the canvas's first child and holds the very bitmap the eraser produced,
        // not a copy.
        assertSame(sticker, ((ViewGroup) main.findViewById(R.id.canvas)).getChildAt(0));
        assertSame(cut, sticker.getBitmap());
        // A cut-out can be re-edited, unlike a signature or a downloaded picture.
        assertFalse(sticker.isSpecial());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.stickerThumbnailLayout)).getChildCount());
        // After the looper runs the sticker has a size. The picture's centre (120, 160) lies
        // inside the figure's 70..170 by 110..290, so the drawn sticker is red in its middle.
        shadowOf(getMainLooper()).idle();
        Bitmap shown = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
    }

    @Test
    public void automaticSegmentationOpensTheEraserToo() {
        // Before the model is there (its download failed) the cut-out fails, and the editor says so.
        cropToEraseMethodDialog(galleryToCrop()).findViewById(R.id.iv_camera_button).performClick();
        // Waits up to 20 s for the progress view to hide; it hides on this failure path too.
        assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.hiveProgressView).getVisibility() == View.GONE, 20000));
        assertEquals("Could not cut out the photo. Try again.", ShadowToast.getTextOfLatestToast());
        // No eraser is started when the cut-out fails.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The splash makes the segmentation model ready, as its download callback does.
        ai.fritz.b.a_2.b.a(new ai.fritz.b.d.a.a_2(), model -> AdConfig.fritzHelper = model);
        cropToEraseMethodDialog(galleryToCrop()).findViewById(R.id.iv_camera_button).performClick();
        // The cut-out is not finished when the click returns, so the test polls for the started
        // eraser before popping it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
        IntentForResult erase = next(PhotoJodeEraserActivity.class, 9000);
        assertEquals(View.GONE, main.findViewById(R.id.hiveProgressView).getVisibility());
        // The source handed to the eraser keeps the picture's width of 240 and the figure's red at
        // (120, 200).
        assertEquals(240, AdConfig.eraseSourceBitmap.getWidth());
        assertEquals(Color.RED, AdConfig.eraseSourceBitmap.getPixel(120, 200));

        EraserView eraser = PhotoJodeEraserActivityTest.open(
                Robolectric.buildActivity(PhotoJodeEraserActivity.class, erase.intent).setup().get());
        // at() maps the picture point into the eraser's padded bitmap, where the figure is still
        // red.
        float[] p = at(eraser, 120, 200);
        assertEquals(Color.RED, eraser.getFinalBitmap().getPixel((int) p[0], (int) p[1]));
    }

    @Test
    public void cameraPhotoReachesTheSameDialog() throws IOException {
        // On a phone the public folders lie in the external storage the FileProvider shares, with a camera folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TestSupport.forgetFileProviderRoots();
        // The camera folder is made where a phone has none yet.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").exists());
        main.findViewById(R.id.iv_gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_camera_button).performClick();
        // The camera intent targets another app, so next() checks only request code 1001.
        IntentForResult shot = next(null, 1001);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes its photo where the editor asked.
        Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing through the content resolver fills the shared Uri, as a camera app would.
        try (OutputStream out = main.getContentResolver().openOutputStream(target)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result has no data; the editor goes on from the Uri it kept in cameraImageUri.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);

        IntentForResult crop = next(UCropActivity.class, UCrop.REQUEST_CROP);
        Uri captured = Uri.parse(main.cameraImageUri);
        // Input and output are both the captured Uri, so the crop overwrites the camera photo in
        // place.
        assertEquals(captured, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(captured, crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        cropToEraseMethodDialog(crop);
        // The cropped photo sits in tempImageView while the dialog asks for the method.
        assertTrue(((BitmapDrawable) main.tempImageView.getDrawable()).getBitmap().sameAs(picture()));
    }

    @Test
    public void doubleTapOnACutOutReEditsItAndTheResultReplacesItsBitmap() {
        // A sticker from an earlier cut-out that kept the whole picture.
        cropToEraseMethodDialog(galleryToCrop()).findViewById(R.id.iv_gallery_button).performClick();
        IntentForResult first = next(PhotoJodeEraserActivity.class, 9000);
        Bitmap before = picture();
        // Instead of running the eraser, the test sets the bitmap it would have saved: the whole
        // picture.
        AdConfig.eraserBitmap = before;
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, null);
        ImageSticker sticker = main.stickerList.get(0);
        shadowOf(getMainLooper()).idle();

        // Event times start 1 s after the current uptime. The second down comes 100 ms after the
        // first and 50 ms after its up, inside the platform's double-tap timeout.
        long time = SystemClock.uptimeMillis() + 1000;
        tap(sticker, time);
        tap(sticker, time + 100);
        // The double tap starts the eraser with request 1005, the re-edit path.
        IntentForResult edit = next(PhotoJodeEraserActivity.class, 1005);
        assertTrue(AdConfig.eraseSourceBitmap.sameAs(before));
        // The eraser gets a copy of the sticker's bitmap: the pixels are equal, the object
        // differs.
        assertNotSame(before, AdConfig.eraseSourceBitmap);

        Bitmap cut = cutOutBackground(edit);
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals(1, main.stickerList.size());
        // The re-edit result replaces the bitmap of the existing sticker instead of adding a
        // second one.
        assertSame(cut, sticker.getBitmap());
    }

    /** Add photo, gallery: the chooser for an image; the photo it gives goes to UCrop. */
    private IntentForResult galleryToCrop() {
        // Opens the add-photo dialog; the latest dialog is the one just shown.
        main.findViewById(R.id.iv_gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_gallery_button).performClick();
        // Request 1 is a chooser, so the GET_CONTENT intent is inside its EXTRA_INTENT.
        IntentForResult pick = next(null, 1);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // A file Uri in the app cache serves as the photo the gallery returns.
        Uri picked = Uri.fromFile(write(new File(main.getCacheDir(), "gallery.png")));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = next(UCropActivity.class, UCrop.REQUEST_CROP);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        return crop;
    }

    /** UCrop writes its 3:4 crop (here the whole picture) to the output Uri and returns that Uri. */
    private Dialog cropToEraseMethodDialog(IntentForResult crop) {
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writing the full picture leaves its pixels unchanged by the crop, which the
        // sameAs(picture()) checks rely on.
        write(new File(output.getPath()));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Runs pending main-looper work before the latest dialog is read.
        shadowOf(getMainLooper()).idle();
        Dialog method = ShadowDialog.getLatestDialog();
        assertTrue(method.isShowing());
        assertEquals("Choose method to erase background", text(method, R.id.dialogTitle));
        assertEquals("Automatic", text(method, R.id.cameraText));
        assertEquals("Manual", text(method, R.id.galleryText));
        return method;
    }

    /** Opens the eraser the editor started, takes the green away with the auto tool and saves. */
    private Bitmap cutOutBackground(IntentForResult erase) {
        PhotoJodeEraserActivity screen = Robolectric.buildActivity(PhotoJodeEraserActivity.class, erase.intent)
                .setup().get();
        EraserView eraser = PhotoJodeEraserActivityTest.open(screen);
        // The auto tool removes the colour region it is touched on. (20, 200) is green outside the
        // figure, and the finger sits 75 px below that point, the default offset.
        screen.findViewById(R.id.auto_btn).performClick();
        float[] p = at(eraser, 20, 200);
        PhotoJodeEraserActivityTest.touch(eraser, MotionEvent.ACTION_DOWN, p[0], p[1] + 75);
        PhotoJodeEraserActivityTest.touch(eraser, MotionEvent.ACTION_UP, p[0], p[1] + 75);
        // The removal runs behind a progress dialog; the dialog closing marks its end.
        assertTrue(TestSupport.waitFor(() -> !eraser.progressDialog.isShowing(), 5000));
        screen.findViewById(R.id.save_image_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Save hands the result over in AdConfig.eraserBitmap, sized to the eraser's imageWidth by
        // imageHeight.
        Bitmap cut = AdConfig.eraserBitmap;
        int w = PhotoJodeEraserActivity.imageWidth, h = PhotoJodeEraserActivity.imageHeight;
        assertEquals(w, cut.getWidth());
        assertEquals(h, cut.getHeight());
        // Picture points are scaled from 240x320 to w by h: (20, 200) becomes (w*20/240,
        // h*200/320), the same point when w is 240 and h is 320.
        assertEquals(0, Color.alpha(cut.getPixel(w * 20 / 240, h * 200 / 320)));
        // (220, 80) is green below the band, so it goes too. The band itself is not checked,
        // because the default threshold keeps it.
        assertEquals(0, Color.alpha(cut.getPixel(w * 220 / 240, h * 80 / 320)));
        assertEquals(Color.RED, cut.getPixel(w / 2, h * 200 / 320));
        return cut;
    }

    /**
     * Pops the next activity started for a result and checks its request code. screen is null for
     * the chooser and the camera, which target other apps, so only the code is checked for them.
     */
    private IntentForResult next(Class<?> screen, int request) {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        if (screen != null) assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Sends a down and an up 50 ms apart at the view's centre, stamped with the given time, so two
     * calls can form a double tap.
     */
    private static void tap(View view, long time) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Writes the test picture as a PNG. An IOException becomes an AssertionError, so callers need
     * no throws clause.
     */
    private static File write(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
