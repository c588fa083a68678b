/*
 * Runs a full-screen background-eraser editor over a bitmap handed in through AdConfig. onCreate
 * binds the views and wires one offset listener to three seek bars. loadImage then fits and pads
 * the image on a worker thread, and when its progress dialog is dismissed, setupEditor builds the
 * EraserView, a tinted preview and a ShaderView; until then every click except back is refused.
 * onClick switches EraserView modes and side panels through selectTool, while undo/redo counts and
 * tutorial steps come back through EraserView listeners that post to the UI thread. Saving strips
 * the padding, masks the edit against the kept original and trims its edge with
 * createFinalBitmap's blurred masks.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galririo.photo.jodne.wala.app.Utils.BitmapUtils;
import com.galririo.photo.jodne.wala.app.Utils.EraserView;
import com.galririo.photo.jodne.wala.app.Utils.ShaderView;
import com.galririo.photo.jodne.wala.app.Utils.ZoomTouchListener;
import com.galririo.photo.jodne.wala.app.config.AdConfig;

/**
 * Background eraser screen. It edits the image in AdConfig.eraseSourceBitmap and, on save, puts
 * the cutout in AdConfig.eraserBitmap and returns RESULT_OK.
 */
public class PhotoJodeEraserActivity extends Activity implements View.OnClickListener {

    /**
     * Screen width in pixels; together with availableHeight it is the box every fitBitmap call in
     * this class targets.
     */
    private int screenWidth;
    /**
     * Holds the AdConfig input, then its fitted copy, then the padded and refitted canvas the
     * EraserView edits; setupEditor recycles it once the editor and preview have read it.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Static so createFinalBitmap can read it by class name; on save it goes from the EraserView
     * output through cropping and rescaling to the masked cutout.
     */
    public static Bitmap resultBitmap;

    private RelativeLayout mainLayout;
    private EraserView eraserView;
    private ImageView previewView;
    private ImageView backgroundImageView;
    private ShaderView shaderView;

    private ImageButton upButton, autoButton, eraseButton, lassoButton, zoomButton, restoreButton;
    private ImageButton backButton, saveButton;
    private ImageButton bgButton, brushButton;
    /**
     * Main-row tool containers, indexed in the order selectTool relies on; toolLayoutsAlt holds
     * the matching second-row containers at the same indexes.
     */
    private View[] toolLayouts = new View[5];
    private View[] toolLayoutsAlt = new View[5];
    /**
     * Static and starting at 6, but onCreate sets it to 1 before the first tile is drawn;
     * cycleBackground then steps it through 1 to 6.
     */
    static public int backgroundIndex = 6;
    private RelativeLayout upButtonsLayout, downButtonsLayout;
    private Animation scaleAnim, slideUpAnim, slideDownAnim;
    private RelativeLayout downLayout, autoButtonLayout, eraseButtonLayout,
            lassoButtonLayout, restoreButtonLayout, zoomButtonLayout,arrowUpLayout, seekContainerLayout;
    private RelativeLayout autoInstructionLayout, colorInstructionLayout,bwInstructionLayout, lassoInstructionLayout,
            zoomInstructionLayout;
    private RelativeLayout descriptionLayout;
    private LinearLayout instructionLayout;
    private RelativeLayout instructionLayout1, instructionLayout2,offsetSeekbarLayout;
    private LinearLayout thresholdSeekLayout, offsetSeekLayout;
    private LinearLayout lassoCutLayout;
    private SeekBar offsetSeekBar, radiusSeekBar, thresholdSeekBar;
    private SeekBar autoOffsetSeekBar, lassoOffsetSeekBar;
    private TextView headerText, descriptionText;
    private TextView undoText, redoText;
    private ImageButton undoButton, redoButton;
    public static Bitmap background;
    /**
     * Screen height minus 120 dp, computed in onCreate; it is the height limit for fitting the
     * image and the tiled background.
     */
    private int availableHeight;
    /**
     * Size of the fitted image before padding, set on the loader thread; makePreview and the save
     * path use it to locate the image inside the padded bitmap.
     */
    public static int imageWidth = 0, imageHeight = 0;
    /**
     * Unpadded copy of the fitted image; save uses it as the mask for the cutout, and
     * createFinalBitmap replaces it with a rescaled copy.
     */
    private Bitmap originalBitmap;
    /**
     * Repeating shader built from the unpadded original in a padded frame, stored statically by
     * makePreview.
     */
    public static BitmapShader patternShader;
    private RelativeLayout insideCutLayout, outsideCutLayout;
    Bundle extras;
    Typeface fontTypeface;
    /**
     * Gates every tutorial branch in this class; onCreate sets it to false before the first branch
     * reads it.
     */
    private boolean tutorialMode = true;
    /**
     * Written on the loader thread and read in the dismiss listener, which decides between
     * finishing and calling setupEditor.
     */
    private boolean importFailed = false;
    SharedPreferences prefs;
    /**
     * Read from the STICKERID extra, with 0 when the extra is missing.
     */
    private int stickerId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // calls must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        // The three animations are loaded once and shared by several views, so starting one on a
        // new view and setting a new listener affects every user of that object.
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.scale_anim);

        // The typeface is loaded from assets once and applied to each label below; initViews has
        // to run first so the header text exists.
        fontTypeface = Typeface.createFromAsset(getAssets(),
                "Eras_Demi_ITC.ttf");

        initViews();
        TextView head = findViewById(R.id.headertext);
        head.setTypeface(fontTypeface);
        TextView offsetText = findViewById(R.id.txt_offset);
        offsetText.setTypeface(fontTypeface);
        TextView autoOffsetText = findViewById(R.id.txt_offset1);
        autoOffsetText.setTypeface(fontTypeface);
        TextView lassoOffsetText = findViewById(R.id.txt_offset2);
        lassoOffsetText.setTypeface(fontTypeface);
        TextView radiusText = findViewById(R.id.txt_radius);
        radiusText.setTypeface(fontTypeface);
        TextView thresholdText = findViewById(R.id.txt_threshold);
        thresholdText.setTypeface(fontTypeface);
        TextView insideText = findViewById(R.id.txt_inside);
        insideText.setTypeface(fontTypeface);
        TextView outsideText = findViewById(R.id.txt_outside);
        outsideText.setTypeface(fontTypeface);
        TextView eraseText = findViewById(R.id.txt_erase);
        eraseText.setTypeface(fontTypeface);
        TextView autoText = findViewById(R.id.txt_auto);
        autoText.setTypeface(fontTypeface);
        TextView lassoText = findViewById(R.id.txt_lasso);
        lassoText.setTypeface(fontTypeface);
        TextView restoreText = findViewById(R.id.txt_restore);
        restoreText.setTypeface(fontTypeface);
        TextView zoomText = findViewById(R.id.txt_zoom);
        zoomText.setTypeface(fontTypeface);
        TextView eraseAltText = findViewById(R.id.txt_erase1);
        eraseAltText.setTypeface(fontTypeface);
        TextView autoAltText = findViewById(R.id.txt_auto1);
        autoAltText.setTypeface(fontTypeface);
        TextView lassoAltText = findViewById(R.id.txt_lasso1);
        lassoAltText.setTypeface(fontTypeface);
        TextView restoreAltText = findViewById(R.id.txt_restore1);
        restoreAltText.setTypeface(fontTypeface);
        TextView zoomAltText = findViewById(R.id.txt_zoom1);
        zoomAltText.setTypeface(fontTypeface);

        // The preferences hold the needForTut flag, which the tutorial dialogs set to false when
        // the user skips or finishes the tutorial.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        tutorialMode = false;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Example: a 2280-pixel-high screen at density 2.625 gives 120 dp as 315 px, so
        // availableHeight is 1965.
        int screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        availableHeight = screenHeight - BitmapUtils.dpToPx(this, 120);
        // Setting index 1 here matches the tbg tile drawn just below, so the first cycleBackground
        // call moves on to tbg1.
        backgroundIndex = 1;
        backgroundImageView.setImageBitmap(BitmapUtils.createTiledBitmap(this,
                R.drawable.tbg, screenWidth, availableHeight));
        // background keeps a circular version of the current tile next to the full-screen tiled
        // bitmap, and cycleBackground replaces both together.
        background = BitmapUtils.createCircleImage(this, R.drawable.tbg);
        extras = getIntent().getExtras();
        if (extras != null) {
            stickerId = extras.getInt("STICKERID", 0);
            Toast.makeText(PhotoJodeEraserActivity.this, "STICKERID " + stickerId,
                    Toast.LENGTH_SHORT).show();
        }
        // loadImage returns right away; the editor is built later from the progress dialog's
        // dismiss listener, so nothing after this line may assume eraserView exists.
        loadImage();

        // In tutorial mode only the down row and a pulsing arrow are shown, and every tool, back
        // and save are disabled until the tutorial steps enable them one at a time.
        if (tutorialMode) {
            upButtonsLayout.setVisibility(View.GONE);
            downButtonsLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.startAnimation(scaleAnim);
            autoButton.setEnabled(false);
            eraseButton.setEnabled(false);
            restoreButton.setEnabled(false);
            lassoButton.setEnabled(false);
            zoomButton.setEnabled(false);
            upButtonsLayout.setEnabled(false);
            backButton.setEnabled(false);
            saveButton.setEnabled(false);
            findViewById(R.id.erase_btn_lay1).setEnabled(false);
            findViewById(R.id.auto_btn_lay1).setEnabled(false);
            findViewById(R.id.lasso_btn_lay1).setEnabled(false);
            findViewById(R.id.restore_btn_lay1).setEnabled(false);
            findViewById(R.id.zoom_btn_lay1).setEnabled(false);
        }
    }

    private void initViews() {
        arrowUpLayout = findViewById(R.id.rel_arrow_up);
        autoInstructionLayout = findViewById(R.id.rel_auto);
        colorInstructionLayout = findViewById(R.id.rel_color);
        bwInstructionLayout = findViewById(R.id.rel_bw);
        lassoInstructionLayout = findViewById(R.id.rel_lasso);
        zoomInstructionLayout = findViewById(R.id.rel_zoom);
        descriptionLayout = findViewById(R.id.rel_desc);
        instructionLayout = findViewById(R.id.rel_instr);
        instructionLayout1 = findViewById(R.id.rel_instr1);
        instructionLayout2 = findViewById(R.id.rel_instr2);
        offsetSeekbarLayout = findViewById(R.id.offset_seekbar_lay);
        seekContainerLayout = findViewById(R.id.rel_seek_container);
        autoButtonLayout = findViewById(R.id.auto_btn_rel);
        eraseButtonLayout = findViewById(R.id.erase_btn_rel);
        restoreButtonLayout = findViewById(R.id.restore_btn_rel);
        lassoButtonLayout = findViewById(R.id.lasso_btn_rel);
        zoomButtonLayout = findViewById(R.id.zoom_btn_rel);
        headerText = findViewById(R.id.headertext);
        descriptionText = findViewById(R.id.txt_desc);
        mainLayout = findViewById(R.id.main_rel);
        thresholdSeekLayout = findViewById(R.id.lay_threshold_seek);
        offsetSeekLayout = findViewById(R.id.lay_offset_seek);
        lassoCutLayout = findViewById(R.id.lay_lasso_cut);
        insideCutLayout = findViewById(R.id.inside_cut_lay);
        outsideCutLayout = findViewById(R.id.outside_cut_lay);

        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        upButton = findViewById(R.id.btn_up);
        upButtonsLayout = findViewById(R.id.rel_up_btns);
        downButtonsLayout = findViewById(R.id.rel_down_btns);
        downLayout = findViewById(R.id.rel_down);
        autoButton = findViewById(R.id.auto_btn);
        eraseButton = findViewById(R.id.erase_btn);
        restoreButton = findViewById(R.id.restore_btn);
        lassoButton = findViewById(R.id.lasso_btn);
        zoomButton = findViewById(R.id.zoom_btn);
        backButton = findViewById(R.id.btn_back);
        saveButton = findViewById(R.id.save_image_btn);
        bgButton = findViewById(R.id.btn_bg);
        brushButton = findViewById(R.id.btn_brush);
        backgroundImageView = findViewById(R.id.tbg_img);
        undoText = findViewById(R.id.txt_undo);
        redoText = findViewById(R.id.txt_redo);

        // The activity is the single click listener; onClick tells the sources apart by view id,
        // so any view wired here needs a matching case there.
        upButton.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Undo and redo start disabled; the UndoRedoListener set in setupEditor turns them on
        // through updateUndoRedo once EraserView reports steps.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        bgButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        insideCutLayout.setOnClickListener(this);
        outsideCutLayout.setOnClickListener(this);

        // This order (auto, erase, restore, lasso, zoom) must match toolLayoutsAlt below, because
        // selectTool styles both arrays by the same index.
        toolLayouts[0] = findViewById(R.id.auto_btn_lay);
        toolLayouts[1] = findViewById(R.id.erase_btn_lay);
        toolLayouts[2] = findViewById(R.id.restore_btn_lay);
        toolLayouts[3] = findViewById(R.id.lasso_btn_lay);
        toolLayouts[4] = findViewById(R.id.zoom_btn_lay);

        toolLayoutsAlt[0] = findViewById(R.id.auto_btn_lay1);
        toolLayoutsAlt[1] = findViewById(R.id.erase_btn_lay1);
        toolLayoutsAlt[2] = findViewById(R.id.restore_btn_lay1);
        toolLayoutsAlt[3] = findViewById(R.id.lasso_btn_lay1);
        toolLayoutsAlt[4] = findViewById(R.id.zoom_btn_lay1);

        offsetSeekBar = findViewById(R.id.offset_seekbar);
        autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);
        lassoOffsetSeekBar = findViewById(R.id.offset_seekbar2);
        // One listener serves all three offset bars, so moving any of them sets the same
        // EraserView offset.
        SeekBar.OnSeekBarChangeListener offsetSeek = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos,
                                          boolean calledByUser) {
                if (eraserView != null) {
                    // Progress is shifted down by 150, so progress 225 gives offset 75 and
                    // progress 0 gives offset -150; selectTool adds 150 back when it syncs a bar.
                    eraserView.setOffset(pos - 150);
                    eraserView.invalidate();
                }
            }
        };
        // The null check in the listener is needed because these bars exist before the import
        // finishes and eraserView is created.
        offsetSeekBar.setOnSeekBarChangeListener(offsetSeek);
        autoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeek);
        lassoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeek);
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        radiusSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int pos,
                                                  boolean calledByUser) {
                        if (eraserView != null) {
                            // Radius is progress plus 2, so progress 0 still gives a 2-pixel brush
                            // and the default 18 from setupEditor gives 20.
                            eraserView.setRadius(pos + 2);
                            eraserView.invalidate();
                        }
                    }
                });
        // The threshold is applied only when the finger lifts, because applyThreshold reprocesses
        // the image; onProgressChanged is empty, so a setProgress call alone does not change the
        // threshold.
        thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        thresholdSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Threshold is progress plus 10; setupEditor's progress of 20 would give
                        // 30 once a touch on this bar ends.
                        if (eraserView != null) {
                            eraserView
                                    .setThreshold(seekBar.getProgress() + 10);
                            eraserView.applyThreshold();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int pos,
                                                  boolean calledByUser) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        // eraserView is assigned only in setupEditor, so until the import has finished every click
        // except back just shows the import warning.
        if (eraserView == null && view.getId() != R.id.btn_back) {
            Toast.makeText(PhotoJodeEraserActivity.this,
                    getResources().getString(R.string.import_img_warning),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            // The up button slides the upper tool row in, and tapping the down area slides it out
            // again.
            case R.id.btn_up:
                setUpButtonsVisible(true);

                break;
            case R.id.rel_down:
                setUpButtonsVisible(false);

                break;
            case R.id.save_image_btn:

                // The EraserView output still carries the padding added in loadImage and is at the
                // fitted screen scale; a null result simply closes the screen.
                resultBitmap = eraserView.getFinalBitmap();
                if (resultBitmap != null) {
                    try {
                        // Padding is 42 dp in pixels, the same figure loadImage and makePreview
                        // use; at density 3 it is 126 px per side.
                        int padding = 42;
                        padding = BitmapUtils.dpToPx(this, padding);
                        // Example: a 1000x800 image with 126 px padding is fitted into 1252x1052,
                        // and the crop below takes the 1000x800 region starting at (126, 126).
                        resultBitmap = BitmapUtils.fitBitmap(resultBitmap,
                                imageWidth + padding + padding, imageHeight +padding
                                        + padding);
                        resultBitmap = Bitmap.createBitmap(resultBitmap,
                                padding, padding, resultBitmap.getWidth()
                                        - (padding + padding),
                                resultBitmap.getHeight()
                                        - (padding + padding));
                        // Rescaling pins the cutout to exactly imageWidth by imageHeight, so it
                        // matches originalBitmap for the mask that follows.
                        resultBitmap = Bitmap.createScaledBitmap(resultBitmap,
                                imageWidth, imageHeight, true);
                        // Masks the cutout against the unpadded image kept in loadImage, and both
                        // are the same size at this point. The final bitmap reaches the caller
                        // through AdConfig.eraserBitmap, not through an Intent.
                        resultBitmap = BitmapUtils.applyDstInMask(
                                originalBitmap, resultBitmap);
                        AdConfig.eraserBitmap = createFinalBitmap(resultBitmap, 1);
                        // A failed cutout (null) is no success: the caller keeps what it had.
                        setResult(AdConfig.eraserBitmap != null ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btn_bg:
                cycleBackground();
                break;
            // Undo runs on the UI thread through runOnUiThread, while the worker thread only keeps
            // the non-cancelable dialog up for about 500 ms before dismissing it.
            case R.id.btn_undo:
                final ProgressDialog progressDialog = ProgressDialog.show(this,
                        "", getString(R.string.undoing) + "...", true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraserView.undo();
                                }
                            });
                            // The sleep is what keeps the progress dialog visible; the undo itself
                            // has already been posted to the UI thread.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }).start();
                break;
            // Redo follows the same pattern as undo: post the action to the UI thread, hold the
            // dialog for about 500 ms, then dismiss it.
            case R.id.btn_redo:
                final ProgressDialog redoDialog = ProgressDialog.show(this, "",
                        getString(R.string.redoing) + "...", true);
                redoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraserView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoDialog.dismiss();
                    }
                }).start();
                break;
            // Toggles the brush between circle and square, and the button shows the icon of the
            // current shape afterwards.
            case R.id.btn_brush:
                if (eraserView == null) {
                    break;
                }
                if (eraserView.isCircleBrush()) {
                    eraserView.setCircleBrush(false);
                    eraserView.invalidate();
                    brushButton.setBackgroundResource(R.drawable.ic_square);
                } else {
                    eraserView.setCircleBrush(true);
                    brushButton.setBackgroundResource(R.drawable.ic_circle);
                    eraserView.invalidate();
                }
                break;
            // Each of the three ids here is a way to pick the erase tool; they share one action
            // path.
            case R.id.erase_btn:
            case R.id.erase_btn_rel:
            case R.id.erase_btn_lay1:
                selectTool(R.id.erase_btn_lay);
                // Drawing tools enable touch on the EraserView and remove any zoom listener from
                // mainLayout, so only one of the two handles gestures.
                eraserView.setInteractive(true);
                mainLayout.setOnTouchListener(null);
                // Mode numbers used here: 0 zoom, 1 erase, 2 auto, 3 lasso, 4 restore.
                eraserView.setMODE(1);
                eraserView.invalidate();
                // A click from the second-row id leaves the upper panel as it is, while the other
                // ids collapse it.
                if (view.getId() != R.id.erase_btn_lay1) {
                    setUpButtonsVisible(false);
                }
                // Tutorial step for erase: hide its hint, show the drag instruction and stop the
                // button's pulse.
                if (tutorialMode) {
                    colorInstructionLayout.setVisibility(View.GONE);
                    colorInstructionLayout.clearAnimation();
                    descriptionText.setText(getResources().getString(R.string.drag_color));
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.startAnimation(scaleAnim);
                    eraseButtonLayout.clearAnimation();
                }
                break;
            // The auto tool is set up like erase, with mode 2 and the threshold panel that
            // selectTool shows for it.
            case R.id.auto_btn:
            case R.id.auto_btn_lay1:
            case R.id.auto_btn_rel:
                selectTool(R.id.auto_btn_lay);
                eraserView.setInteractive(true);
                mainLayout.setOnTouchListener(null);
                eraserView.setMODE(2);
                eraserView.invalidate();
                if (view.getId() != R.id.auto_btn_lay1) {
                    setUpButtonsVisible(false);
                }
                if (tutorialMode) {
                    autoInstructionLayout.setVisibility(View.GONE);
                    autoInstructionLayout.clearAnimation();
                    descriptionText.setText(getResources().getString(R.string.target_drag));
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.startAnimation(scaleAnim);

                    instructionLayout.setVisibility(View.GONE);
                    autoButtonLayout.clearAnimation();
                }

                break;
            // Lasso makes the offset bar layout visible before selecting the tool; the
            // non-tutorial ActionListener hides it again when EraserView reports tool 5.
            case R.id.lasso_btn:
            case R.id.lasso_btn_rel:
            case R.id.lasso_btn_lay1:
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                selectTool(R.id.lasso_btn_lay);
                eraserView.setInteractive(true);
                mainLayout.setOnTouchListener(null);
                eraserView.setMODE(3);
                eraserView.invalidate();
                if (view.getId() != R.id.lasso_btn_lay1) {
                    setUpButtonsVisible(false);
                }
                if (tutorialMode) {
                    lassoInstructionLayout.setVisibility(View.GONE);
                    lassoInstructionLayout.clearAnimation();
                    descriptionText.setText(getResources().getString(R.string.draw_lasso));
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.startAnimation(scaleAnim);
                    lassoButtonLayout.clearAnimation();
                }
                break;
            // Restore uses mode 4, and selectTool also makes the green-tinted preview visible for
            // this tool only.
            case R.id.restore_btn:
            case R.id.restore_btn_rel:
            case R.id.restore_btn_lay1:
                selectTool(R.id.restore_btn_lay);
                eraserView.setInteractive(true);
                mainLayout.setOnTouchListener(null);
                eraserView.setMODE(4);
                eraserView.invalidate();
                if (view.getId() != R.id.restore_btn_lay1) {
                    setUpButtonsVisible(false);
                }
                if (tutorialMode) {
                    bwInstructionLayout.setVisibility(View.GONE);
                    bwInstructionLayout.clearAnimation();
                    descriptionText.setText(getResources().getString(R.string.drag_bw));
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.startAnimation(scaleAnim);
                    restoreButtonLayout.clearAnimation();
                }
                break;
            // The inside and outside cut choices pick which side of the lasso is removed, show the
            // offset bar and stop both tutorial pulses.
            case R.id.inside_cut_lay:
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                eraserView.setInsideCut(true);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;

            case R.id.outside_cut_lay:
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                eraserView.setInsideCut(false);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;
            // Zoom turns off EraserView touch and puts a fresh ZoomTouchListener on mainLayout, so
            // pinches scale the whole canvas instead of editing it.
            case R.id.zoom_btn:
            case R.id.zoom_btn_rel:
            case R.id.zoom_btn_lay1:
                eraserView.setInteractive(false);
                ZoomTouchListener zoomTouchListener = new ZoomTouchListener();
                mainLayout.setOnTouchListener(zoomTouchListener);
                selectTool(R.id.zoom_btn_lay);
                // Mode 0 is set after selectTool, which skips setViewScale for zoom because the
                // scale is still changing.
                eraserView.setMODE(0);
                eraserView.invalidate();
                if (view.getId() != R.id.zoom_btn_lay1) {
                    setUpButtonsVisible(false);
                }
                if (tutorialMode) {
                    zoomInstructionLayout.setVisibility(View.GONE);
                    zoomInstructionLayout.clearAnimation();
                    descriptionText.setText(getResources().getString(R.string.zoom_pinch));
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionLayout.startAnimation(scaleAnim);
                    zoomButtonLayout.clearAnimation();
                    // In the tutorial the first finished zoom ends it: it restores the down row
                    // and shows a dialog whose OK button saves needForTut as false and closes the
                    // screen.
                    zoomTouchListener.setZoomListener(new ZoomTouchListener.ZoomListener() {
                        @Override
                        public void onZoomStart(View view) {
                        }

                        @Override
                        public void onZoomEnd(View view) {
                            downButtonsLayout.setVisibility(View.VISIBLE);
                            upButtonsLayout.setVisibility(View.GONE);
                            descriptionLayout.setVisibility(View.GONE);
                            descriptionLayout.clearAnimation();
                            // The device-default dialog theme is used from API 14 upward, and the
                            // older Theme_Dialog below that.
                            int style = android.R.style.Theme_Dialog;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                style = android.R.style.Theme_DeviceDefault_Dialog;
                            }
                            final Dialog dialog = new Dialog(
                                    PhotoJodeEraserActivity.this,
                                    style);
                            dialog.getWindow().requestFeature(
                                    Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.instructiondialog);
                            dialog.setCancelable(false);
                            Button done_btn = dialog
                                    .findViewById(R.id.ok);
                            done_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // commit writes the flag synchronously, so it is saved before
                                    // finish closes the activity.
                                    SharedPreferences.Editor edit = prefs
                                            .edit();
                                    edit.putBoolean("needForTut", false);
                                    edit.commit();

                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                            dialog.show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly; both branches ask first through a dialog with the
        // same theme choice as the zoom dialog.
        int style = android.R.style.Theme_Dialog;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            style = android.R.style.Theme_DeviceDefault_Dialog;
        }
        // In the tutorial, the positive button skips the tutorial and saves needForTut as false,
        // while the continue button has no listener and just closes the dialog.
        if (tutorialMode) {
            AlertDialog dialog = new AlertDialog.Builder(
                    PhotoJodeEraserActivity.this, style)
                    .setTitle(
                            getResources().getString(
                                    R.string.tut_ext_title))
                    .setIcon(R.drawable.bottombar)
                    .setMessage(
                            getResources()
                                    .getString(R.string.tut_ext_msg))
                    .setPositiveButton(
                            getResources().getString(R.string.skip),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // The skip flag is committed before finish, so the preference
                                    // is saved before the activity goes away.
                                    SharedPreferences.Editor edit = prefs
                                            .edit();
                                    edit.putBoolean("needForTut", false);
                                    edit.commit();
                                    finish();

                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.cont), null)
                    .create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
        } else {
            // Outside the tutorial, "yes" sits on the negative button and finishes without a
            // result, while "no" on the positive button only cancels the dialog.
            AlertDialog dialog = new AlertDialog.Builder(
                    PhotoJodeEraserActivity.this, style)
                    .setTitle(
                            getResources().getString(R.string.alert))
                    .setIcon(R.drawable.bottombar)
                    .setMessage(
                            getResources().getString(R.string.exit_cut_page))
                    .setNegativeButton(
                            getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            })
                    .setPositiveButton(
                            getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
        }
    }

    /**
     * Moves through six tiles in a loop: index 1 to 2 shows tbg1, and so on up to 6 to 1, which
     * shows tbg again; an index outside 1 to 6 changes nothing.
     */
    private void cycleBackground() {

        if (backgroundIndex == 1) {
            backgroundIndex = 2;
            // The image view is cleared before the new tile is set; the button then shows the tile
            // that the next tap will bring.
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setImageBitmap(BitmapUtils.createTiledBitmap(
                    this, R.drawable.tbg1, screenWidth, availableHeight));
            bgButton.setBackgroundResource(R.drawable.tbg2);
            background = BitmapUtils.createCircleImage(this, R.drawable.tbg1);
        } else if (backgroundIndex == 2) {
            backgroundIndex = 3;
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setImageBitmap(BitmapUtils.createTiledBitmap(
                    this, R.drawable.tbg2, screenWidth, availableHeight));

            bgButton.setBackgroundResource(R.drawable.tbg3);
            background = BitmapUtils.createCircleImage(this, R.drawable.tbg2);
        } else if (backgroundIndex == 3) {
            backgroundIndex = 4;
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setImageBitmap(BitmapUtils.createTiledBitmap(
                    this, R.drawable.tbg3, screenWidth, availableHeight));

            bgButton.setBackgroundResource(R.drawable.tbg4);
            background = BitmapUtils.createCircleImage(this, R.drawable.tbg3);
        } else if (backgroundIndex == 4) {
            backgroundIndex = 5;
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setImageBitmap(BitmapUtils.createTiledBitmap(
                    this, R.drawable.tbg4, screenWidth, availableHeight));
            bgButton.setBackgroundResource(R.drawable.tbg5);
            background = BitmapUtils.createCircleImage(this, R.drawable.tbg4);
        } else if (backgroundIndex == 5) {
            backgroundIndex = 6;
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setImageBitmap(BitmapUtils.createTiledBitmap(
                    this, R.drawable.tbg5, screenWidth, availableHeight));
            bgButton.setBackgroundResource(R.drawable.tbg);
            background = BitmapUtils.createCircleImage(this, R.drawable.tbg5);
        } else if (backgroundIndex == 6) {
            backgroundIndex = 1;
            backgroundImageView.setImageBitmap(null);
            backgroundImageView.setImageBitmap(BitmapUtils.createTiledBitmap(
                    this, R.drawable.tbg, screenWidth, availableHeight));
            bgButton.setBackgroundResource(R.drawable.tbg1);
            background = BitmapUtils.createCircleImage(this, R.drawable.tbg);
        }

    }


    /**
     * Shows or hides the upper tool row with the shared slide animations; hiding is skipped in
     * tutorial mode, and each branch acts only if the row is not already in the requested state.
     */
    private void setUpButtonsVisible(boolean visible) {

        if (visible) {
            if (upButtonsLayout.getVisibility() != View.VISIBLE) {
                upButtonsLayout.setVisibility(View.VISIBLE);
                upButtonsLayout.startAnimation(slideUpAnim);

                // The listener is attached right after startAnimation, before the animation runs,
                // and it replaces any earlier listener on this shared object.
                slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the row has slid up the lower row is made invisible; in the
                        // tutorial this is also where the auto tool is enabled and highlighted as
                        // the first step.
                        downButtonsLayout.setVisibility(View.INVISIBLE);
                        if (tutorialMode) {
                            arrowUpLayout.setVisibility(View.GONE);
                            arrowUpLayout.clearAnimation();
                            autoInstructionLayout.setVisibility(View.VISIBLE);
                            autoInstructionLayout.startAnimation(scaleAnim);
                            autoButton.setEnabled(true);
                            autoButtonLayout.startAnimation(scaleAnim);
                        }
                    }
                });
            }
        } else if (!tutorialMode) {
            // While sliding down, the lower row appears at the start and the upper row is removed
            // only at the end, so one row is always on screen during the move.
            if (upButtonsLayout.getVisibility() == View.VISIBLE) {
                upButtonsLayout.startAnimation(slideDownAnim);

                slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        downButtonsLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        upButtonsLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Reads the image from AdConfig.eraseSourceBitmap and prepares it off the UI thread. If that field is
     * null, the NullPointerException is caught and the import is reported as failed. The editor is
     * built only from the dismiss listener below, so nothing touches eraserView until the work is
     * done.
     */
    private void loadImage() {
        // The field is read on the UI thread before the worker starts, so a value set in AdConfig
        // after this call is not seen.
        sourceBitmap = AdConfig.eraseSourceBitmap;
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                "",
                getResources().getString(
                        R.string.importing_image), true);
        progressDialog.setCancelable(false);
        // importFailed is reset before the worker starts, so the dismiss listener only sees
        // failures from this load.
        importFailed = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("texting", sourceBitmap.getWidth() + " " + screenWidth + " Resizing Image "
                            + (sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() > availableHeight)
                            + " " + sourceBitmap.getHeight() + " " + availableHeight);
                    // The image is fitted when it is larger in either direction or smaller in
                    // both; for example, 1080x900 on a 1080-wide screen has no side larger and a
                    // width that is not smaller, so it stays unchanged.
                    if (sourceBitmap.getWidth() > screenWidth
                            || sourceBitmap.getHeight() > availableHeight || (sourceBitmap.getWidth() < screenWidth && sourceBitmap.getHeight() < availableHeight)) {
                        sourceBitmap = BitmapUtils.fitBitmap(
                                sourceBitmap, screenWidth,
                                availableHeight);
                    }


                    // A null from fitBitmap is treated as a failed import, and the dismiss
                    // listener then shows the import error and finishes.
                    if (sourceBitmap == null) {
                        importFailed = true;
                    } else {
                        // The unpadded copy is taken before padding is added, so originalBitmap
                        // and imageWidth/imageHeight all describe the same bitmap.
                        originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(),
                                true);
                        int padding = 42;
                        padding = BitmapUtils.dpToPx(PhotoJodeEraserActivity.this,
                                padding);
                        imageWidth = sourceBitmap.getWidth();
                        imageHeight = sourceBitmap.getHeight();
                        // Example: a 900x700 image with 126 px padding gets a transparent 1152x952
                        // canvas with the image drawn at (126, 126), leaving a clear border for
                        // the eraser to work past the edges.
                        Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth()
                                        + padding + padding, sourceBitmap.getHeight()
                                        + padding + padding,
                                sourceBitmap.getConfig());
                        Canvas canvas = new Canvas(output);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setDither(true);
                        paint.setFilterBitmap(true);
                        canvas.drawColor(Color.TRANSPARENT);
                        canvas.drawBitmap(sourceBitmap, padding, padding, paint);
                        sourceBitmap = output;

                        // The padded canvas goes through the same fit test again, so the padded
                        // bitmap handed to the editor also fits the screen width and
                        // availableHeight.
                        if (sourceBitmap.getWidth() > screenWidth
                                || sourceBitmap.getHeight() > availableHeight || (sourceBitmap.getWidth() < screenWidth && sourceBitmap.getHeight() < availableHeight)) {
                            sourceBitmap = BitmapUtils.fitBitmap(
                                    sourceBitmap, screenWidth,
                                    availableHeight);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // On failure the dialog is dismissed in the catch and again after it; the flag
                    // is set before the first dismiss, so the listener already sees the failure.
                    e.printStackTrace();
                    importFailed = true;
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    importFailed = true;
                    progressDialog.dismiss();
                }
                // Dismissing the dialog is the hand-off to the UI thread: the dismiss listener
                // registered below runs there and reads the results stored in the fields.
                progressDialog.dismiss();
            }
        }).start();
        // The listener is registered after the thread starts, so the worker could finish before it
        // is attached.
        progressDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (importFailed) {
                            Toast.makeText(
                                    PhotoJodeEraserActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.import_error),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Only a successful load reaches setupEditor, which is the one place
                            // eraserView is assigned.
                            setupEditor();// Load Editor Interface Layouts
                        }
                    }
                });
    }

    private void setupEditor() {

        // Both views are created after the import has finished, so imageWidth, imageHeight and
        // originalBitmap are already set when makePreview runs.
        eraserView = new EraserView(PhotoJodeEraserActivity.this);
        previewView = new ImageView(PhotoJodeEraserActivity.this);

        // adjust editor and bitmap
        eraserView.setImageBitmap(sourceBitmap);
        previewView.setImageBitmap(makePreview(sourceBitmap));
        // The editor starts in mode 0 with touch off until the user picks a tool.
        eraserView.setInteractive(false);
        eraserView.setMODE(0);
        eraserView.invalidate();
        // setProgress fires the seek listeners when the value changes, now that eraserView exists:
        // 225 gives offset 75 and 18 gives radius 20, while the threshold bar's 20 changes nothing
        // until a touch on it ends.
        offsetSeekBar.setProgress(225);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        // The parent layout's params are read before the ShaderView is added and set again after
        // the views are swapped, which asks for a new layout pass with the same size.
        RelativeLayout canvasParentLayout = findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasParentLayout.getLayoutParams();
        shaderView = new ShaderView(this);
        shaderView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The ShaderView fills the parent and is handed to the EraserView so the editor can draw
        // into it.
        canvasParentLayout.addView(shaderView);

        eraserView.setShaderView(shaderView);
        // mainLayout is emptied and its scale reset to 1, then the preview is added before the
        // eraser, so the preview is drawn underneath the editor.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1f);
        mainLayout.setScaleY(1f);
        mainLayout.addView(previewView);
        mainLayout.addView(eraserView);
        canvasParentLayout.setLayoutParams(params);
        eraserView.invalidate();
        previewView.setVisibility(View.GONE);

        // EraserView reports undo and redo availability here; each change picks the normal or the
        // disabled icon and passes through updateUndoRedo, which posts to the UI thread.
        eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enabled, int steps) {
                if (enabled) {
                    updateUndoRedo(undoText, steps, undoButton,
                            R.drawable.ic_undo, enabled);
                } else {
                    updateUndoRedo(undoText, steps, undoButton,
                            R.drawable.ic_undo_1, enabled);
                }
            }

            @Override
            public void onRedoStateChanged(boolean enabled, int steps) {
                if (enabled) {
                    updateUndoRedo(redoText, steps, redoButton,
                            R.drawable.ic_redo, enabled);
                } else {
                    updateUndoRedo(redoText, steps, redoButton,
                            R.drawable.ic_redo_1, enabled);
                }
            }
        });

        // The padded source is recycled only after both setImageBitmap and makePreview have read
        // it.
        sourceBitmap.recycle();

        // The tutorial listener moves the tutorial forward through showToolHints; the other
        // listener only hides the offset layout for tool 5. Both show the seek container for 1,
        // hide it for 0 and ignore any other value.
        if (tutorialMode) {
            eraserView.setActionListener(new EraserView.ActionListener() {
                @Override
                public void onToolSelected(int tool) {
                    showToolHints(tool);
                }

                @Override
                public void onSeekVisibilityChanged(final int visible) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visible == 0) {
                                seekContainerLayout.setVisibility(View.GONE);
                            }
                            if (visible == 1) {
                                seekContainerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        } else {
            eraserView.setActionListener(new EraserView.ActionListener() {
                @Override
                public void onToolSelected(final int tool) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tool code 5 hides the offset layout that the lasso and cut clicks
                            // had made visible.
                            if (tool == 5) {
                                offsetSeekbarLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onSeekVisibilityChanged(final int visible) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visible == 0) {
                                seekContainerLayout.setVisibility(View.GONE);
                            }
                            if (visible == 1) {
                                seekContainerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            });
        }
    }

    /**
     * Tutorial sequencing driven by EraserView tool codes: 2 leads to lasso, 5 shows the
     * inside/outside cut choice, 3 leads to erase, 1 leads to restore, and 4 leads to zoom. Each
     * step enables only the next button and disables the one just used.
     */
    private void showToolHints(final int tool) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 2 moves from auto to lasso: the lasso hint and button pulse start, and auto
                // is disabled.
                if (tool == 2) {
                    descriptionLayout.setVisibility(View.GONE);
                    descriptionLayout.clearAnimation();
                    lassoInstructionLayout.setVisibility(View.VISIBLE);
                    lassoInstructionLayout.startAnimation(scaleAnim);
                    lassoButtonLayout.startAnimation(scaleAnim);
                    lassoButton.setEnabled(true);
                    autoButton.setEnabled(false);
                }

                // Code 1 moves from erase to restore.
                if (tool == 1) {
                    descriptionLayout.setVisibility(View.GONE);
                    descriptionLayout.clearAnimation();
                    bwInstructionLayout.setVisibility(View.VISIBLE);
                    bwInstructionLayout.startAnimation(scaleAnim);
                    restoreButtonLayout.startAnimation(scaleAnim);
                    restoreButton.setEnabled(true);
                    eraseButton.setEnabled(false);
                }

                // Code 4 moves from restore to zoom, the last step; the zoom listener in onClick
                // then ends the tutorial.
                if (tool == 4) {
                    descriptionLayout.setVisibility(View.GONE);
                    descriptionLayout.clearAnimation();
                    zoomInstructionLayout.setVisibility(View.VISIBLE);
                    zoomInstructionLayout.startAnimation(scaleAnim);
                    zoomButtonLayout.startAnimation(scaleAnim);
                    zoomButton.setEnabled(true);
                    restoreButton.setEnabled(false);
                }

                // Code 3 closes the inside/outside cut panel, stops its pulses and moves on to the
                // erase tool.
                if (tool == 3) {
                    instructionLayout.setVisibility(View.GONE);
                    instructionLayout1.clearAnimation();
                    instructionLayout2.clearAnimation();
                    outsideCutLayout.clearAnimation();
                    insideCutLayout.clearAnimation();
                    colorInstructionLayout.setVisibility(View.VISIBLE);
                    colorInstructionLayout.startAnimation(scaleAnim);
                    eraseButtonLayout.startAnimation(scaleAnim);
                    eraseButton.setEnabled(true);
                    lassoButton.setEnabled(false);
                }

                // Code 5 shows the inside/outside cut panel with pulsing choices and hides the
                // offset bar layout until a side is picked.
                if (tool == 5) {
                    descriptionLayout.setVisibility(View.GONE);
                    descriptionLayout.clearAnimation();
                    instructionLayout.setVisibility(View.VISIBLE);
                    instructionLayout1.startAnimation(scaleAnim);
                    instructionLayout2.startAnimation(scaleAnim);
                    outsideCutLayout.startAnimation(scaleAnim);
                    insideCutLayout.startAnimation(scaleAnim);
                    offsetSeekbarLayout.setVisibility(View.GONE);
                    zoomInstructionLayout.setVisibility(View.GONE);
                    zoomButton.clearAnimation();
                }
            }
        });
    }

    /**
     * Updates an undo or redo button and its counter; the work is posted to the UI thread, so
     * EraserView can report from any thread.
     */
    public void updateUndoRedo(final TextView tv, final int steps,
                               final ImageView btn, final int res, final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn.setBackgroundResource(res);
                btn.setEnabled(enabled);
                tv.setText(String.valueOf(steps));
            }
        });
    }

    /**
     * Builds the restore-mode preview: the original image in a padded frame, tinted with
     * translucent green over the image area, then fitted to the screen box like the editor bitmap.
     */
    public Bitmap makePreview(Bitmap source) {
        Paint p = new Paint();
        // Alpha 80 of 255 makes the green tint about 31% opaque, so the image shows through it.
        p.setColor(Color.GREEN);
        p.setAlpha(80);

        int padding = 42;

        padding = BitmapUtils.dpToPx(PhotoJodeEraserActivity.this, padding);
        // The canvas uses imageWidth, imageHeight and the padding rather than the source size, so
        // it lines up with the padded bitmap loadImage built before fitting.
        Bitmap outPut = Bitmap.createBitmap(
                imageWidth + padding + padding, imageHeight
                        + padding + padding, source.getConfig());
        Canvas canvas = new Canvas(outPut);
        canvas.drawColor(Color.TRANSPARENT);
        // originalBitmap is drawn at the padding offset, the same place loadImage drew the image,
        // so the tint rectangle covers exactly the image area.
        canvas.drawBitmap(originalBitmap, padding, padding, null);
        canvas.drawRect(padding, padding, imageWidth + padding,
                imageHeight + padding, p);

        // A second padded canvas without the tint is the source of the repeating patternShader.
        Bitmap patternBitmap = Bitmap.createBitmap(imageWidth + padding + padding,
                imageHeight + padding + padding, source.getConfig());
        Canvas paintCanvas = new Canvas(patternBitmap);
        paintCanvas.drawColor(Color.TRANSPARENT);
        paintCanvas.drawBitmap(originalBitmap, padding, padding, null);

        // The pattern is fitted with the same limits as the preview, so shader pixels and preview
        // pixels share one scale.
        patternShader = new BitmapShader(BitmapUtils.fitBitmap(patternBitmap,
                screenWidth, availableHeight), Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);

        // Only the tinted version is returned; setupEditor puts it into previewView.
        return BitmapUtils.fitBitmap(outPut, screenWidth, availableHeight);
    }

    /**
     * Highlights the tool whose main-row layout id matches, using the same index in both rows.
     * toolLayouts and toolLayoutsAlt must keep the order auto, erase, restore, lasso, zoom.
     */
    public void selectTool(int id) {
        // The picked tool gets the highlighted background in both rows; the others get the normal
        // background in the main row and a transparent one in the second row.
        for (int i = 0; i < toolLayouts.length; i++) {
            if (toolLayouts[i].getId() == id) {
                toolLayouts[i]
                        .setBackgroundResource(R.drawable.crop_buttons1);
                toolLayoutsAlt[i]
                        .setBackgroundResource(R.drawable.crop_buttons1);
            } else {
                toolLayouts[i]
                        .setBackgroundResource(R.drawable.crop_buttons);
                // Second-row items that are not selected are cleared to transparent rather than
                // given a normal button background.
                toolLayoutsAlt[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // Each tool shows its own panel (offset, threshold or lasso cut) and hides the others, and
        // sets the header title.
        if (id == R.id.erase_btn_lay) {
            // The offset bars store offset plus 150, the reverse of the listener's pos - 150, so
            // the bar shows the current EraserView offset; setProgress sends the value back
            // through the listener unchanged.
            offsetSeekBar.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText
                    .setText(getResources().getString(R.string.erase));
        }
        if (id == R.id.auto_btn_lay) {
            autoOffsetSeekBar.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.VISIBLE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText
                    .setText(getResources().getString(R.string.auto));
        }
        if (id == R.id.lasso_btn_lay) {
            lassoOffsetSeekBar.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.VISIBLE);
            headerText.setText(getResources().getString(
                    R.string.lasso));
        }
        if (id == R.id.restore_btn_lay) {
            offsetSeekBar.setProgress(eraserView.getOffset() + 150);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(
                    R.string.restore));
        }
        if (id == R.id.zoom_btn_lay) {
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(
                    R.string.zoom));
        }
        // Only restore shows the tinted preview under the editor, so the user can see which areas
        // can be brought back.
        if (id == R.id.restore_btn_lay) {
            previewView.setVisibility(View.VISIBLE);
        } else {
            previewView.setVisibility(View.GONE);
        }

        // For drawing tools the current zoom scale of mainLayout is passed to EraserView, while
        // zoom itself skips this because the scale is still being changed.
        if (id != R.id.zoom_btn_lay) {
            eraserView.setViewScale(mainLayout.getScaleX());
        }
    }

    /**
     * resultBitmap is static and is recycled here. AdConfig.eraserBitmap is a separate bitmap made
     * by createFinalBitmap, so it stays usable.
     */
    @Override
    protected void onDestroy() {
        // The padded source field is recycled here; if setupEditor ran it is already recycled
        // there, and the field then still points to that bitmap.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        // The EraserView dialog is closed only when the activity is not finishing; if eraserView
        // was never built, the NullPointerException is caught and logged.
        try {
            if (!isFinishing()) {
                if (eraserView.progressDialog != null && eraserView.progressDialog.isShowing()) {
                    eraserView.progressDialog.dismiss();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Trims the cutout's edge: it builds a slightly eroded and a slightly dilated blurred mask
     * from the cutout's alpha, keeps the static resultBitmap where the dilated mask is, then clips
     * that to the eroded mask. Any exception or OutOfMemoryError returns null, which the save path
     * reports as RESULT_CANCELED.
     */
    private Bitmap createFinalBitmap(Bitmap bitmap, int offset) {
        try {
            Bitmap destBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            // originalBitmap is replaced by a copy scaled to the cutout size without filtering.
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap,
                    bitmap.getWidth(), bitmap.getHeight(), false);

            // offset is the blur radius and the erode/dilate distance; save passes 1, so the edge
            // shrinks by about one pixel.
            Bitmap[] bitmaps = createMasks(bitmap, offset);

            Canvas canvas = new Canvas();

            canvas.setBitmap(destBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // The dilated mask is drawn first, then SRC_IN keeps the static resultBitmap only
            // where that mask has alpha, scaled by the mask's alpha; save has just assigned the
            // same bitmap to resultBitmap that arrives here as the parameter.
            canvas.drawBitmap(bitmaps[1], 0, 0, paint);
            // SRC_IN multiplies the incoming pixels by the alpha already on the canvas and drops
            // them where that alpha is zero.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(PhotoJodeEraserActivity.resultBitmap, 0, 0, paint);

            Bitmap srcBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas srcCanvas = new Canvas();

            srcCanvas.setBitmap(srcBitmap);
            Paint srcPaint = new Paint();
            srcPaint.setAntiAlias(true);

            // The eroded mask now limits the dilated result, so the final alpha is the cutout's
            // alpha times both blurred masks and the outer rim fades out.
            srcCanvas.drawBitmap(bitmaps[0], 0, 0, srcPaint);
            srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            srcCanvas.drawBitmap(destBitmap, 0, 0, srcPaint);

            // Both masks are recycled once they have been drawn, because only srcBitmap is
            // returned.
            bitmaps[0].recycle();
            bitmaps[1].recycle();

            // The returned bitmap is separate from resultBitmap, which is why onDestroy can
            // recycle that field without affecting AdConfig.eraserBitmap.
            return srcBitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            // Returning null on any exception or OutOfMemoryError lets the save path report a
            // cancelled result instead of crashing.
            return null;
        }
    }

    /**
     * Builds two masks from the source's alpha channel, blurred by the blur radius; index 0 is
     * shrunk inward and index 1 grown outward by that many pixels, which createFinalBitmap depends
     * on.
     */
    public Bitmap[] createMasks(Bitmap src, int blur) {
        final Bitmap mask = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                src.getConfig());
        // extractAlpha gives an alpha-only bitmap, so the mask follows the shape of the cutout and
        // not its colors.
        Bitmap alpha = src.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(mask);

        Paint p = new Paint();
        p.setAntiAlias(true);
        // A NORMAL blur feathers both sides of the edge; with radius 1 the softened band is only a
        // few pixels wide.
        p.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));

        canvas.drawBitmap(alpha, 0, 0, p);

        // Both results come from the same blurred mask, so they differ only in their shrink or
        // grow step.
        return new Bitmap[]{erodeBitmap(mask, blur),
                dilateBitmap(mask, blur)};
    }

    /**
     * Approximates erosion by scaling the whole bitmap down by 2*radius in each direction and
     * centring it; example: 100x80 with radius 1 becomes 98x78 drawn at (1, 1). A radius of half
     * the width or height or more would ask for a size of zero or less.
     */
    public Bitmap erodeBitmap(Bitmap bitmap, int radius) {
        Bitmap bOutput = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        // Scaling shrinks distances in proportion to size, so the shape moves inward by exactly
        // radius only at the borders, and by less near the centre of the bitmap.
        Bitmap eroded = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()
                - (2 * radius), bitmap.getHeight() - (2 * radius), true);
        Canvas cCanvas = new Canvas();
        cCanvas.setBitmap(bOutput);
        // Drawing at (radius, radius) centres the smaller copy and leaves a transparent border of
        // radius pixels around it.
        cCanvas.drawBitmap(eroded, radius, radius, null);
        return bOutput;
    }

    /**
     * Approximates dilation the same way: scale up by 2*radius in each direction and draw at
     * (-radius, -radius); example: 100x80 with radius 1 becomes 102x82, and one pixel on each side
     * falls outside the canvas.
     */
    public Bitmap dilateBitmap(Bitmap bitmap, int radius) {
        Bitmap bOutput = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        Bitmap dilated = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()
                + (2 * radius), bitmap.getHeight() + (2 * radius), true);
        Canvas cCanvas = new Canvas();
        cCanvas.setBitmap(bOutput);
        // The negative offset centres the enlarged copy, and the output bitmap clips whatever
        // falls outside its bounds.
        cCanvas.drawBitmap(dilated, -1 * radius, -1 * radius, null);
        return bOutput;
    }
}
