/*
 * Robolectric tests that drive the frame-pack screen and the image-tune screen through their real
 * views, against a stub server started once for the class. The frame test opens the pack screen
 * for a result from the editor, confirms the download, waits for the unpacked frames and feeds the
 * picked frame back to the editor. The tune tests hand the screen its picture through the static
 * AdConfig.currentBitmap, which each adjustment replaces with a new bitmap and which the preview
 * shows. Because AdConfig fields are static and outlive a test, each test starts by clearing them.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.stream.IntStream;

import stubserver.StubServer;

import static com.galririo.photo.jodne.wala.app.TestSupport.idle;
import static com.galririo.photo.jodne.wala.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The frame-pack screen and the image-tune screen, which the app starts with their inputs (no route
 * in the editor opens them). The image-tune adjustments run on GPUImage, whose GPU stand-in here hands the picture
 * back unfiltered: the test checks the adjusted picture is made and returned, not its colours.
 */
@RunWith(RobolectricTestRunner.class)
public class FramePackAndImageTuneTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void device() {
        // AdConfig's static fields keep values from earlier tests in the same run, so the ad,
        // counter and picture are cleared before each test.
        TestSupport.editorReady();
        AdConfig.adMobInterstitialAd = null;
        AdConfig.counter = 0;
        AdConfig.currentBitmap = null;
        // The image loader is a process-wide singleton; destroying it lets each screen under test
        // initialise it afresh.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    @Test
    public void framePackIsDownloadedUnzippedAndThePickedFrameShowsInTheEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startActivityForResult(new Intent(main, PhotoJodeFrameActivity.class), 400);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PhotoJodeFrameActivity screen =
                Robolectric.buildActivity(PhotoJodeFrameActivity.class, started.intent).setup().get();
        // The four category thumbnails must be four different images, so their top-left pixels
        // give four distinct colours.
        assertEquals(4, IntStream.of(R.id.iv_simple_frame, R.id.iv_love_frame, R.id.iv_flower_frame, R.id.iv_luxury_frame)
                .map(id -> ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0)).distinct().count());
        // The latest dialog is the prompt to download the pack; its confirm button starts the
        // download.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        GridView grid = screen.findViewById(R.id.gridView);
        // waitFor polls for up to 10000 ms until the download and unzip have filled the grid with
        // both frames.
        assertTrue(waitFor(() -> grid.getChildCount() == 2, 10000));
        File pack = new File(Environment.getExternalStorageDirectory(), AdConfig.poetryResourcesKey + "/simpleframe");
        assertEquals(2, pack.list().length);

        // Position 1 is the second frame, so the result extra must be the path of frame2.png
        // inside the unpacked pack.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(new File(pack, "frame2.png").getPath(), result.getStringExtra(AdConfig.bgAdKey));
        // receiveResult delivers the pack screen's result to the editor as if it had returned,
        // which sets the frame view's background.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        ImageView frameView = main.findViewById(R.id.frameviewLayout);
        Bitmap served = BitmapFactory.decodeFile("stubs/server/data/www/assets.example/newnameart/packs/simpleframe/frame2.png");
        // sameAs compares pixels, so the background must match the file the stub server holds for
        // that frame.
        assertTrue(((BitmapDrawable) frameView.getBackground()).getBitmap().sameAs(served));

        // Opened again, the unpacked pack is listed at once, without asking to download it.
        Dialog last = ShadowDialog.getLatestDialog();
        // The dialog reference taken just before is still the latest afterwards, which shows that
        // reopening raised no download prompt.
        PhotoJodeFrameActivity again =
                Robolectric.buildActivity(PhotoJodeFrameActivity.class, started.intent).setup().get();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(2, ((GridView) again.findViewById(R.id.gridView)).getAdapter().getCount());

        // Download again brings back a frame lost from the pack.
        File lost = new File(pack, "frame2.png");
        // Deleting one frame leaves the pack folder in place; the redownload button and its
        // confirm must restore the file within 10000 ms.
        assertTrue(lost.delete());
        again.findViewById(R.id.iv_redownload).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(waitFor(lost::exists, 10000));
    }

    @Test
    public void imageTuneReturnsThePictureAdjusted() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // x*4 reaches at most 252 and y*5 at most 235, so every channel stays within 0 to 255 and
        // the pixels form a gradient.
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++) picture.setPixel(x, y, Color.rgb(x * 4, y * 5, 128));
        AdConfig.currentBitmap = picture;
        PhotoJodeImagetuneActivity screen = Robolectric.buildActivity(PhotoJodeImagetuneActivity.class).setup().get();
        // Idling lets the screen finish loading the picture before any button is tapped.
        idle(200);

        screen.findViewById(R.id.iv_saturation).performClick();
        IndicatorSeekBar bar = screen.findViewById(R.id.green);
        idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adjusterTwoLayout).getVisibility());
        // Dragging to 80% of the bar's width changes its value and runs the saturation pass.
        EditorBackgroundTest.drag(bar, bar.getWidth() * 0.8f);
        Bitmap adjusted = AdConfig.currentBitmap;
        // The adjusted picture is a new bitmap with the original size, and the preview shows that
        // same object.
        assertNotSame(picture, adjusted);
        assertEquals(64, adjusted.getWidth());
        assertSame(adjusted, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.gpuimage)).getDrawable()).getBitmap());

        // Done finishes with RESULT_OK and leaves the adjusted bitmap in AdConfig.currentBitmap
        // for the caller.
        screen.findViewById(R.id.iv_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertSame(adjusted, AdConfig.currentBitmap);
    }

    @Test
    public void imageTuneWithoutAPictureAnswers200AndCloses() {
        // With AdConfig.currentBitmap cleared in setup, the screen has no picture and closes with
        // result code -200.
        ActivityController<PhotoJodeImagetuneActivity> controller =
                Robolectric.buildActivity(PhotoJodeImagetuneActivity.class).setup();
        idle(300);
        assertTrue(controller.get().isFinishing());
        assertEquals(-200, shadowOf(controller.get()).getResultCode());
        // Destroying the controller completes the lifecycle of the screen that finished itself.
        controller.destroy();
    }

    @Test
    public void imageTuneBarRunsOnlyTheChosenAdjustmentAndKeepsIt() {
        AdConfig.currentBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        PhotoJodeImagetuneActivity screen = Robolectric.buildActivity(PhotoJodeImagetuneActivity.class).setup().get();
        idle(200);
        IndicatorSeekBar bar = screen.findViewById(R.id.green);
        ImageView preview = screen.findViewById(R.id.gpuimage);
        // Contrast, then hue: a drag in each mode must produce a new bitmap and show it in the
        // preview.
        for (int mode : new int[]{R.id.iv_contrast, R.id.iv_hue}) {
            Bitmap before = AdConfig.currentBitmap;
            screen.findViewById(mode).performClick();
            EditorBackgroundTest.drag(bar, bar.getWidth() * 0.6f);
            assertNotSame(before, AdConfig.currentBitmap);
            assertSame(AdConfig.currentBitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        }
        // Brightness after saturation: the bar runs the brightness pass, no saturation pass.
        screen.findViewById(R.id.iv_saturation).performClick();
        screen.findViewById(R.id.iv_brightness).performClick();
        // The bitmap is captured before the drag, so an unchanged reference after it shows the
        // drag replaced nothing in this mode.
        Bitmap shown = AdConfig.currentBitmap;
        EditorBackgroundTest.drag(bar, bar.getWidth() * 0.6f);
        assertSame(shown, AdConfig.currentBitmap);
    }
}
