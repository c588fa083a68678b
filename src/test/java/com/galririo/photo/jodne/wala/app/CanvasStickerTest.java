/*
 * Robolectric tests that drive the photo editor through its buttons and simulated touches, then
 * check the sticker lists, the thumbnail strip, the activities started and the colours drawn in
 * the canvas area. The server is started once for the class so pack and font downloads have
 * something to fetch, and each test opens a fresh editor. Helpers at the end deliver other
 * screens' results to the editor, send gestures in the canvas area's coordinates, draw that area
 * into a bitmap to read colours, and press buttons in the alert and colour-picker dialogs.
 */
package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.galririo.photo.jodne.wala.app.Utils.ShadowActivity;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.sticker.ImageSticker;
import com.galririo.photo.jodne.wala.app.stickerview.TextSticker;
import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
 * From the editor's buttons, with the replacement server up: photo and file stickers on the canvas, the
 * sticker screen and its packs, text through the text screen (keyboards, font packs, colour, shadow editor) to a text
 * sticker and its edit and background actions, and the signature screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasStickerTest {

    /**
     * Button and title ids of the alert dialogs the screens show, used by sweet and
     * waitForExtraction.
     */
    private static final int CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button;
    private static final int CANCEL = cn.pedant.SweetAlert.R.id.cancel_button;
    private static final int TITLE = cn.pedant.SweetAlert.R.id.title_text;

    /**
     * middle is the canvas area that gestures aim at and shot draws; strip is the thumbnail row
     * whose children follow stickerList.
     */
    private MainActivity main;
    private View middle;
    private LinearLayout strip;

    @BeforeClass
    public static void server() {
        // Started once before any editor opens, so every download in these tests reaches it.
        StubServer.start();
    }

    @Before
    public void openEditor() {
        TestSupport.editorReady();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A phone's clock has long run: its first touch is no double tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        middle = main.findViewById(R.id.middle);
        strip = main.findViewById(R.id.stickerThumbnailLayout);
    }

    @Test
    public void stickerPickedFromDownloadedPackLandsOnCanvas() {
        // Opens the sticker screen for a result; the test builds that screen itself from the
        // recorded intent.
        main.findViewById(R.id.iv_symbol).performClick();
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        PhotoJodeStickerActivity screen = Robolectric.buildActivity(PhotoJodeStickerActivity.class, asked.intent).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        File packs = new File(Environment.getExternalStorageDirectory(), AdConfig.poetryResourcesKey);
        List<View> categories = find((View) screen.findViewById(R.id.iv_birds).getParent(), ImageView.class);
        // The 20 category buttons must show 20 different images, told apart by their top-left
        // pixels.
        assertEquals(20, categories.stream().map(b -> ((BitmapDrawable) ((ImageView) b).getDrawable()).getBitmap().getPixel(0, 0)).distinct().count());

        // No pack is on the phone yet: each category offers its download.
        sweet(CANCEL);
        // The cancelled download leaves the grid without an adapter.
        assertNull(grid.getAdapter());
        screen.findViewById(R.id.iv_heart).performClick();
        sweet(CONFIRM);
        waitForExtraction(grid);
        // Redownload fetches the shown category again.
        assertTrue(new File(packs, "heart/star.png").delete());
        screen.findViewById(R.id.iv_redownload).performClick();
        sweet(CONFIRM);
        waitForExtraction(grid);

        // The third item of the pack; its file must be what the editor decodes into the new
        // sticker.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the screen's result to the editor the way the system would on return.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ImageSticker sticker = main.stickerList.get(0);
        assertTrue(sticker.getBitmap().sameAs(BitmapFactory.decodeFile(new File(packs, "heart/star.png").getPath())));
        assertSame(sticker, main.selectedSticker);
        assertEquals(1, strip.getChildCount());
        // The sticker is placed centred: its bitmap pixel (64, 64) must show at the canvas centre.
        assertEquals(sticker.getBitmap().getPixel(64, 64), pixel(width() / 2, height() / 2));
    }

    @Test
    public void failedStickerDownloadIsToldAndNothingIsUnzipped() {
        // siteUrl is a shared static, so finally restores it and later tests download from the
        // working address.
        String site = AdConfig.siteUrl;
        AdConfig.siteUrl = site + "missing/";
        try {
            Robolectric.buildActivity(PhotoJodeStickerActivity.class).setup();
            sweet(CONFIRM);
            // Gives the background download up to 10000 ms to fail and show its toast.
            assertTrue(TestSupport.waitFor(() -> "Download failed, please try again".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // The latest dialog must not be the extraction one, so no unzip started.
            assertFalse(((TextView) ShadowDialog.getLatestDialog().findViewById(TITLE)).getText().toString().startsWith("Extracting"));
        } finally {
            AdConfig.siteUrl = site;
        }
    }

    @Test
    public void photoStickerIsSelectedMovedScaledRotatedAndDeleted() {
        // Two 80x60 stickers, both placed at the canvas centre, blue on top.
        ImageSticker red = addPhoto(solid(80, 60, Color.RED));
        ImageSticker blue = addPhoto(solid(80, 60, Color.BLUE));
        float cx = width() / 2, cy = height() / 2;

        // Dragging the top sticker moves it; a touch on the one below, outside the top one, selects that.
        drag(cx, cy, cx + 100, cy);
        assertEquals(Color.BLUE, pixel(cx + 100, cy));
        tap(cx, cy);
        assertSame(red, main.selectedSticker);

        // A cut-out's action (top middle) offers the tune dialog.
        tap(cx, cy - 30);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sweet(CANCEL);

        // The zoom button (bottom-right) scales by the distance from the centre and rotates by the angle.
        drag(cx + 40, cy + 30, cx + 80, cy + 60);
        assertEquals(Color.RED, pixel(cx - 70, cy));
        assertNotEquals(Color.RED, pixel(cx, cy + 70));
        // From (cx+80, cy+60) to (cx-60, cy+80): both are 100 px from the centre, so the scale
        // stays 1, while the angle goes from about 36.9° to 126.9°, a 90° turn that makes the
        // sticker 120 wide and 160 tall.
        drag(cx + 80, cy + 60, cx - 60, cy + 80);
        assertEquals(Color.RED, pixel(cx, cy + 70));
        assertNotEquals(Color.RED, pixel(cx - 70, cy));

        // A double tap opens the eraser on a copy of the cut-out (request 1005) with its help line.
        tap(cx, cy, 100);
        tap(cx, cy);
        IntentForResult eraser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoJodeEraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
        assertEquals(1005, eraser.requestCode);
        assertTrue(AdConfig.eraseSourceBitmap.sameAs(red.getBitmap()));
        assertEquals("Double tap to edit image", message());

        // Delete (top-left) takes the selected sticker off the canvas, the list and the strip.
        tap(cx + 100, cy);
        tap(cx + 60, cy - 30);
        assertOrder(red);
        // The canvas layout is left with a single child.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.canvas)).getChildCount());
    }

    @Test
    public void fileStickerActionRecoloursItWithThePickedColour() throws Exception {
        Bitmap shape = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // A green rectangle with transparent margins, so the recolouring can be checked on both.
        for (int x = 20; x < 60; x++)
            for (int y = 15; y < 45; y++)
                shape.setPixel(x, y, Color.GREEN);
        ImageSticker sticker = addFile(shape);
        // Taps the top middle of the 80x60 sticker, where its action button is.
        tap(width() / 2, height() / 2 - 30);
        pickRed();
        // Opaque pixels take the picked colour, transparent ones stay transparent.
        assertEquals(Color.RED, sticker.getBitmap().getPixel(40, 30));
        assertEquals(Color.TRANSPARENT, sticker.getBitmap().getPixel(5, 5));
        assertEquals(Color.RED, pixel(width() / 2, height() / 2));
    }

    /**
     * A sticker's id is its place in the list, which its thumbnail and the eraser's re-edit use: bring to front and
     * delete renumber the list, in the photo stickers' and the file stickers' handlers alike.
     */
    @Test
    public void thumbnailsAndIdsFollowTheListAfterBringToFrontAndDelete() throws Exception {
        // Layout for the rest of the test: file0 dragged to cx-80, photo1 left at the centre,
        // file2 dragged to cx+80; each is 60x40, so its corners lie 30 px and 20 px from its
        // centre.
        ImageSticker file0 = addFile(solid(60, 40, Color.RED));
        float cx = width() / 2, cy = height() / 2;
        drag(cx, cy, cx - 80, cy);
        ImageSticker photo1 = addPhoto(solid(60, 40, Color.GREEN));
        ImageSticker file2 = addFile(solid(60, 40, Color.BLUE));
        drag(cx, cy, cx + 80, cy);

        // Select, then bring to front (bottom-left button).
        tap(cx - 80, cy);
        // (cx-110, cy+20) is file0's bottom-left corner; bringing it to front moves it last and
        // shifts every other id down by one.
        tap(cx - 110, cy + 20);
        assertOrder(photo1, file2, file0);
        tap(cx, cy);
        // (cx-30, cy+20) is photo1's bottom-left corner.
        tap(cx - 30, cy + 20);
        assertOrder(file2, file0, photo1);
        tap(cx + 80, cy);
        // (cx+50, cy-20) is file2's top-left delete icon.
        tap(cx + 50, cy - 20);
        assertOrder(file0, photo1);

        // A thumbnail hides and shows its own sticker.
        strip.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, photo1.getVisibility());
        assertEquals(Color.RED, pixel(cx - 80, cy));
        // With photo1 hidden the centre shows the white canvas.
        assertEquals(Color.WHITE, pixel(cx, cy));
        strip.getChildAt(1).performClick();
        assertEquals(Color.GREEN, pixel(cx, cy));

        // A touch on the empty canvas hides the strip, a touch on a photo sticker shows it again; a double tap there
        // re-edits it, and the eraser's result for request 1005 replaces its bitmap.
        tap(20, 20);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        tap(cx, cy, 100);
        tap(cx, cy);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The eraser result comes back through the shared static eraserBitmap, as in addPhoto.
        AdConfig.eraserBitmap = solid(60, 40, Color.YELLOW);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertSame(AdConfig.eraserBitmap, photo1.getBitmap());

        // (cx-30, cy-20) is photo1's top-left delete icon.
        tap(cx - 30, cy - 20);
        assertOrder(file0);
    }

    @Test
    public void signatureDrawnAndDoneLandsAsStickerAndCancelAddsNothing() {
        main.findViewById(R.id.iv_signature).performClick();
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        PhotoJodeSignatureActivity screen = Robolectric.buildActivity(PhotoJodeSignatureActivity.class, asked.intent).setup().get();
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        // The first stroke is cleared, then a red stroke from (40,40) to (140,100) is drawn, so
        // the kept bitmap should be about 100x60.
        stroke(pad, 20, 20, 60, 60);
        screen.findViewById(R.id.iv_clear).performClick();
        assertTrue(pad.isEmpty());
        screen.findViewById(R.id.iv_pencolor).performClick();
        pickRed();
        stroke(pad, 40, 40, 140, 100);
        screen.findViewById(R.id.iv_done).performClick();

        // Only the drawn stroke is kept, in the pen's colour.
        Bitmap signed = AdConfig.bitmap;
        // A tolerance of 12 px either way on each side length.
        assertEquals(100, signed.getWidth(), 12);
        assertEquals(60, signed.getHeight(), 12);
        // Alpha is forced to full so an anti-aliased stroke pixel still compares as red.
        assertEquals(Color.RED, signed.getPixel(signed.getWidth() / 2, signed.getHeight() / 2) | 0xFF000000);
        shadowOf(main).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertSame(signed, main.stickerList.get(0).getBitmap());

        // A signature is no cut-out: a double tap only shows the help, its action offers nothing.
        float cx = width() / 2, cy = height() / 2;
        tap(cx, cy, 100);
        tap(cx, cy);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("You can zoom, flip, bring to front and delete", message());
        TextView line = main.findViewById(R.id.messageView);
        assertTrue(line.getLayout().getHeight() <= line.getHeight() - line.getPaddingTop() - line.getPaddingBottom());
        // Taps the top middle, where a cut-out would show its action; for a signature no dialog
        // may open.
        tap(cx, cy - signed.getHeight() / 2f);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.iv_signature).performClick();
        asked = shadowOf(main).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(PhotoJodeSignatureActivity.class, asked.intent).setup().get();
        stroke(screen.findViewById(R.id.signature_pad), 20, 20, 60, 60);
        screen.findViewById(R.id.iv_cancel).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The cancelled screen's result adds no second sticker.
        assertEquals(1, main.stickerList.size());
    }

    @Test
    public void englishTextWithDownloadedFontColourAndShadowBecomesTextSticker() {
        // The gallery button asks for language 2, whose pack here is the English fonts.
        Intent asked = chooseLanguage(R.id.iv_gallery_button, 2);
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        TextView preview = screen.findViewById(R.id.tv_preview);
        String font = downloadFontsAndPick(screen, "english", 3);

        // The system keyboard types into the field; the preview follows.
        screen.findViewById(R.id.iv_keyboard).performClick();
        // The keyboard button brings up the system soft input for this language.
        assertTrue(shadowOf(screen.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        ((EditText) screen.findViewById(R.id.et_name)).setText("Hello");
        screen.findViewById(R.id.iv_changecolor).performClick();
        pickRed();

        // The shadow editor gets the text, its colour and font, and returns what its bars and picker set.
        screen.findViewById(R.id.iv_shadow).performClick();
        // The three extras are joined into one string so a single assertion shows every mismatch.
        Intent shadowAsked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("Hello " + Color.RED + " " + font, shadowAsked.getStringExtra("text") + " "
                + shadowAsked.getIntExtra("textcolor", 0) + " " + shadowAsked.getStringExtra("textfont"));
        ShadowActivity shadowScreen = Robolectric.buildActivity(ShadowActivity.class, shadowAsked).setup().get();
        List<View> bars = find(shadowScreen.getWindow().getDecorView(), SeekBar.class);
        // The second bar starts at 25, its zero point, so 25+4 and 25-3 give the offsets 4 and -3
        // checked at the end, while the first bar gives the radius 6.
        assertEquals(25, ((SeekBar) bars.get(1)).getProgress());
        ((SeekBar) bars.get(0)).setProgress(6);
        ((SeekBar) bars.get(1)).setProgress(25 + 4);
        ((SeekBar) bars.get(2)).setProgress(25 - 3);
        button(shadowScreen, "Shadow colour").performClick();
        pickRed();
        button(shadowScreen, "Done").performClick();
        shadowOf(screen).receiveResult(shadowAsked, shadowOf(shadowScreen).getResultCode(), shadowOf(shadowScreen).getResultIntent());

        TextSticker sticker = finishText(screen, asked);
        assertEquals("Hello", sticker.getText());
        assertEquals(font, sticker.getFontPath());
        assertEquals(Color.RED, sticker.getColor());
        assertEquals("6.0 4.0 -3.0", sticker.getShadowR() + " " + sticker.getShadowX() + " " + sticker.getShadowY());
        assertEquals(Color.RED, sticker.getShadowColor());
        // The sticker box takes the preview's width and stays under half the canvas width.
        assertEquals(preview.getWidth(), sticker.getBoxWidth());
        assertTrue(sticker.getBoxWidth() < width() / 2);
        // More than 50 pure red pixels show the red text is drawn on the canvas.
        assertTrue(count(Color.RED) > 50);
    }

    /**
     * The Hindi keyboard's keys: a letter inserts its character, codes 1 to 19 their conjunct, -789 / -123 / -1234 /
     * -456 switch the layout, 32 and -1947 a space and a new line, -5 deletes one character, -4 hides the keyboard.
     */
    @Test
    public void hindiTextTypedOnTheCustomKeyboardBecomesTextSticker() {
        Intent asked = chooseLanguage(R.id.iv_camera_button, 1);
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        EditText input = screen.findViewById(R.id.et_name);
        KeyboardView keys = screen.findViewById(R.id.keyboardView);
        // With TYPE_NULL the system keyboard does not edit the field, so only the custom keyboard
        // types into it.
        assertEquals(InputType.TYPE_NULL, input.getInputType());
        String font = downloadFontsAndPick(screen, "hindifonts", 2);

        // A real touch on the field first, as a user would before typing.
        touch(screen, input, input.getWidth() / 2f, input.getHeight() / 2f);
        // Worked: 'क' is typed, -789 switches layout and code 1 adds its conjunct, giving कक्ष;
        // -123 switches again for '१', -1234 for '@', -456 for 'ि', then 32 adds a space and -1947
        // a new line.
        for (int code : new int[]{'क', -789, 1, -123, '१', -1234, '@', -456, 'ि', 32, -1947})
            press(screen, keys, code);
        assertEquals("कक्ष१@ि \n", input.getText().toString());
        // Three deletes remove the new line, the space and 'ि', then -4 hides the keyboard.
        for (int code : new int[]{-5, -5, -5, -4})
            press(screen, keys, code);
        assertEquals("कक्ष१@", input.getText().toString());
        assertEquals(View.GONE, keys.getVisibility());
        screen.findViewById(R.id.iv_keyboard).performClick();
        assertEquals(View.VISIBLE, keys.getVisibility());

        TextSticker sticker = finishText(screen, asked);
        assertEquals("कक्ष१@", sticker.getText());
        assertEquals("HINDI", sticker.getLanguage());
        assertEquals(font, sticker.getFontPath());
    }

    /**
     * A tap on a text sticker is its edit action (the text screen for request 110, filled with its values), a drag is
     * no tap, and the background icon (bottom-left) is its background action, whose colour outlasts a later edit.
     */
    @Test
    public void tapEditsTheTextStickerAndBackgroundActionColoursItsBox() {
        Intent asked = chooseLanguage(R.id.iv_gallery_button, 2);
        // Delivers a text screen result directly: a 200x60 box with blue text and a grey shadow.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(AdConfig.nameAdKey, "Hi")
                .putExtra(AdConfig.textColorKey, Color.BLUE).putExtra("HEIGHT", 60).putExtra("WIDTH", 200)
                .putExtra(AdConfig.textFontKey, "").putExtra("shadowR", 2f).putExtra("shadowC", Color.GRAY)
                .putExtra("language", "ENGLISH"));
        TextSticker sticker = main.textStickers.get(0);
        // The sticker is added at the canvas centre; this 40 px drag down must not count as a tap.
        float cx = width() / 2, cy = height() / 2 + 40;
        drag(cx, cy - 40, cx, cy);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // (cx-100, cy+30) is the bottom-left corner of the 200x60 box, the background icon, which
        // opens the colour picker instead of the text screen.
        tap(cx - 100, cy + 30);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        pickRed();
        assertEquals(Color.RED, sticker.getBackgroundColor());
        // Only the green channel is checked, 55 give or take 25, at a point inside the box away
        // from the text.
        assertEquals(55, Color.green(pixel(cx - 95, cy - 10)), 25);

        // A plain tap is now the edit action: no dialog shows, and the text screen is asked for
        // with REQUEST_EDIT_TEXT.
        tap(cx, cy);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(main.REQUEST_EDIT_TEXT, edit.requestCode);
        assertEquals(2, edit.intent.getIntExtra("LANG", 0));
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, edit.intent).setup().get();
        EditText input = screen.findViewById(R.id.et_name);
        TextView preview = screen.findViewById(R.id.tv_preview);
        assertEquals("Hi", input.getText().toString());
        assertEquals(Color.BLUE, preview.getCurrentTextColor());
        assertEquals(Color.GRAY, preview.getShadowColor());
        // Declines the font download the text screen offers on opening.
        sweet(CANCEL);
        input.setText("Hey");
        screen.findViewById(R.id.iv_done).performClick();
        shadowOf(main).receiveResult(edit.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The edit changes the same sticker instead of adding a second one.
        assertEquals(1, main.textStickers.size());
        assertEquals("Hey", sticker.getText());
        assertEquals(preview.getWidth(), sticker.getBoxWidth());
        assertEquals(55, Color.green(pixel(cx - 95, cy - 10)), 25);
    }

    @Test
    public void emptyTextAddsNothing() {
        Intent asked = chooseLanguage(R.id.iv_gallery_button, 2);
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        sweet(CANCEL);
        ((EditText) screen.findViewById(R.id.et_name)).setText("   ");
        screen.findViewById(R.id.iv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(main.textStickers.isEmpty());
        // Every pixel of the canvas area is white, so nothing was drawn.
        assertEquals(0, (int) (width() * height()) - count(Color.WHITE));
    }

    @Test
    public void quoteModeDoneAnswersQuoteResultAndTheQuoteBecomesTextSticker() {
        // caller qca with a quotes extra starts quote mode, whose done answers result code -2
        // instead of RESULT_OK.
        Intent asked = new Intent(main, PhotoJodeAddText.class).putExtra("LANG", 2).putExtra("caller", "qca").putExtra("quotes", "Be kind");
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        sweet(CANCEL);
        screen.findViewById(R.id.iv_done).performClick();
        assertEquals(-2, shadowOf(screen).getResultCode());
        // Fed straight to onActivityResult with REQUEST_TEXT_RESULT, the request the quote result
        // is handled under.
        main.onActivityResult(main.REQUEST_TEXT_RESULT, -2, shadowOf(screen).getResultIntent());
        assertEquals("Be kind", main.textStickers.get(0).getText());
    }

    @Test
    public void fontsLoadOnceStorageIsGranted() {
        // Storage is denied first, so the screen opens without it; the grant and the permission
        // callback for request 777 must then start the font load.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class,
                new Intent(main, PhotoJodeAddText.class).putExtra("LANG", 2)).setup().get();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(777, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        downloadFontsAndPick(screen, "english", 3);
    }

    // ---- the editor's side: results the other screens give, touches and what the canvas shows

    /** The eraser's result: the cut-out comes back in AdConfig.eraserBitmap with RESULT_OK for request 9000. */
    private ImageSticker addPhoto(Bitmap cutOut) {
        AdConfig.eraserBitmap = cutOut;
        main.onActivityResult(main.REQUEST_ERASER, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        // The new sticker is the last one in the list.
        return main.stickerList.get(main.stickerList.size() - 1);
    }

    /** The sticker screen's result: the path of the picked sticker file. */
    private ImageSticker addFile(Bitmap bitmap) throws Exception {
        // Naming the file by list size keeps each added file distinct within a test.
        File file = new File(main.getCacheDir(), "sticker" + main.stickerList.size() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.iv_symbol).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AdConfig.symbolAdKey, file.getPath()));
        shadowOf(getMainLooper()).idle();
        return main.stickerList.get(main.stickerList.size() - 1);
    }

    private void assertOrder(ImageSticker... expected) {
        assertEquals(expected.length, main.stickerList.size());
        assertEquals(expected.length, strip.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], main.stickerList.get(i));
            // Each sticker's id and its thumbnail's tag must equal its list index.
            assertEquals(i, expected[i].getStickerID());
            assertEquals(i, strip.getChildAt(i).getTag());
        }
    }

    /** The text button's language dialog; the language chosen opens the text screen for request 100. */
    private Intent chooseLanguage(int languageButton, int lang) {
        main.findViewById(R.id.iv_addtext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Choose language", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        assertTrue(TestSupport.reads(dialog.findViewById(R.id.dialogTitle)));
        dialog.findViewById(languageButton).performClick();
        assertFalse(dialog.isShowing());
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(main.REQUEST_ADD_TEXT, asked.requestCode);
        assertEquals(lang, asked.intent.getIntExtra("LANG", 0));
        return asked.intent;
    }

    /** Confirms the font pack's download, waits for its unzipped fonts in the grid and picks the first. */
    private static String downloadFontsAndPick(PhotoJodeAddText screen, String pack, int count) {
        sweet(CONFIRM);
        GridView grid = screen.findViewById(R.id.gridView);
        // Gives the download and unzip up to 15000 ms to fill the grid with count fonts.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == count, 15000));
        String font = grid.getItemAtPosition(0).toString();
        // The picked font file must lie directly in the pack's folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), AdConfig.poetryResourcesKey + "/" + pack),
                new File(font).getParentFile());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return font;
    }

    private TextSticker finishText(PhotoJodeAddText screen, Intent asked) {
        screen.findViewById(R.id.iv_done).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(1, main.textStickers.size());
        return main.textStickers.get(0);
    }

    private float width() {
        return middle.getWidth();
    }

    /** Read once the thumbnail strip below has taken its room. */
    private float height() {
        // Idles first so the layout pass has run before the height is read.
        shadowOf(getMainLooper()).idle();
        return middle.getHeight();
    }

    private void tap(float x, float y) {
        tap(x, y, 400);
    }

    /** A tap on the canvas, then a pause (longer than the double-tap timeout unless told). */
    private void tap(float x, float y, long pause) {
        // Idles first so pending layout and redraws settle before the down event.
        shadowOf(getMainLooper()).idle();
        gesture(x, y, x, y, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(pause));
    }

    private void drag(float x0, float y0, float x1, float y1) {
        shadowOf(getMainLooper()).idle();
        gesture(x0, y0, x1, y1, 8);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void gesture(float x0, float y0, float x1, float y1, int steps) {
        int[] at = new int[2];
        middle.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Events run from 0 to steps+1: one down, steps moves ending at the target, and an up
        // there. Worked: steps 8 gives the down at f 0, moves at 1/8 to 8/8 and the up at f 1; a
        // tap uses steps 1, a down, one move onto the same point and an up.
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, steps) / (float) steps;
            // Offset by middle's window position because the events go to the activity; every
            // event carries the down time as its event time, so the double-tap check measures the
            // gap between downs, which tap's pause sets.
            main.dispatchTouchEvent(MotionEvent.obtain(down, down, action, at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0));
        }
    }

    /** A finger's tap on a view of another screen. */
    private static void touch(Activity screen, View view, float x, float y) {
        shadowOf(getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void press(Activity screen, KeyboardView view, int code) {
        // The key is found by its first code and touched at its centre, padding included.
        for (Keyboard.Key key : view.getKeyboard().getKeys())
            if (key.codes[0] == code) {
                touch(screen, view, view.getPaddingLeft() + key.x + key.width / 2f, view.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        throw new AssertionError("no key " + code);
    }

    /** A finger's stroke on the signature pad, in small steps some ms apart. */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        shadowOf(getMainLooper()).idle();
        long down = SystemClock.uptimeMillis();
        // Twelve events, a down, ten moves from start to end and an up at the end, 16 ms apart so
        // the pad sees a timed stroke.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            pad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private Bitmap shot() {
        // Drawing middle into a bitmap captures the background, children and stickers as they show
        // on screen.
        Bitmap shot = Bitmap.createBitmap(middle.getWidth(), middle.getHeight(), Bitmap.Config.ARGB_8888);
        middle.draw(new Canvas(shot));
        return shot;
    }

    /** The colour the canvas area (background, stickers, text) shows at (x, y). */
    private int pixel(float x, float y) {
        return shot().getPixel(Math.round(x), Math.round(y));
    }

    private int count(int color) {
        Bitmap shot = shot();
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if (shot.getPixel(x, y) == color)
                    n++;
        return n;
    }

    /** The editor's help line once typed out. */
    private String message() {
        // Lets 10 s pass on the main looper so the help line has finished typing out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        return ((TextView) main.findViewById(R.id.messageView)).getText().toString();
    }

    // ---- dialogs and views

    /** Waits until the pack's extraction dialog (shown after the download's) has closed, its grid filled. */
    private static void waitForExtraction(GridView grid) {
        // A ready pack fills the grid with three items, and the latest dialog must be the
        // extraction one and closed.
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(TITLE)).getText().toString().startsWith("Extracting"), 15000));
    }

    private static void sweet(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idles so the click's effects run before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Touches the colour picker's wheel at its right rim (hue 0, full saturation), then its strip at full brightness. */
    private static void pickRed() {
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView picker = (ColorPickerView) find(dialog.getWindow().getDecorView(), ColorPickerView.class).get(0);
        // The wheel is the square on top, the strip an eighth of the width high with half that as gap.
        float width = picker.getWidth() - picker.getPaddingLeft() - picker.getPaddingRight();
        // Worked: a picker 400 wide and 500 high without padding has a 50 px strip and a 25 px
        // gap, so the wheel side is min(400, 500-75) = 400; the wheel is touched at (400, 200) and
        // the strip at (400, 450).
        float side = Math.min(width, picker.getHeight() - picker.getPaddingTop() - picker.getPaddingBottom() - width / 8 * 1.5f);
        float x = picker.getPaddingLeft() + width;
        for (float y : new float[]{picker.getPaddingTop() + side / 2, picker.getPaddingTop() + side + width / 8}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        // The picker must report pure red before the dialog is confirmed.
        assertEquals(Color.RED, picker.getSelectedColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static List<View> find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Depth-first with the view before its children, so list indices follow layout order, as
        // the seek bar indices rely on.
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static Button button(Activity screen, String text) {
        for (View view : find(screen.getWindow().getDecorView(), Button.class))
            if (((Button) view).getText().toString().equals(text))
                return (Button) view;
        throw new AssertionError("no button " + text);
    }
}
