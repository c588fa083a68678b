package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.Utils.ShadowActivity;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.stickerview.StickerView;
import com.galririo.photo.jodne.wala.app.stickerview.TextSticker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: text from the editor's language dialog through the text screen (system or Hindi keyboard, font packs from
 * the server, colour, shadow editor) to a text sticker, and its edit and background actions on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {

    private MainActivity main;
    private StickerView stickerView;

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
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        stickerView = main.findViewById(R.id.stickerView);
    }

    @Test
    public void englishTextWithDownloadedFontColourAndShadowBecomesTextSticker() {
        Intent asked = chooseLanguage(R.id.iv_gallery_button);
        assertEquals(2, asked.getIntExtra("LANG", 0));
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        EditText input = screen.findViewById(R.id.et_name);
        TextView preview = screen.findViewById(R.id.tv_preview);

        // The English fonts are not on the phone yet: the screen offers the pack, downloads and unzips it.
        String font = downloadFontsAndPick(screen, "english", 3, 1);
        assertTrue(font.endsWith(".ttf"));

        // The system keyboard types into the field; the preview follows.
        InputMethodManager ime = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        screen.findViewById(R.id.iv_keyboard).performClick();
        assertTrue(shadowOf(ime).isSoftInputVisible());
        input.setText("Hello");
        assertEquals("Hello", preview.getText().toString());

        screen.findViewById(R.id.iv_changecolor).performClick();
        pickRed(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Color.RED, preview.getCurrentTextColor());

        // The shadow editor gets the text, colour and font, and returns the shadow the bars and picker set.
        screen.findViewById(R.id.iv_shadow).performClick();
        Intent shadowAsked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ShadowActivity.class.getName(), shadowAsked.getComponent().getClassName());
        assertEquals("Hello", shadowAsked.getStringExtra("text"));
        assertEquals(Color.RED, shadowAsked.getIntExtra("textcolor", 0));
        assertEquals(font, shadowAsked.getStringExtra("textfont"));
        ShadowActivity shadowScreen = Robolectric.buildActivity(ShadowActivity.class, shadowAsked).setup().get();
        View root = shadowScreen.getWindow().getDecorView();
        SeekBar size = (SeekBar) findAll(root, SeekBar.class)[0];
        SeekBar x = (SeekBar) findAll(root, SeekBar.class)[1];
        SeekBar y = (SeekBar) findAll(root, SeekBar.class)[2];
        // The offsets start in the middle of their bars: no shadow yet.
        assertEquals(25, x.getProgress());
        size.setProgress(6);
        x.setProgress(25 + 4);
        y.setProgress(25 - 3);
        button(root, "Shadow colour").performClick();
        pickRed(ShadowAlertDialog.getLatestAlertDialog());
        button(root, "Done").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(shadowScreen).getResultCode());
        shadowOf(screen).receiveResult(shadowAsked, Activity.RESULT_OK, shadowOf(shadowScreen).getResultIntent());
        assertEquals(6f, preview.getShadowRadius(), 0);
        assertEquals(4f, preview.getShadowDx(), 0);
        assertEquals(-3f, preview.getShadowDy(), 0);
        assertEquals(Color.RED, preview.getShadowColor());

        TextSticker sticker = finishText(screen, asked);
        assertEquals("Hello", sticker.getText());
        assertEquals(font, sticker.getFontPath());
        assertEquals(Color.RED, sticker.getColor());
        assertEquals(6f, sticker.getShadowR(), 0);
        assertEquals(4f, sticker.getShadowX(), 0);
        assertEquals(-3f, sticker.getShadowY(), 0);
        assertEquals(Color.RED, sticker.getShadowColor());
        assertEquals("ENGLISH", sticker.getLanguage());
        assertEquals(1, sticker.getStickerId());
        assertEquals(preview.getWidth(), sticker.getBoxWidth());
        assertTrue(countRed(0, stickerView.getHeight()) > 50);
    }

    /**
     * The Hindi keyboard: letters insert their character, codes 1 to 19 their conjunct, -789 / -123 / -1234 / -456
     * switch the layout, 32 and -1947 insert a space and a new line, -5 deletes one character, -4 hides the keyboard.
     */
    @Test
    public void hindiTextTypedOnTheCustomKeyboardBecomesTextSticker() {
        Intent asked = chooseLanguage(R.id.iv_camera_button);
        assertEquals(1, asked.getIntExtra("LANG", 0));
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        EditText input = screen.findViewById(R.id.et_name);
        KeyboardView keys = screen.findViewById(R.id.keyboardView);
        assertEquals(View.VISIBLE, keys.getVisibility());
        assertEquals(InputType.TYPE_NULL, input.getInputType());
        String font = downloadFontsAndPick(screen, "hindifonts", 2, 0);

        touch(screen, input, input.getWidth() / 2f, input.getHeight() / 2f);
        press(screen, keys, 'क');
        press(screen, keys, -789);
        press(screen, keys, 1);
        assertEquals("कक्ष", input.getText().toString());
        press(screen, keys, -123);
        press(screen, keys, '१');
        press(screen, keys, -1234);
        press(screen, keys, '@');
        press(screen, keys, -456);
        press(screen, keys, 'ि');
        press(screen, keys, 32);
        press(screen, keys, -1947);
        assertEquals("कक्ष१@ि \n", input.getText().toString());
        press(screen, keys, -5);
        press(screen, keys, -5);
        press(screen, keys, -5);
        assertEquals("कक्ष१@", input.getText().toString());
        press(screen, keys, -4);
        assertEquals(View.GONE, keys.getVisibility());
        // The keyboard button brings it back.
        screen.findViewById(R.id.iv_keyboard).performClick();
        assertEquals(View.VISIBLE, keys.getVisibility());

        TextSticker sticker = finishText(screen, asked);
        assertEquals("कक्ष१@", sticker.getText());
        assertEquals("HINDI", sticker.getLanguage());
        assertEquals(font, sticker.getFontPath());
    }

    /**
     * A tap on a text sticker is its edit action (the text screen, request 110, filled with its values); a drag is
     * no tap; the background icon (bottom-left) is its background action, whose colour survives a later edit.
     */
    @Test
    public void tapEditsTheTextStickerAndBackgroundActionColoursItsBox() {
        Intent asked = chooseLanguage(R.id.iv_gallery_button);
        Intent typed = new Intent().putExtra(AdConfig.nameAdKey, "Hi").putExtra(AdConfig.textColorKey, Color.BLUE)
                .putExtra("HEIGHT", 60).putExtra("WIDTH", 200).putExtra(AdConfig.textFontKey, "")
                .putExtra("shadowR", 2f).putExtra("shadowX", 1f).putExtra("shadowY", 1f)
                .putExtra("shadowC", Color.GRAY).putExtra("language", "ENGLISH");
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, typed);
        TextSticker sticker = main.textStickers.get(0);
        float cx = stickerView.getWidth() / 2f, cy = stickerView.getHeight() / 2f;

        drag(cx, cy, cx, cy + 40);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        cy += 40;

        tap(cx - 100, cy + 30);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        pickRed(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(sticker.hasBackgroundColor());
        assertEquals(Color.RED, sticker.getBackgroundColor());
        int box = boxPixel(cx, cy);
        assertEquals(255, Color.red(box));
        assertTrue(Color.green(box) < 80);

        tap(cx, cy);
        Dialog latest = ShadowDialog.getLatestDialog();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoJodeAddText.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(main.REQUEST_EDIT_TEXT, edit.requestCode);
        assertEquals(2, edit.intent.getIntExtra("LANG", 0));
        assertEquals(1, edit.intent.getIntExtra("STICKERID", 0));
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, edit.intent).setup().get();
        EditText input = screen.findViewById(R.id.et_name);
        TextView preview = screen.findViewById(R.id.tv_preview);
        assertEquals("Hi", input.getText().toString());
        assertEquals(Color.BLUE, preview.getCurrentTextColor());
        assertEquals(2f, preview.getShadowRadius(), 0);
        assertEquals(Color.GRAY, preview.getShadowColor());
        cancelLatestSweetDialog();
        input.setText("Hey");
        screen.findViewById(R.id.iv_done).performClick();
        shadowOf(main).receiveResult(edit.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();

        assertEquals(1, main.textStickers.size());
        assertEquals("Hey", sticker.getText());
        assertEquals(Color.BLUE, sticker.getColor());
        assertEquals(preview.getWidth(), sticker.getBoxWidth());
        // The box keeps the colour it was given.
        box = boxPixel(cx, cy);
        assertEquals(255, Color.red(box));
        assertTrue(Color.green(box) < 80);
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyTextOrCancelAddsNothing() {
        Intent asked = chooseLanguage(R.id.iv_gallery_button);
        PhotoJodeAddText screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        cancelLatestSweetDialog();
        ((EditText) screen.findViewById(R.id.et_name)).setText("   ");
        screen.findViewById(R.id.iv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        asked = chooseLanguage(R.id.iv_gallery_button);
        screen = Robolectric.buildActivity(PhotoJodeAddText.class, asked).setup().get();
        cancelLatestSweetDialog();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Hello");
        screen.findViewById(R.id.iv_cancel).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(main.textStickers == null || main.textStickers.isEmpty());
        assertEquals(0, countNonWhite());
    }

    /** The text button opens the language dialog; the chosen language opens the text screen for request 100. */
    private Intent chooseLanguage(int languageButton) {
        main.findViewById(R.id.iv_addtext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Choose language", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.findViewById(languageButton).performClick();
        assertFalse(dialog.isShowing());
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoJodeAddText.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(main.REQUEST_ADD_TEXT, asked.requestCode);
        return asked.intent;
    }

    /** Confirms the font pack's download, waits for the unzipped fonts in the grid, picks one; returns its path. */
    private static String downloadFontsAndPick(PhotoJodeAddText screen, String pack, int count, int pick) {
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        GridView grid = screen.findViewById(R.id.gridView);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getCount() == count, 15000));
        File folder = new File(Environment.getExternalStorageDirectory(), AdConfig.poetryResourcesKey + "/" + pack);
        assertTrue(new File(grid.getItemAtPosition(pick).toString()).getParentFile().equals(folder));
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == count, 5000));
        grid.performItemClick(grid.getChildAt(pick), pick, grid.getItemIdAtPosition(pick));
        return grid.getItemAtPosition(pick).toString();
    }

    /** Done on the text screen, its result handed to the editor; returns the new text sticker. */
    private TextSticker finishText(PhotoJodeAddText screen, Intent asked) {
        screen.findViewById(R.id.iv_done).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, main.textStickers.size());
        return main.textStickers.get(0);
    }

    private static void cancelLatestSweetDialog() {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Touches the key with this code on the Hindi keyboard, as a finger would. */
    private static void press(Activity screen, KeyboardView view, int code) {
        shadowOf(getMainLooper()).idle();
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                touch(screen, view, view.getPaddingLeft() + key.x + key.width / 2f,
                        view.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static void touch(Activity screen, View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void tap(float x, float y) {
        touch(main, stickerView, x, y);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        stickerView.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        for (int i = 1; i <= 8; i++)
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * i / 8, at[1] + y0 + (y1 - y0) * i / 8, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private Bitmap shot() {
        Bitmap shot = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        stickerView.draw(new Canvas(shot));
        return shot;
    }

    /** How many pixels of the sticker view's rows top to bottom are clearly red (text or shadow). */
    private int countRed(int top, int bottom) {
        Bitmap shot = shot();
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < shot.getWidth(); x++) {
                int c = shot.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 100 && Color.blue(c) < 100)
                    n++;
            }
        return n;
    }

    private int countNonWhite() {
        Bitmap shot = shot();
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if (shot.getPixel(x, y) != Color.WHITE)
                    n++;
        return n;
    }

    /** A pixel inside the text box (placed at 200 x 60 around cx, cy), near its left edge, away from the text. */
    private int boxPixel(float cx, float cy) {
        return shot().getPixel(Math.round(cx - 95), Math.round(cy - 10));
    }

    private static View[] findAll(View root, Class<?> type) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(root, type, found);
        return found.toArray(new View[0]);
    }

    private static void collect(View view, Class<?> type, java.util.List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    private static Button button(View root, String text) {
        for (View view : findAll(root, Button.class))
            if (((Button) view).getText().toString().equals(text))
                return (Button) view;
        throw new AssertionError("no button " + text);
    }

    /** Touches the colour picker's wheel at its right rim (hue 0, full saturation: red) and presses ok. */
    private static void pickRed(AlertDialog dialog) {
        shadowOf(getMainLooper()).idle();
        ColorPickerView picker = (ColorPickerView) findAll(dialog.getWindow().getDecorView(), ColorPickerView.class)[0];
        // The wheel is the square on top of the brightness strip (an eighth of the width high, 1.5 with its gap).
        float width = picker.getWidth() - picker.getPaddingLeft() - picker.getPaddingRight();
        float side = Math.min(width, picker.getHeight() - picker.getPaddingTop() - picker.getPaddingBottom() - width / 8 * 1.5f);
        float x = picker.getPaddingLeft() + width - 1;
        float y = picker.getPaddingTop() + side / 2;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(Color.RED, picker.getSelectedColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
