/*
 * Robolectric tests that drive MainActivity's editor through background picking, cropping, blur,
 * filters, frames, saving and sharing, checking where each result lands. Each test gets a fresh
 * activity from device(), which first resets static state that would otherwise carry over from the
 * previous test. Most tests begin with pickOnline, which runs the background list activity, hands
 * its result back to the editor and waits until the background view shows the served picture.
 * shown() and canvas() read the screen back for comparison, and install() and drag() set up share
 * targets and seek-bar touches.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galririo.photo.jodne.wala.app.Utils.BlurBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import stubserver.StubServer;

import static com.galririo.photo.jodne.wala.app.TestSupport.idle;
import static com.galririo.photo.jodne.wala.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the editor: online and phone background, blur, filters, frames, save and share.
 * GPUImage's filters and RenderScript's blur have no GPU / RS driver here: the GPU stand-in (stubs/shadows) and
 * Robolectric's RenderScript hand the picture back unchanged, so these tests check where the results go, not their
 * filtered or blurred pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBackgroundTest {

    /**
     * Relative to the working directory; pickOnline decodes SERVED + name to compare with what the
     * editor displays, so these files must match what the picker lists.
     */
    static final String SERVED = "stubs/server/data/www/images.example/newnameart/nature/";

    /**
     * Rebuilt for every test, so no test sees another's views.
     */
    MainActivity main;
    /**
     * The editor's background ImageView; shown() and shows() read its drawable.
     */
    ImageView background;

    @BeforeClass
    public static void server() {
        // Started once for the class, before any activity asks the picker for its list.
        StubServer.start();
    }

    @Before
    public void device() {
        TestSupport.editorReady();
        // A static on MainActivity, so a save in one test would leak into the next without this
        // reset.
        MainActivity.originalSaved = false;
        // ImageLoader is a process-wide singleton; destroying it means each test's activity meets
        // a loader that is not yet inited.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // setup() runs the activity through create, start, resume and visible, so views get real
        // sizes that canvas() and drag() rely on.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        background = main.findViewById(R.id.backgroundImage);
    }

    @Test
    public void onlineBackgroundListsTheCategoryAndThePickBecomesTheBackground() {
        pickOnline(2, "meadow.png");
        // Picking a background is what reveals the blur controls.
        assertEquals(View.VISIBLE, main.findViewById(R.id.blurLayout).getVisibility());
    }

    @Test
    public void phoneBackgroundGoesThroughTheCrop() throws Exception {
        // A 300×400 picture whose top half (rows 0 to 199) is red and bottom half blue, so
        // orientation survives the round trip.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(0, 200, 300, 400, blue);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // In this dialog iv_camera_button leads to the gallery pick, while pickOnline uses
        // iv_gallery_button for the online list.
        main.findViewById(R.id.iv_online_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_camera_button).performClick();
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is a chooser; the real GET_CONTENT request rides in its EXTRA_INTENT.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Feeds the file's URI back as the gallery's answer, which makes the editor launch the
        // crop.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(com.yalantis.ucrop.UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen runs with the exact intent the editor sent, so its result goes back
        // through the editor's own request.
        Activity ucrop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).setup().get();
        ImageView cropView = ucrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // UCrop loads its picture asynchronously, so the test polls until the view has a drawable.
        assertTrue(waitFor(() -> cropView.getDrawable() != null, 5000));
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        assertTrue(waitFor(ucrop::isFinishing, 10000));
        // UCrop's result code and intent are relayed by hand; Robolectric does not route results
        // between activities.
        shadowOf(main).receiveResult(crop.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());

        Bitmap shown = shown();
        // 300 / 400 = 0.75, so the crop kept the picture's 3:4 shape.
        assertEquals(3f / 4, shown.getWidth() / (float) shown.getHeight(), 0.01f);
        // A quarter of the way down lies in the red half and three quarters down in the blue,
        // which catches a flipped or rotated result.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4));
        assertTrue(new File(main.getCacheDir(), "backgroundcropped.png").isFile());
    }

    @Test
    public void blurBarRedrawsTheBackgroundFromItsSnapshot() {
        Bitmap lake = pickOnline(1, "lake.png");
        // A touch inside the canvas at x = 10 opens the filter panel that holds the blur bar.
        main.findViewById(R.id.middle).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        assertEquals(View.VISIBLE, main.findViewById(R.id.filterLayout).getVisibility());
        IndicatorSeekBar bar = main.findViewById(R.id.blurIntensity);

        Bitmap before = shown();
        // Half the bar's width should land strictly between 0 and 25.
        drag(bar, bar.getWidth() / 2f);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 25);
        // Compares references: the blur runs asynchronously and installs a new bitmap object.
        assertTrue(waitFor(() -> shown() != before, 5000));
        assertEquals(lake.getWidth(), shown().getWidth());
        Bitmap blurred = shown();
        // Dragging back to 0 should not reuse the blurred bitmap; it redraws from the snapshot,
        // whose pixels equal the picked picture.
        drag(bar, 0);
        assertEquals(0, bar.getProgress());
        assertNotSame(blurred, shown());
        assertTrue(shown().sameAs(lake));

        // A blur leaves its source alone, also a decoded picture, which Android hands back from a same-size scale.
        ImageView view = new ImageView(main);
        BlurBuilder.create(main).setSource(lake).into(view);
        // A reference check, because the pixels would match even if the blur handed its input
        // back.
        assertNotSame(lake, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void filterStripShowsTheOriginalAnd17FiltersAndTheOriginalRestoresThePicture() {
        Bitmap lake = pickOnline(1, "lake.png");
        main.findViewById(R.id.iv_add_bg).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.filterScrollView).getVisibility());
        LinearLayout strip = main.findViewById(R.id.filterThumbnailLayout);
        // 18 children are the untouched original plus 17 filters, filled in asynchronously.
        assertTrue(waitFor(() -> strip.getChildCount() == 18, 5000));
        // Only the original thumbnail carries no filter tag.
        assertNull(strip.getChildAt(0).getTag());
        Set<Class<?>> filters = new HashSet<>();
        for (int i = 1; i < 18; i++) {
            filters.add(strip.getChildAt(i).getTag().getClass());
            assertTrue(strip.getChildAt(i).getTag() instanceof GPUImageFilter);
        }
        // Removing the base class means a plain GPUImageFilter tag would leave 16, so each of the
        // 17 must be a distinct subclass.
        filters.remove(GPUImageFilter.class);
        assertEquals(17, filters.size());

        Bitmap before = shown();
        // Child 7 is just one filter; any index from 1 to 17 takes the same path.
        strip.getChildAt(7).performClick();
        Bitmap filtered = shown();
        assertNotSame(before, filtered);
        assertEquals(lake.getWidth(), filtered.getWidth());
        // Child 0 must restore the picked pixels into a fresh bitmap rather than re-show the
        // filtered one.
        strip.getChildAt(0).performClick();
        assertNotSame(filtered, shown());
        assertTrue(shown().sameAs(lake));
    }

    @Test
    public void frameStripShowsAndHidesTheAssetFrames() throws Exception {
        main.findViewById(R.id.iv_add_bg).performClick();
        // Switching to frames hides the filter strip and shows the frame strip in its place.
        main.findViewById(R.id.iv_frame).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.filterScrollView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameScrollView).getVisibility());
        LinearLayout strip = main.findViewById(R.id.frameThumbnailLayout);
        String[] frames = main.getAssets().list("frames");
        // One leading "no frame" entry plus one thumbnail per file under assets/frames.
        assertEquals(1 + frames.length, strip.getChildCount());
        // Index frames.length is the last thumbnail; once it has loaded, the strip is complete.
        assertTrue(waitFor(() -> ((ImageView) strip.getChildAt(frames.length)).getDrawable() != null, 5000));

        ImageView frameView = main.findViewById(R.id.frameviewLayout);
        // Child i shows frames[i - 1], so child 2 is frames[1].
        strip.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, frameView.getVisibility());
        Bitmap asset;
        try (InputStream in = main.getAssets().open("frames/" + frames[1])) {
            asset = BitmapFactory.decodeStream(in);
        }
        // The frame is set as the frame view's background, not its image drawable.
        assertTrue(((BitmapDrawable) frameView.getBackground()).getBitmap().sameAs(asset));
        strip.getChildAt(0).performClick();
        assertEquals(View.GONE, frameView.getVisibility());

        // A second activity must build the strip with the same count, so entries don't pile up
        // across activities.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.iv_add_bg).performClick();
        again.findViewById(R.id.iv_frame).performClick();
        assertEquals(1 + frames.length, ((LinearLayout) again.findViewById(R.id.frameThumbnailLayout)).getChildCount());
    }

    @Test
    public void saveWritesTheCanvasAddsItToTheGalleryAndTheSavedScreenSharesIt() throws Exception {
        TestSupport.forgetFileProviderRoots();
        pickOnline(3, "sunset.png");
        main.findViewById(R.id.iv_save).performClick();
        // Saving runs off the main thread, so the test polls for the started activity for up to 10
        // seconds.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoJodeSavedActivity.class.getName(), opened.getComponent().getClassName());
        String path = opened.getStringExtra("PATH");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // close() demands equal sizes, so the saved JPEG is twice the canvas view's width and
        // height.
        assertTrue(close(canvas(), saved));
        // The saved file is handed to the media scanner so the gallery lists it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        PhotoJodeSavedActivity screen = Robolectric.buildActivity(PhotoJodeSavedActivity.class, opened).setup().get();
        ImageView image = screen.findViewById(R.id.savedImage);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(saved));
        // Only Facebook resolves here, so the WhatsApp share below finds no app.
        install("com.facebook.katana");
        screen.findViewById(R.id.shareFacebook).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        // The URI is built from the provider authority, its "saved" root and the saved file's
        // name.
        assertEquals(Uri.parse("content://com.galririo.photo.jodne.wala.app.provider/saved/" + new File(path).getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        screen.findViewById(R.id.shareWhatsapp).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Whatsapp not found", ShadowToast.getTextOfLatestToast());

        // Where the folder can't be made (a file stands there), the save says so and opens nothing.
        File folder = new File(path).getParentFile();
        for (File file : folder.listFiles()) assertTrue(file.delete());
        assertTrue(folder.delete() && folder.createNewFile());
        main.findViewById(R.id.iv_save).performClick();
        // The progress view being hidden marks the end of the save attempt.
        assertTrue(waitFor(() -> main.findViewById(R.id.hiveProgressView).getVisibility() == View.GONE, 10000));
        assertEquals("Could not save the picture. Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareOpensTheSharingScreenWithTheCachedCanvasThroughTheFileProvider() {
        TestSupport.forgetFileProviderRoots();
        pickOnline(0, "hills.png");
        main.findViewById(R.id.iv_share).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoJodeSharingActivity.class.getName(), opened.getComponent().getClassName());

        PhotoJodeSharingActivity screen = Robolectric.buildActivity(PhotoJodeSharingActivity.class, opened).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.savedImage)).getDrawable()).getBitmap();
        // sameAs also needs equal sizes, so the shared picture is also drawn at twice the view's
        // size.
        assertTrue(shown.sameAs(canvas()));
        install("com.instagram.android");
        screen.findViewById(R.id.shareInstagram).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        // The share goes through the cached copy, always named image.png under the "images" root.
        assertEquals(Uri.parse("content://com.galririo.photo.jodne.wala.app.provider/images/image.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the system's chooser
        screen.findViewById(R.id.shareMore).performClick();
        // The chooser wraps the real send, which names no package so any app can take it.
        Intent offered = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(offered.getPackage());
    }

    /**
     * Opens the online backgrounds, checks they list the server's "nature" category and picks the one at position;
     * returns the served picture once the editor shows it as the background.
     */
    private Bitmap pickOnline(int position, String name) {
        main.findViewById(R.id.iv_online_background).performClick();
        // In this dialog iv_gallery_button opens the online list, not the phone's gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_gallery_button).performClick();
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        PhotoJodeBackgroundImageActivity list =
                Robolectric.buildActivity(PhotoJodeBackgroundImageActivity.class, asked.intent).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        // The grid fills after the list is fetched, hence the 10-second wait.
        assertTrue(waitFor(() -> grid.getChildCount() == 4, 10000));
        // The expected order, so position 0 is hills, 1 lake, 2 meadow and 3 sunset.
        String[] names = {"hills.png", "lake.png", "meadow.png", "sunset.png"};
        for (int i = 0; i < 4; i++)
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.filename)).getText());
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // The picker answers with "category/file", for example "nature/lake.png".
        assertEquals("nature/" + name, shadowOf(list).getResultIntent().getStringExtra("imagefile"));
        shadowOf(main).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Bitmap served = BitmapFactory.decodeFile(SERVED + name);
        // Pixel equality with the decoded file shows the background is the served picture at full
        // size.
        assertTrue(waitFor(() -> shows(served), 10000));
        // Lets work posted after the load settle before the test goes on.
        idle(300);
        // Drops anything the pick started, so later getNextStartedActivity calls see only the
        // test's own launches.
        shadowOf(main).clearNextStartedActivities();
        return served;
    }

    private boolean shows(Bitmap picture) {
        // The null check lets shows() be polled before any background is set; shown() would throw
        // on a missing drawable.
        return background.getDrawable() != null && shown().sameAs(picture);
    }

    private Bitmap shown() {
        // Assumes the background is always a BitmapDrawable; any other drawable type fails with a
        // ClassCastException.
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }

    /** The canvas as the user sees it, drawn at twice its size. */
    private Bitmap canvas() {
        View middle = main.findViewById(R.id.middle);
        // A 400×600 canvas view, for example, gives an 800×1200 bitmap, and the 2× scale makes the
        // view fill it.
        Bitmap bitmap = Bitmap.createBitmap(middle.getWidth() * 2, middle.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2, 2);
        middle.draw(canvas);
        return bitmap;
    }

    /** Same size, and the pixels differ on average no more than JPEG's rounding (its colour subsampling blurs edges). */
    private static boolean close(Bitmap expected, Bitmap actual) {
        // Size mismatch fails at once, before any pixel is read.
        if (expected.getWidth() != actual.getWidth() || expected.getHeight() != actual.getHeight()) return false;
        long diff = 0, n = 0;
        for (int y = 0; y < expected.getHeight(); y += 3)
            for (int x = 0; x < expected.getWidth(); x += 3, n++) {
                int a = expected.getPixel(x, y), b = actual.getPixel(x, y);
                // Sums the red, green and blue differences; alpha is ignored.
                diff += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b));
            }
        // Integer division: an average of 5 per sample passes and 6 fails.
        return diff / n < 6;
    }

    /** Installs an app that receives ACTION_SEND; every other package stays missing. */
    private static void install(String pkg) {
        // With checks on, starting an intent that no installed activity resolves fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The activity name is pkg + ".Share"; only the package matters to the share intents.
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and y is fixed at 10; only x and the action vary.
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    /** A finger drag on the seek bar to x, then the bar's blur (async) is let run. */
    static void drag(IndicatorSeekBar bar, float x) {
        // Down and up at the same x acts as a tap that sets the bar's progress to that point.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x));
        // Gives the asynchronous blur started by the new progress time to finish.
        idle(300);
    }
}
