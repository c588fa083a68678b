/*
 * Lets the user tune the image held in AdConfig.currentBitmap and hands the result back through
 * that same static field. Saturation, contrast, hue, white balance and RGB run through GPUImage
 * filters, chosen by currentMode, and are shown in an ImageView while the value slider is dragged.
 * Beauty and brightness run through MagicSDK, chosen by activeMode, are shown on a GLSurfaceView
 * through FilterRenderer, and apply only when the slider is released. The MagicSDK processed
 * callback writes its output back to the shared bitmap, the preview and gpuImage's source, so
 * later GPUImage adjustments start from it. Tool buttons pick the mode, set the shared slider's
 * range and swap which of the two views is visible.
 */
package com.galririo.photo.jodne.wala.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galririo.magicfilter.display.FilterRenderer;
import com.galririo.magicfilter.utils.MagicSDK;
import com.galririo.photo.jodne.wala.app.Utils.BitmapUtils;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.filter.BeautyProcessor;
import com.galririo.photo.jodne.wala.app.filter.SecondaryProcessor;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class PhotoJodeImagetuneActivity extends AppCompatActivity {

    // 6 = beauty, 7 = brightness; both are processed through MagicSDK
    private int activeMode = 0;

    private GPUImageFilterGroup filterGroup;
    private BeautyProcessor beautyProcessor;
    private SecondaryProcessor secondaryProcessor;

    /**
     * Guards startMagic and stopMagic so MagicSDK processing is started or stopped once per change
     * of state.
     */
    boolean magicRunning = false;
    ImageView brightnessButton;
    ImageView contrastButton;
    ImageView hueButton;
    ImageView rgbButton;
    ImageView saturationButton;
    ImageView doneButton;
    ImageView whiteBalanceButton;
    ImageView beautyButton;

    GLSurfaceView magicSurfaceView;

    private GPUImageSaturationFilter saturationFilter;
    private GPUImageBrightnessFilter brightnessFilter;
    private GPUImageContrastFilter contrastFilter;
    private GPUImageHueFilter hueFilter;
    private GPUImageRGBFilter rgbFilter;
    private GPUImageWhiteBalanceFilter whiteBalanceFilter;

    GPUImage gpuImage;

    ImageView previewImage;
    TextView redLabel;
    TextView titleLabel;
    TextView blueLabel;
    IndicatorSeekBar redSeekBar;
    IndicatorSeekBar valueSeekBar;
    IndicatorSeekBar blueSeekBar;
    RelativeLayout adjusterOneLayout;
    RelativeLayout adjusterTwoLayout;
    RelativeLayout adjusterThreeLayout;

    /**
     * Built once by prepareMask from the preview's first copy of the image. It is used as the
     * SRC_IN mask for beauty frames and for the GPUImage brightness result, and it is recycled in
     * onDestroy.
     */
    Bitmap mask;

    enum Adjustment {
        NONE, BRIGHTNESS, CONTRAST, HUE, RGB, WHITEBALANCE, SATURATION, BEAUTY
    }

    /**
     * Selects the GPUImage branch that runs while the value slider is dragged. It is NONE while a
     * MagicSDK mode is active, so dragging then does nothing until the finger lifts.
     */
    Adjustment currentMode = Adjustment.NONE;

    /**
     * Latest output from the red and blue sliders, the GPUImage brightness branch and the MagicSDK
     * callback. The red and blue paths set only this and the preview, not AdConfig.currentBitmap.
     */
    Bitmap resultBitmap;

    FilterRenderer magicDisplay;
    MagicSDK magicSdk;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagetune);

        // Both checks are needed because a recycled bitmap cannot be copied or drawn. On failure
        // the activity ends with result code -200 and returns before any field below is set, which
        // is why the lifecycle methods check for null.
        if (AdConfig.currentBitmap != null && !AdConfig.currentBitmap.isRecycled()) {
            previewImage = findViewById(R.id.gpuimage);

            // The preview gets its own mutable ARGB_8888 copy, and prepareMask builds the mask
            // from that copy.
            previewImage.setImageBitmap(AdConfig.currentBitmap.copy(Bitmap.Config.ARGB_8888, true));
            prepareMask(getDisplayedBitmap(previewImage));
        } else {
            Log.e("ERROR","SOMETHING WENT WRONG WITH THE BITMAP");
            setResult(-200);
            finish();
            return;
        }

        brightnessButton = findViewById(R.id.iv_brightness);
        contrastButton = findViewById(R.id.iv_contrast);
        hueButton = findViewById(R.id.iv_hue);
        rgbButton = findViewById(R.id.iv_rgb);
        saturationButton = findViewById(R.id.iv_saturation);
        whiteBalanceButton = findViewById(R.id.iv_white_balance);
        doneButton = findViewById(R.id.iv_done);
        adjusterOneLayout = findViewById(R.id.adjusterOneLayout);
        adjusterTwoLayout = findViewById(R.id.adjusterTwoLayout);
        adjusterThreeLayout = findViewById(R.id.adjusterThreeLayout);
        redLabel = findViewById(R.id.tv_label1);
        titleLabel = findViewById(R.id.tv_label2);
        blueLabel = findViewById(R.id.tv_label3);
        redSeekBar = findViewById(R.id.red);
        valueSeekBar = findViewById(R.id.green);
        blueSeekBar = findViewById(R.id.blue);

        beautyButton = findViewById(R.id.iv_beauty);

       // The beauty and RGB buttons are both set to GONE here, so their listeners below are wired
       // but cannot be tapped in this layout.
       beautyButton.setVisibility(View.GONE);

        magicSurfaceView = findViewById(R.id.magicView);
        // Draws the GL surface above the window and asks for 8 bits per RGBA channel, a 16-bit
        // depth buffer and no stencil, with a matching RGBA_8888 surface format so alpha is kept.
        magicSurfaceView.setZOrderOnTop(true);
        magicSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        magicSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        rgbButton.setVisibility(View.GONE);

        // All three slider rows start hidden, so the user must tap a tool button before any slider
        // appears.
        adjusterOneLayout.setVisibility(View.INVISIBLE);
        adjusterTwoLayout.setVisibility(View.INVISIBLE);
        adjusterThreeLayout.setVisibility(View.INVISIBLE);

        saturationFilter = new GPUImageSaturationFilter();
        brightnessFilter = new GPUImageBrightnessFilter();
        contrastFilter = new GPUImageContrastFilter();
        hueFilter = new GPUImageHueFilter();
        rgbFilter = new GPUImageRGBFilter();
        whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        beautyProcessor = new BeautyProcessor();
        secondaryProcessor = new SecondaryProcessor();

        // Each slider handler below passes a single filter to gpuImage.setFilter, so only the
        // chosen adjustment takes effect on a given drag.
        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(saturationFilter);
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(hueFilter);
        filterGroup.addFilter(rgbFilter);
        filterGroup.addFilter(whiteBalanceFilter);

        magicDisplay = new FilterRenderer(this, magicSurfaceView);

        magicSdk = MagicSDK.getInstance();
        magicSdk.setOnProcessedListener(new MagicSDK.OnProcessedListener() {
            @Override
            public void onProcessed() {
                // Beauty (mode 6) blends the processed frame with the mask before it is
                // published.
                if (activeMode == 6) {
                    magicDisplay.setImageBitmap(BitmapUtils.applySrcInMask(mask, magicDisplay.getBitmap()));
                }
                // After any MagicSDK pass, the renderer's bitmap becomes the shared image,
                // resultBitmap, the preview and gpuImage's source. Later GPUImage adjustments
                // therefore start from the processed image.
                AdConfig.currentBitmap = magicDisplay.getBitmap();
                resultBitmap = magicDisplay.getBitmap();
                previewImage.setImageBitmap(AdConfig.currentBitmap);
                gpuImage.setImage(AdConfig.currentBitmap);

                // For brightness (mode 7) the renderer is given its own bitmap again, and the same
                // four targets are refreshed from it a second time.
                if (activeMode == 7) {
                    magicDisplay.setImageBitmap(magicDisplay.getBitmap());
                    AdConfig.currentBitmap = magicDisplay.getBitmap();
                    resultBitmap = magicDisplay.getBitmap();
                    previewImage.setImageBitmap(AdConfig.currentBitmap);
                    gpuImage.setImage(AdConfig.currentBitmap);
                }

            }
        });

        // The listener above reads gpuImage. It is assigned here, before startMagic below begins
        // processing.
        gpuImage = new GPUImage( this );


        // All three receive the preview's copy, so GPUImage, the renderer and MagicSDK start from
        // the same pixels.
        if(AdConfig.currentBitmap != null) {
            Log.e("MAGIC","I AM HERE");
            gpuImage.setImage( getDisplayedBitmap(previewImage));
            magicDisplay.setImageBitmap(getDisplayedBitmap(previewImage));
            magicSdk.storeBitmap(getDisplayedBitmap(previewImage), false);
        }

        // Processing starts at creation, so magicRunning is already true the first time the
        // brightness or contrast button checks it.
        startMagic();

        redSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The red and blue bars act only in RGB mode. Progress 0..100 maps to a channel
                // gain of 0.0..1.0, so 40 gives 0.4. Each drag step filters two fresh copies of
                // the shared image, one for the preview and one for resultBitmap, and leaves
                // AdConfig.currentBitmap as it was.
                if (currentMode == Adjustment.RGB) {
                    rgbFilter.setRed(scaleProgress(seekParams.progress, 0.0f, 1.0f));
                    gpuImage.setFilter(rgbFilter);
                    previewImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(AdConfig.currentBitmap.copy(Bitmap.Config.ARGB_8888, true)));
                    resultBitmap = gpuImage.getBitmapWithFilterApplied(AdConfig.currentBitmap.copy(Bitmap.Config.ARGB_8888, true));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        blueSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Same as the red handler, but for the blue channel. Only resultBitmap and the
                // preview change.
                if (currentMode == Adjustment.RGB) {
                    rgbFilter.setBlue(scaleProgress(seekParams.progress, 0.0f, 1.0f));
                    gpuImage.setFilter(rgbFilter);
                    previewImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(AdConfig.currentBitmap.copy(Bitmap.Config.ARGB_8888, true)));
                    resultBitmap = gpuImage.getBitmapWithFilterApplied(AdConfig.currentBitmap.copy(Bitmap.Config.ARGB_8888, true));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        valueSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // This switch follows currentMode, which only the GPUImage buttons set. The beauty
                // and brightness buttons set activeMode, which is handled on release below. Those two
                // clear currentMode and each GPUImage button clears activeMode, so the bar runs one mode.
                switch (currentMode) {
                    // Progress maps to -1.0..1.0, so 50 gives 0.0. The preview filters gpuImage's
                    // own source, while resultBitmap filters a copy of the shared image and clips
                    // it through mask.
                    case BRIGHTNESS:
                        brightnessFilter.setBrightness(scaleProgress(seekParams.progress, -1.0f, 1.0f));
                        gpuImage.setFilter(brightnessFilter);
                        previewImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                        resultBitmap =  BitmapUtils.applySrcInMask(mask, gpuImage.getBitmapWithFilterApplied(AdConfig.currentBitmap.copy(Bitmap.Config.ARGB_8888, true)));
                        break;
                    // The contrast bar runs 50..100, so contrast spans 1.0..2.0: 75 gives
                    // 2.0*75/100 = 1.5. gpuImage's source is not replaced here, so each step
                    // filters the image last passed to setImage instead of building on the
                    // previous step. The result overwrites both the shared image and the
                    // renderer's image.
                    case CONTRAST:
                        gpuImage.setFilter(contrastFilter);
                        contrastFilter.setContrast(scaleProgress(seekParams.progress, 0.0f, 2.0f));
                        Log.e("MAGIC", "Maigic, contrast set");
                        AdConfig.currentBitmap = gpuImage.getBitmapWithFilterApplied();
                        previewImage.setImageBitmap(AdConfig.currentBitmap);
                        Log.e("MAGIC", "Maigic, iv_image set with filter applied");
                        magicDisplay.setImageBitmap(AdConfig.currentBitmap);
                        Log.e("MAGIC", "Maigic, magicImageDisplay set with filter applied");
                        Log.e("MAGIC", "Maigic, magicSDK nawa bitmap stored");
                        Log.e("MAGIC", "Maigic, magicimagedisplay commited");
                        break;
                    // Progress maps to 0..360 degrees, so 50 gives 180. After reset, the renderer
                    // is given the preview's bitmap, which at this point is the shared image that
                    // was just filtered.
                    case HUE:
                        hueFilter.setHue(scaleProgress(seekParams.progress, 0.0f, 360.0f));
                        gpuImage.setFilter(hueFilter);
                        AdConfig.currentBitmap = gpuImage.getBitmapWithFilterApplied();
                        previewImage.setImageBitmap(AdConfig.currentBitmap);

                        magicDisplay.reset();
                        magicDisplay.setImageBitmap(getDisplayedBitmap(previewImage));
                        break;
                    // In RGB mode this bar sets the green channel over 0.0..1.0. Unlike the red
                    // and blue bars, it writes the shared image and the renderer.
                    case RGB:
                        rgbFilter.setGreen(scaleProgress(seekParams.progress, 0.0f, 1.0f));
                        gpuImage.setFilter(rgbFilter);
                        AdConfig.currentBitmap = gpuImage.getBitmapWithFilterApplied();
                        previewImage.setImageBitmap(AdConfig.currentBitmap);
                        magicDisplay.reset();
                        magicDisplay.setImageBitmap(AdConfig.currentBitmap);
                        break;
                    // Saturation spans 0.0..2.0 across the bar, so 50 gives 1.0.
                    case SATURATION:
                        saturationFilter.setSaturation(scaleProgress(seekParams.progress, 0.0f, 2.0f));
                        gpuImage.setFilter(saturationFilter);
                        AdConfig.currentBitmap = gpuImage.getBitmapWithFilterApplied();
                        previewImage.setImageBitmap(AdConfig.currentBitmap);
                        magicDisplay.reset();
                        magicDisplay.setImageBitmap(getDisplayedBitmap(previewImage));
                        break;
                    // Temperature spans 2000..8000 across the bar, so 50 gives 2000 + 6000*50/100
                    // = 5000.
                    case WHITEBALANCE:
                        whiteBalanceFilter.setTemperature(scaleProgress(seekParams.progress, 2000.0f, 8000.0f));
                        gpuImage.setFilter(whiteBalanceFilter);
                        AdConfig.currentBitmap = gpuImage.getBitmapWithFilterApplied();
                        previewImage.setImageBitmap(AdConfig.currentBitmap);
                        magicDisplay.reset();
                        magicDisplay.setImageBitmap(getDisplayedBitmap(previewImage));
                        break;
                }
            }

            @Override
            public void onStopTrackingTouch(final IndicatorSeekBar seekBar) {
                // The MagicSDK modes apply only when the finger lifts. The GPUImage buttons leave
                // activeMode at 0, so their releases fall through to default.
                switch (activeMode) {
                    case 6:
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The beauty level is progress/10, so the 0..100 bar gives 0..10,
                                // and the clamp keeps it from going negative. This call runs on a
                                // new thread, while the brightness branch calls MagicSDK on the
                                // listener's own thread.
                                float sliderValue = seekBar.getProgress() / 10f;
                                sliderValue = sliderValue < 0 ? 0 : sliderValue;
                                magicSdk.setBeautyLevel(sliderValue);
                            }
                        });
                        th.start();
                        break;
                    case 7:
                        // The brightness level is progress/20 with a floor of 1. Progress 10 gives
                        // 0.5, which is raised to 1, and progress 100 gives 5, so the whole bottom
                        // fifth of the bar yields 1.
                        float sliderValue = seekBar.getProgress() / 20f;
                        sliderValue = sliderValue < 1 ? 1 : sliderValue;
                        magicSdk.setBrightnessLevel(sliderValue);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts MagicSDK only if stopMagic has cleared the flag; otherwise the
                // processing started in onCreate is reused.
                if (!magicRunning) {
                    startMagic();
                }
                adjusterOneLayout.setVisibility(View.INVISIBLE);
                adjusterThreeLayout.setVisibility(View.INVISIBLE);
                adjusterTwoLayout.setVisibility(View.VISIBLE);
                titleLabel.setText("Brightness");
                valueSeekBar.setMin(0f);
                valueSeekBar.setMax(100f);
                valueSeekBar.setProgress(0f);
                activeMode = 7;
                currentMode = Adjustment.NONE;

                // The MagicSDK modes show the GL surface instead of the preview, and the GPUImage
                // buttons swap the two back.
                previewImage.setVisibility(View.GONE);
                magicSurfaceView.setVisibility(View.VISIBLE);
            }
        });

        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!magicRunning) {
                    startMagic();
                }
                adjusterOneLayout.setVisibility(View.INVISIBLE);
                adjusterThreeLayout.setVisibility(View.INVISIBLE);
                adjusterTwoLayout.setVisibility(View.VISIBLE);
                titleLabel.setText("BEAUTY");
                valueSeekBar.setMin(0f);
                valueSeekBar.setMax(100f);
                valueSeekBar.setProgress(0f);
                // Same setup as brightness but with mode 6, whose processed frames have the mask
                // applied in the listener.
                activeMode = 6;
                currentMode = Adjustment.NONE;

                previewImage.setVisibility(View.GONE);
                magicSurfaceView.setVisibility(View.VISIBLE);

            }
        });

        saturationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing activeMode makes the release handler do nothing, so saturation is
                // applied only through the drag path in onSeeking.
                previewImage.setVisibility(View.VISIBLE);
                magicSurfaceView.setVisibility(View.GONE);
                adjusterOneLayout.setVisibility(View.INVISIBLE);
                adjusterThreeLayout.setVisibility(View.INVISIBLE);
                adjusterTwoLayout.setVisibility(View.VISIBLE);
                titleLabel.setText("Saturation");
                valueSeekBar.setMin(0f);
                valueSeekBar.setMax(100f);
                valueSeekBar.setProgress(0f);
                currentMode = Adjustment.SATURATION;
                activeMode = 0;
            }
        });

        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!magicRunning) {
                    startMagic();
                }
                previewImage.setVisibility(View.VISIBLE);
                magicSurfaceView.setVisibility(View.GONE);
                adjusterOneLayout.setVisibility(View.INVISIBLE);
                adjusterThreeLayout.setVisibility(View.INVISIBLE);
                adjusterTwoLayout.setVisibility(View.VISIBLE);
                titleLabel.setText("Contrast");
                // A range of 50..100 starting at 50 puts contrast at 1.0 at first and keeps it
                // within 1.0..2.0.
                valueSeekBar.setMin(50f);
                valueSeekBar.setMax(100f);
                valueSeekBar.setProgress(50f);
                currentMode = Adjustment.CONTRAST;
                activeMode = 0;
            }
        });

        hueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewImage.setVisibility(View.VISIBLE);
                magicSurfaceView.setVisibility(View.GONE);
                adjusterOneLayout.setVisibility(View.INVISIBLE);
                adjusterThreeLayout.setVisibility(View.INVISIBLE);
                adjusterTwoLayout.setVisibility(View.VISIBLE);
                titleLabel.setText("Hue");
                valueSeekBar.setMin(0f);
                valueSeekBar.setMax(100f);
                valueSeekBar.setProgress(0f);
                currentMode = Adjustment.HUE;
                activeMode = 0;
            }
        });

        whiteBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewImage.setVisibility(View.VISIBLE);
                magicSurfaceView.setVisibility(View.GONE);
                adjusterOneLayout.setVisibility(View.INVISIBLE);
                adjusterThreeLayout.setVisibility(View.INVISIBLE);
                adjusterTwoLayout.setVisibility(View.VISIBLE);
                titleLabel.setText("Temperature");
                valueSeekBar.setMin(0f);
                valueSeekBar.setMax(100f);
                valueSeekBar.setProgress(0f);
                currentMode = Adjustment.WHITEBALANCE;
                activeMode = 0;
            }
        });

        rgbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewImage.setVisibility(View.VISIBLE);
                magicSurfaceView.setVisibility(View.GONE);
                // RGB shows all three rows but resets neither their progress nor the title, so
                // each bar keeps the position the previous tool left.
                adjusterOneLayout.setVisibility(View.VISIBLE);
                adjusterTwoLayout.setVisibility(View.VISIBLE);
                adjusterThreeLayout.setVisibility(View.VISIBLE);
                redSeekBar.setMin(0f);
                redSeekBar.setMax(100f);
                blueSeekBar.setMin(0f);
                blueSeekBar.setMax(100f);
                valueSeekBar.setMax(100f);
                valueSeekBar.setMin(0f);
                currentMode = Adjustment.RGB;
                activeMode = 0;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited image travels in AdConfig.currentBitmap, so the
                // intent carries no extras.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

    }

    private void startMagic() {
        // The flag is set on the calling thread before the worker starts, so a second call made
        // right after already sees it as true. startProcessing itself runs off the calling thread.
        magicRunning = true;
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                magicSdk.startProcessing();
            }
        });
        th.start();
    }

    private void stopMagic() {
        // Stops only when processing was started, and clears the flag so a later button tap can
        // restart it.
        if (magicRunning) {
            magicSdk.stopProcessing();
            magicRunning = false;
        }
    }

    // Builds the mask bitmap once from the source image
    private void prepareMask(Bitmap bitmap) {
        // The null check makes the mask a one-time build, so later calls keep the first mask even
        // after the image has changed.
        if (mask == null) {
            mask = BitmapUtils.createGlowBitmap(bitmap, 3);

            Paint mSkinPaint = new Paint();
            // With SRC_IN, a white colour filter keeps each source pixel's alpha and turns its
            // colour white.
            PorterDuffColorFilter whiteFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            mSkinPaint.setFilterBitmap(true);
            mSkinPaint.setAntiAlias(true);
            mSkinPaint.setColorFilter(whiteFilter);

            Canvas canvas = new Canvas();
            canvas.drawBitmap(mask, 0, 0, mSkinPaint);
        }
    }

    public Bitmap getDisplayedBitmap(ImageView imageView) {
        // The cast expects a BitmapDrawable. That holds because previewImage is only ever filled
        // through setImageBitmap; an empty view would return a null drawable.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // magicDisplay is null only when onCreate ended early, and then this forward is skipped.
        if (magicDisplay != null) {
            magicDisplay.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (magicDisplay != null) {
            magicDisplay.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops processing, shuts down the renderer and then releases MagicSDK. Each step is
        // guarded because an early finish in onCreate leaves these fields unset and magicRunning
        // false.
        stopMagic();
        if (magicDisplay != null) {
            magicDisplay.onDestroy();
        }

        if (previewImage != null) {
            previewImage = null;
        }

        if (magicSdk != null) {
            magicSdk.stopProcessing();
            magicSdk.release();
        }

        // The mask is recycled last, after the renderer and MagicSDK have been shut down.
        if (mask != null) {
            mask.recycle();
        }

    }

    /**
     * Maps a 0..100 progress linearly onto start..end. Because end minus start is a float, the
     * whole expression is computed in float with no integer truncation: start 0 and end 2.0 at
     * progress 75 gives 1.5. Progress outside 0..100 extends past the ends.
     */
    protected float scaleProgress(int progress, float start, float end) {
        return start + (end - start) * progress / 100;
    }
}
