package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.sticker.ImageSticker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8, 10 and 11: photo and file stickers on the editor's canvas, the sticker screen with its downloaded packs,
 * and the signature screen, each reached from the editor's buttons with the replacement server up.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasStickerTest {

    private MainActivity main;
    private RelativeLayout canvas;
    private LinearLayout strip;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void openEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // The intro was done before: its Done clears the first-launch flag.
        AdManager.getInstance().init(RuntimeEnvironment.getApplication());
        AdManager.getInstance().setFirstLaunch(false);
        AdConfig.appHelper = null;
        AdConfig.bitmap = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A phone's clock has run for long before: the first touch is no double tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        canvas = main.findViewById(R.id.canvas);
        strip = main.findViewById(R.id.stickerThumbnailLayout);
    }

    @Test
    public void stickerPickedFromDownloadedPackLandsOnCanvas() {
        main.findViewById(R.id.iv_symbol).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoJodeStickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        PhotoJodeStickerActivity screen = Robolectric.buildActivity(PhotoJodeStickerActivity.class, asked.intent)
                .setup().get();
        GridView grid = screen.findViewById(R.id.gridView);

        // The first category (birds) is not on the phone yet: the screen offers its download.
        confirmLatestSweetDialog();
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getCount() == 3, 15000));
        File packs = new File(Environment.getExternalStorageDirectory(), AdConfig.poetryResourcesKey);
        assertTrue(new File(packs, "birds/star.png").isFile());

        // Another category downloads its own pack; redownload fetches the shown one again.
        screen.findViewById(R.id.iv_heart).performClick();
        confirmLatestSweetDialog();
        assertTrue(TestSupport.waitFor(() -> grid.getCount() == 3 && grid.getItemAtPosition(0).toString().contains("/heart/"), 15000));
        assertTrue(new File(packs, "heart/star.png").delete());
        screen.findViewById(R.id.iv_redownload).performClick();
        confirmLatestSweetDialog();
        assertTrue(TestSupport.waitFor(() -> new File(packs, "heart/star.png").isFile(), 15000));
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 3, 5000));

        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent picked = shadowOf(screen).getResultIntent();
        assertEquals(new File(packs, "heart/star.png").getAbsolutePath(), picked.getStringExtra(AdConfig.symbolAdKey));

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        assertEquals(1, main.stickerList.size());
        ImageSticker sticker = main.stickerList.get(0);
        assertSame(sticker, canvas.getChildAt(0));
        assertTrue(sticker.getBitmap().sameAs(android.graphics.BitmapFactory.decodeFile(
                picked.getStringExtra(AdConfig.symbolAdKey))));
        assertSame(sticker, main.selectedSticker);
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void photoStickerIsSelectedMovedScaledRotatedAndDeleted() {
        ImageSticker red = addPhoto(solid(80, 60, Color.RED));
        ImageSticker blue = addPhoto(solid(80, 60, Color.BLUE));
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        assertSame(blue, main.selectedSticker);

        // Dragging the top sticker moves it; a touch on the one below (outside the top one) selects that.
        drag(cx, cy, cx + 100, cy);
        assertEquals(Color.BLUE, pixel(cx + 100, cy));
        assertEquals(Color.RED, pixel(cx, cy));
        tap(cx, cy);
        assertSame(red, main.selectedSticker);

        // The cut-out's action (middle of the top edge) offers the tune dialog, not the colour picker.
        tap(cx, cy - 30);
        SweetAlertDialog tune = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tune.isShowing());
        assertEquals("Tune image", ((TextView) tune.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        tune.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();

        // The zoom button (bottom-right corner) scales by the distance from the centre and rotates by the angle.
        assertNotEquals(Color.RED, pixel(cx - 70, cy));
        drag(cx + 40, cy + 30, cx + 80, cy + 60);
        assertEquals(Color.RED, pixel(cx - 70, cy));
        assertEquals(Color.RED, pixel(cx, cy + 50));
        assertNotEquals(Color.RED, pixel(cx, cy + 70));
        drag(cx + 80, cy + 60, cx - 60, cy + 80);
        assertEquals(Color.RED, pixel(cx, cy + 70));
        assertNotEquals(Color.RED, pixel(cx - 70, cy));

        // A double tap re-edits the cut-out in the eraser (request 1005) and shows its help.
        tap(cx, cy, 100);
        tap(cx, cy);
        ShadowActivity.IntentForResult eraser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoJodeEraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
        assertEquals(1005, eraser.requestCode);
        assertTrue(AdConfig.eraseSourceBitmap.sameAs(red.getBitmap()));
        assertEquals("Double tap to edit image", message());
        AdConfig.eraserBitmap = solid(80, 60, Color.GREEN);
        shadowOf(main).receiveResult(eraser.intent, Activity.RESULT_OK, new Intent());
        assertSame(AdConfig.eraserBitmap, red.getBitmap());

        // Delete (top-left button) of the selected blue one takes it off the canvas, the list and the strip.
        tap(cx + 100, cy);
        assertSame(blue, main.selectedSticker);
        tap(cx + 60, cy - 30);
        assertEquals(1, canvas.getChildCount());
        assertEquals(1, main.stickerList.size());
        assertSame(red, main.stickerList.get(0));
        assertEquals(0, red.getStickerID());
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void fileStickerActionRecoloursItWithThePickedColour() throws Exception {
        // A green square inside a transparent border, as the pack's stickers are drawn.
        Bitmap shape = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        for (int x = 20; x < 60; x++)
            for (int y = 15; y < 45; y++)
                shape.setPixel(x, y, Color.GREEN);
        ImageSticker sticker = addFile(shape);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;

        tap(cx, cy - 30);
        pickRed(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Color.RED, sticker.getBitmap().getPixel(40, 30));
        assertEquals(Color.TRANSPARENT, sticker.getBitmap().getPixel(5, 5));
        assertEquals(Color.RED, pixel(cx, cy));
    }

    @Test
    public void thumbnailStripHidesAndShowsEachSticker() throws Exception {
        ImageSticker red = addPhoto(solid(80, 60, Color.RED));
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        drag(cx, cy, cx - 60, cy);
        ImageSticker blue = addFile(solid(80, 60, Color.BLUE));
        drag(cx, cy, cx + 60, cy);
        assertEquals(2, strip.getChildCount());

        strip.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, red.getVisibility());
        assertEquals(View.VISIBLE, blue.getVisibility());
        assertNotEquals(Color.RED, pixel(cx - 60, cy));
        strip.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, red.getVisibility());
        assertEquals(Color.RED, pixel(cx - 60, cy));

        // A touch on the empty canvas hides the strip, a touch on a photo sticker brings it back.
        tap(20, 20);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        tap(cx - 60, cy);
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    /**
     * A sticker's id is its place in the list, which the thumbnails and the eraser's re-edit use: bring to front and
     * delete renumber the list, in the photo stickers' and the file stickers' handlers alike.
     */
    @Test
    public void idsFollowTheListAfterBringToFrontAndDelete() throws Exception {
        ImageSticker file0 = addFile(solid(60, 40, Color.RED));
        // Measured once the thumbnail strip has taken its room below the canvas.
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        drag(cx, cy, cx - 80, cy);
        ImageSticker photo1 = addPhoto(solid(60, 40, Color.GREEN));
        ImageSticker file2 = addFile(solid(60, 40, Color.BLUE));
        drag(cx, cy, cx + 80, cy);

        // Bring to front is the bottom-left button of the selected sticker.
        tap(cx - 80, cy);
        tap(cx - 110, cy + 20);
        assertOrder(photo1, file2, file0);
        assertSame(file0, canvas.getChildAt(2));
        tap(cx, cy);
        tap(cx - 30, cy + 20);
        assertOrder(file2, file0, photo1);

        // Delete is the top-left button.
        tap(cx + 80, cy);
        tap(cx + 50, cy - 20);
        assertOrder(file0, photo1);
        assertEquals(2, canvas.getChildCount());

        strip.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, photo1.getVisibility());
        assertEquals(View.VISIBLE, file0.getVisibility());
        strip.getChildAt(1).performClick();

        // The eraser's re-edit (request 1005) replaces the bitmap of the sticker that was double tapped.
        tap(cx, cy, 100);
        tap(cx, cy);
        ShadowActivity.IntentForResult eraser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1005, eraser.requestCode);
        AdConfig.eraserBitmap = solid(60, 40, Color.YELLOW);
        shadowOf(main).receiveResult(eraser.intent, Activity.RESULT_OK, new Intent());
        assertSame(AdConfig.eraserBitmap, photo1.getBitmap());
        assertEquals(Color.RED, file0.getBitmap().getPixel(0, 0));

        tap(cx - 30, cy - 20);
        assertOrder(file0);
    }

    @Test
    public void signatureDrawnAndDoneLandsAsStickerAndCancelAddsNothing() {
        main.findViewById(R.id.iv_signature).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoJodeSignatureActivity.class.getName(), asked.intent.getComponent().getClassName());
        PhotoJodeSignatureActivity screen = Robolectric.buildActivity(PhotoJodeSignatureActivity.class, asked.intent)
                .setup().get();
        shadowOf(getMainLooper()).idle();
        com.github.gcacace.signaturepad.views.SignaturePad pad = screen.findViewById(R.id.signature_pad);

        stroke(pad, 20, 20, 60, 60);
        assertFalse(pad.isEmpty());
        screen.findViewById(R.id.iv_clear).performClick();
        assertTrue(pad.isEmpty());

        screen.findViewById(R.id.iv_pencolor).performClick();
        pickRed(ShadowAlertDialog.getLatestAlertDialog());
        stroke(pad, 40, 40, 140, 100);
        screen.findViewById(R.id.iv_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(-2, shadowOf(screen).getResultCode());
        // Only the drawn line is kept: about 100 x 60 px, in the pen's colour.
        assertEquals(100, AdConfig.bitmap.getWidth(), 12);
        assertEquals(60, AdConfig.bitmap.getHeight(), 12);
        int middle = AdConfig.bitmap.getPixel(AdConfig.bitmap.getWidth() / 2, AdConfig.bitmap.getHeight() / 2);
        assertEquals(Color.RED, middle | 0xFF000000);

        shadowOf(main).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(1, main.stickerList.size());
        ImageSticker signature = main.stickerList.get(0);
        assertSame(AdConfig.bitmap, signature.getBitmap());
        shadowOf(getMainLooper()).idle();

        // A signature is not a cut-out: a double tap only shows the help, its action offers no tuning.
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        tap(cx, cy, 100);
        tap(cx, cy);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("You can zoom, flip, bring to front and delete", message());
        Object before = ShadowDialog.getLatestDialog();
        tap(cx, cy - signature.getBitmap().getHeight() / 2f);
        assertSame(before, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.iv_signature).performClick();
        asked = shadowOf(main).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(PhotoJodeSignatureActivity.class, asked.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        stroke(screen.findViewById(R.id.signature_pad), 20, 20, 60, 60);
        screen.findViewById(R.id.iv_cancel).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(1, main.stickerList.size());
        assertEquals(1, canvas.getChildCount());
    }

    /** The eraser's result: the cut-out comes back in AdConfig.eraserBitmap with RESULT_OK for request 9000. */
    private ImageSticker addPhoto(Bitmap cutOut) {
        AdConfig.eraserBitmap = cutOut;
        main.onActivityResult(main.REQUEST_ERASER, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        return main.stickerList.get(main.stickerList.size() - 1);
    }

    /** The sticker screen's result: the path of the picked sticker file. */
    private ImageSticker addFile(Bitmap bitmap) throws Exception {
        File file = new File(main.getCacheDir(), "sticker" + main.stickerList.size() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.iv_symbol).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(AdConfig.symbolAdKey, file.getAbsolutePath()));
        shadowOf(getMainLooper()).idle();
        return main.stickerList.get(main.stickerList.size() - 1);
    }

    private void assertOrder(ImageSticker... expected) {
        assertEquals(expected.length, main.stickerList.size());
        assertEquals(expected.length, strip.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], main.stickerList.get(i));
            assertEquals(i, expected[i].getStickerID());
            assertEquals(i, strip.getChildAt(i).getTag());
        }
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Touches the colour picker's wheel at its right rim (hue 0, full saturation: red) and presses ok. */
    private static void pickRed(AlertDialog dialog) {
        shadowOf(getMainLooper()).idle();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // The wheel is the square on top of the brightness strip (an eighth of the width high, 1.5 with its gap).
        float width = picker.getWidth() - picker.getPaddingLeft() - picker.getPaddingRight();
        float side = Math.min(width, picker.getHeight() - picker.getPaddingTop() - picker.getPaddingBottom() - width / 8 * 1.5f);
        float x = picker.getPaddingLeft() + width - 1;
        float y = picker.getPaddingTop() + side / 2;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        picker.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        picker.dispatchTouchEvent(up);
        assertEquals(Color.RED, picker.getSelectedColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A finger stroke on the signature pad, in small steps a few ms apart. */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            pad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** A tap on the canvas at (x, y), then a pause longer than the double-tap timeout. */
    private void tap(float x, float y) {
        tap(x, y, 400);
    }

    private void tap(float x, float y, long pauseAfter) {
        shadowOf(getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(pauseAfter));
    }

    private void drag(float x0, float y0, float x1, float y1) {
        shadowOf(getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 8; i++)
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        touch(MotionEvent.ACTION_UP, x1, y1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Sends a touch at canvas coordinates through the activity's window, as a finger would. */
    private void touch(int action, float x, float y) {
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        main.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The colour shown at (x, y) on the canvas area (background, stickers, text). */
    private int pixel(float x, float y) {
        View middle = main.findViewById(R.id.middle);
        Bitmap shot = Bitmap.createBitmap(middle.getWidth(), middle.getHeight(), Bitmap.Config.ARGB_8888);
        middle.draw(new Canvas(shot));
        return shot.getPixel(Math.round(x + canvas.getLeft()), Math.round(y + canvas.getTop()));
    }

    /** The editor's help line once its typing is done. */
    private String message() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        return ((TextView) main.findViewById(R.id.messageView)).getText().toString();
    }

    private static void confirmLatestSweetDialog() {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
