/*
 * Editing screen of the photo app, where the user builds a picture on a middle layout and then
 * saves or shares a capture of it. The picture combines a filtered and blurred background, photo
 * cut-outs, signatures, symbols, text stickers and frames. Most buttons in onClick pass through an
 * interstitial-ad gate before they start a child screen with startActivityForResult.
 * onActivityResult then matches request and result codes and turns the returned extras, or bitmaps
 * left in static AdConfig fields, into stickers or background changes. Image stickers live in
 * stickerList, whose indices are their ids, and refreshThumbnails mirrors them in a thumbnail
 * strip. Slow work runs in AsyncTasks whose onPreExecute does the view work on the UI thread.
 */
package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.comix.overwatch.HiveProgressView;
import com.galririo.magicfilter.display.FilterRenderer;
import com.galririo.magicfilter.utils.MagicSDK;
import com.galririo.photo.jodne.wala.app.Utils.AdFlags;
import com.galririo.photo.jodne.wala.app.Utils.AdManager;
import com.galririo.photo.jodne.wala.app.Utils.AdjustmentValues;
import com.galririo.photo.jodne.wala.app.Utils.BitmapUtils;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialAdHelper;
import com.galririo.photo.jodne.wala.app.Utils.InterstitialListener;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.filter.FilterFactory;
import com.galririo.photo.jodne.wala.app.model.BackgroundImageItem;
import com.galririo.photo.jodne.wala.app.sticker.ImageSticker;
import com.galririo.photo.jodne.wala.app.stickerview.Sticker;
import com.galririo.photo.jodne.wala.app.stickerview.StickerView;
import com.galririo.photo.jodne.wala.app.stickerview.TextSticker;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.hanks.htextview.typer.TyperTextView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Static, so every instance of this screen shares it; the request 2 branch of onActivityResult
     * sets it true once the video's size metadata has been read, and false when any step there
     * throws.
     */
    public static boolean videoLoaded = false;
    /**
     * Static counter read by the animation listener in showTyperMessage: the first message to
     * finish animating replays once and the count reaches 1, after which no message replays again,
     * since this class only increments it.
     */
    public static int messageReplayCount = 0;
    /**
     * Request codes for startActivityForResult. onActivityResult tests every code in its own if,
     * so each value must differ from the others and from the literal codes used there (1, 2, 900,
     * 1001 to 1005 and the crop code); a clash would run two handlers for one result.
     */
    int REQUEST_BACKGROUND = 200;
    int REQUEST_ADD_TEXT = 100;
    int REQUEST_EDIT_TEXT = 110;
    int REQUEST_STICKER = 300;
    int REQUEST_FRAME = 400;
    int REQUEST_TEXT_RESULT = 500;
    int REQUEST_LOAD_IMAGE = 600;
    int REQUEST_APP_WALL = 15000;
    int REQUEST_BG_CROP = 700;
    int REQUEST_SIGNATURE = 1000;
    int REQUEST_ERASER = 9000;
    int REQUEST_SAREE_ERASE = 2000;
    int lastRequest = 0;
    RelativeLayout canvasLayout;
    ImageView addTextButton, filtersButton, bgColorButton, helpButton, symbolButton;
    ImageView saveButton, shareButton, addPhotoButton, privacyButton;
    VideoView videoView;
    MediaController mediaController;
    /**
     * Width in slot 0 and height in slot 1, filled from the video's metadata in the request 2
     * branch of onActivityResult.
     */
    int[] videoSize = new int[2];
    String videoPath;
    RelativeLayout middleLayout;
    ImageView backgroundImage;
    RelativeLayout blurLayout;
    ImageView onlineBackgroundButton;
    IndicatorSeekBar blurIntensity;
    ImageView tempImageView;

    /**
     * originalBitmap is the unblurred source the blur seek bar reads from; backupBitmap is the
     * unfiltered source that each filter thumbnail and filter click copies, so filters do not
     * stack. Both are replaced whenever a new background arrives and recycled in onDestroy.
     */
    Bitmap originalBitmap, backupBitmap;
    com.nostra13.universalimageloader.core.ImageLoaderConfiguration imageLoaderConfig;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    ArrayList<BackgroundImageItem> filterItems = new ArrayList<>();
    LinearLayout filterThumbnailLayout;
    int filterIndex = 0;
    RelativeLayout filterLayout;
    /**
     * When true, taps on filter thumbnails are ignored; the paths that load a new file or cropped
     * background reset it to false before the thumbnails are rebuilt.
     */
    boolean editLocked = false;
    HorizontalScrollView filterScrollView, frameScrollView;

    /**
     * Created lazily, either by the background button in onClick or by LoadBackgroundTask,
     * whichever runs first; createFilter with 1 to 17 supplies the filter thumbnails.
     */
    FilterFactory filterFactory;

    LinearLayout frameThumbnailLayout;
    LinearLayout stickerThumbnailLayout;
    RelativeLayout stickerScrollerLayout;

    TyperTextView messageView;
    /**
     * Holds the text stickers; image stickers are separate ImageSticker views added to
     * canvasLayout.
     */
    StickerView stickerView;
    ImageView signatureButton, editFrontButton;
    ImageView sareeButton, sareeView;
    ImageView frameView;
    ImageView frameButton;
    ImageView touchImageView;
    /**
     * The image sticker currently in edit mode. selectSticker sets it for each new sticker, and
     * the onSelect callbacks call setInEdit on it before replacing it, so they rely on it already
     * being set.
     */
    ImageSticker selectedSticker;
    /**
     * Static index into stickerList of the sticker sent to the eraser or tune screen; onEdit and
     * tuneSticker set it before leaving, and the 1003 and 1005 branches of onActivityResult read
     * it to put the returned bitmap back.
     */
    public static int selectedStickerIndex;
    /**
     * Image stickers in stacking order, last on top. Each sticker's id equals its index here;
     * delete and bring-to-front renumber to keep that true, because thumbnails and
     * selectedStickerIndex look stickers up by id.
     */
    ArrayList<ImageSticker> stickerList;
    /**
     * Static dirty flag, set whenever stickerList or a sticker bitmap changes; refreshThumbnails
     * does nothing while it is false and clears it after a full rebuild.
     */
    private static boolean stickersChanged;
    /**
     * Text stickers in creation order. Their ids start at 1 and come from the list size, and
     * updateSticker finds an edited sticker by that id.
     */
    ArrayList<TextSticker> textStickers;
    /**
     * Path of the last picture written by SaveTask, passed on to the saved screen.
     */
    String savedPath = "";
    /**
     * Shown by the tasks while they work and hidden again in their completion step.
     */
    public HiveProgressView hiveProgress;
    Dialog languageDialog, photoSourceDialog;
    /**
     * The "file:" form of the last camera capture path, set by createImageFile and parsed back
     * into a Uri when the camera returns with request 1001.
     */
    String cameraImageUri;
    Dialog progressDialog;
    RoundCornerProgressBar progressBar;
    /**
     * galleryCropPending is set before a gallery foreground crop (request 1) and cleared before a
     * camera one (request 1001); backgroundCropPending is set before a background crop (request
     * 1002) and cleared when its result arrives. Together they decide which handler gets the
     * shared crop result.
     */
    boolean galleryCropPending = false;
    boolean backgroundCropPending = false;
    private int pendingFlag = 0;
    AdjustmentValues touchDownState, touchUpState;
    private float unusedScale = 1.0f;
    private float unusedOffsetX = 0;
    private float unusedOffsetY = 0;
    private static final String TAG = "MainActivity";

    public boolean magicRunning = false;

    /**
     * framesLoaded belongs to this editor, so each new one fills its own frame strip; the blur
     * snapshot state is static and outlives this activity instance.
     */
    boolean framesLoaded = false;
    /**
     * Cleared whenever a new background, filter result or restored original is shown, so the next
     * blur seek snapshots the image on screen at that moment into originalBitmap.
     */
    static boolean originalSaved = false;
    /**
     * File names listed from the assets "frames" folder by loadFrames.
     */
    String[] frameAssets;
    GLSurfaceView magicView;


    /**
     * Sets up ads, the intro hand-off, permissions, views, reusable dialogs and the image loader,
     * in that order. finish() only schedules the close, so when the intro is started the rest of
     * this method still runs for this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new_one);

        AdManager.getInstance().init(this);

        if (AdManager.getInstance().shouldShowIntro()) {
            Intent intent = new Intent(MainActivity.this, PhotoJodeIntroActivity.class);
            intent.putExtra("CALLER", "INTRO");
            startActivity(intent);
            finish();
        }

        // initAds is called only when this check returns false.
        if (!com.adtiming.mediationsdk.a_2.a()) {
            initAds();
        }

        // On API 23 and above this asks for storage access at launch if it is missing; the return
        // value is not used here, and each storage action checks again before it runs.
        checkStoragePermission();

        // Must exist before any sticker is added or a photo-button tap tests its size.
        stickerList = new ArrayList<>();

        initViews();

        // Both dialogs are built once and reused; each show() reopens the same instance.
        photoSourceDialog = createPhotoSourceDialog();
        languageDialog = createLanguageDialog();

        if (AdConfig.fbInterstitialAd != null && !AdConfig.fbInterstitialAd.isAdLoaded()) {
            // Load a new interstitial.
            try {
                AdConfig.fbInterstitialAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loader for frame thumbnails and downloaded backgrounds: three worker threads, a first-in
        // first-out queue and a 2 MB LRU memory cache.
        imageLoaderConfig = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this))
                .defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple())
                .build();

        // Initialize ImageLoader with configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Both caches are emptied on each creation, so images are fetched or decoded again rather
        // than taken from an earlier session.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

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
        // Save and share lock the sticker view before capturing; unlocking here makes stickers
        // editable again when the user comes back from the saved or sharing screen.
        if (stickerView != null)
            stickerView.setLocked(false);

        // One-shot flag: the stored native ad object is called once and the flag is cleared, so
        // later resumes skip it until something sets the flag again.
        if (AdConfig.nativeAdRefresh) {
            if (AdConfig.adtimingSaveNative != null) AdConfig.adtimingSaveNative.a();
            AdConfig.nativeAdRefresh = false;
        }
    }

    /**
     * Binds every view, hides the panels that appear only on demand and wires the listeners;
     * onCreate calls it once, after stickerList exists.
     */
    private void initViews() {

        tempImageView = findViewById(R.id.temp_ImageView);

        filterThumbnailLayout = findViewById(R.id.filterThumbnailLayout);
        frameThumbnailLayout = findViewById(R.id.frameThumbnailLayout);
        stickerThumbnailLayout = findViewById(R.id.stickerThumbnailLayout);
        stickerScrollerLayout = findViewById(R.id.stickerScrollerLayout);
        frameScrollView = findViewById(R.id.frameScrollView);
        // The frame and filter strips start hidden; the frame and background buttons toggle them.
        frameScrollView.setVisibility(View.GONE);
        filterScrollView = findViewById(R.id.filterScrollView);
        filterScrollView.setVisibility(View.GONE);

        saveButton = findViewById(R.id.iv_save);
        shareButton = findViewById(R.id.iv_share);
        canvasLayout = findViewById(R.id.canvas);
        middleLayout = findViewById(R.id.middle);
        addTextButton = findViewById(R.id.iv_addtext);
        filtersButton = findViewById(R.id.iv_add_bg);
        symbolButton = findViewById(R.id.iv_symbol);
        bgColorButton = findViewById(R.id.iv_bgcolor);
        addPhotoButton = findViewById(R.id.iv_gallery);
        privacyButton = findViewById(R.id.iv_privacy);
        backgroundImage = findViewById(R.id.backgroundImage);
        onlineBackgroundButton = findViewById(R.id.iv_online_background);
        blurLayout = findViewById(R.id.blurLayout);
        helpButton = findViewById(R.id.iv_hindi);
        stickerView = findViewById(R.id.stickerView);
        frameButton = findViewById(R.id.iv_frame);
        frameView = findViewById(R.id.frameviewLayout);
        blurIntensity = findViewById(R.id.blurIntensity);
        signatureButton = findViewById(R.id.iv_signature);
        editFrontButton = findViewById(R.id.iv_editfront);

        // The bar's value is used directly as the blur radius, so 0 shows the unblurred image and
        // 25 is the strongest blur.
        blurIntensity.setMin(0);
        blurIntensity.setMax(25);

        touchImageView = findViewById(R.id.touchImageView);
        hiveProgress = findViewById(R.id.hiveProgressView);

        sareeButton = findViewById(R.id.iv_saree);
        // The saree button starts hidden here, and nothing in this class shows it again.
        sareeButton.setVisibility(View.GONE);
        sareeView = findViewById(R.id.sareeView);

        touchDownState = new AdjustmentValues();
        touchUpState = new AdjustmentValues();

        filterLayout = findViewById(R.id.filterLayout);
        filterLayout.setVisibility(View.INVISIBLE);

        messageView = findViewById(R.id.messageView);
        // Font size 17, typing speed 80 and 4 characters per step; showTyperMessage applies each
        // one only when it is above its threshold.
        showTyperMessage(messageView, "Start with [Add Photo]", 17, 80, 4);

        stickerThumbnailLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showTyperMessage(messageView, "Touch the thumbnail to hide/show image", 17, 80, 4);
                // Returning false leaves the touch unconsumed, so the thumbnails inside still get
                // their clicks.
                return false;
            }
        });

        editFrontButton.setVisibility(View.GONE);
        filtersButton.setOnClickListener(this);
        symbolButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        signatureButton.setOnClickListener(this);
        onlineBackgroundButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        sareeButton.setOnClickListener(this);

        editFrontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        blurIntensity.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                try {
                    // Nothing happens until backgroundImage holds a bitmap, so moving the bar
                    // before a background is chosen has no effect.
                    if (com.galririo.photo.jodne.wala.app.Utils.FileUtils.isLoaded(backgroundImage)) {

                        // The first seek after a new image copies the displayed bitmap into
                        // originalBitmap and sets originalSaved, so later moves all start again
                        // from that snapshot.
                        if (!originalSaved) {
                            originalBitmap = Bitmap.createBitmap(((BitmapDrawable) backgroundImage.getDrawable()).getBitmap());
                            originalSaved = true;
                        }

                        // Trace: moving to 10 and then to 15 blurs the snapshot at radius 15, not
                        // the radius-10 result. Progress 0 puts back a mutable copy of the
                        // snapshot. The blur runs asynchronously and writes into backgroundImage.
                        if (seekParams.progress == 0)
                            backgroundImage.setImageBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true));
                        else
                            com.galririo.photo.jodne.wala.app.Utils.BlurBuilder.create(getApplicationContext())
                                    .setRadius(seekParams.progress)
                                    .setAsync(true)
                                    .setSource(originalBitmap.copy(Bitmap.Config.ARGB_8888, true))
                                    .into(backgroundImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Stays hidden until a background is loaded; each background loader makes it visible.
        blurLayout.setVisibility(View.INVISIBLE);

        stickerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Tapping the text-sticker layer takes the image sticker out of edit mode;
                // returning false lets StickerView handle the same touch.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }

                return false;
            }
        });

        middleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // A touch on the bare picture area swaps the sticker thumbnail strip for the
                // filter panel and shows a hint; returning false keeps the touch flowing to the
                // layout.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                if (filterLayout != null)
                    filterLayout.setVisibility(View.VISIBLE);
                if (stickerThumbnailLayout != null)
                    stickerThumbnailLayout.setVisibility(View.INVISIBLE);

                showTyperMessage(messageView, "Add a background using [Background] button", 17, 80, 4);
                return false;
            }
        });

        // The progress dialog is built last, and its bar is kept in progressBar for SaveTask's
        // progress callback.
        setStickerListener();
        progressDialog = createProgressDialog();
    }

    /**
     * Opens the language dialog behind the interstitial gate that onClick repeats for most
     * buttons. When the helper exists, is ready and AdFlags says no ad was shown, a listener is
     * set and resume() is called; the dialog then opens from onAdLoaded, after the ad is shown and
     * the flag is set. Otherwise the flag is reset, the helper is shown if it is not loading, and
     * the dialog opens at once. With a ready helper the first tap takes the ad branch and the
     * second takes the other branch, resetting the flag.
     */
    public void onAddTextClicked() {

        if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isAdShown()) {
            AdConfig.appHelper.setListener(new InterstitialListener() {
                @Override
                public void onAdLoaded() {
                    AdFlags.setAdShown(true);
                    AdConfig.appHelper.show();
                    languageDialog.show();
                }

                @Override
                public void onAdFailed(String message) {

                }

                @Override
                public void onAdClosed() {

                }
            });
            // onAdFailed and onAdClosed are empty, so on this branch the dialog opens only from
            // onAdLoaded.
            AdConfig.appHelper.resume();
        } else {
            AdFlags.setAdShown(false);
            if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                AdConfig.appHelper.show();
            languageDialog.show();
        }
    }

    /**
     * LANG is 1 for Hindi and 2 for English; the text screen returns under REQUEST_ADD_TEXT, and
     * addTextSticker builds the sticker.
     */
    public void openAddText(boolean isHindi) {
        Intent intent = new Intent(MainActivity.this, PhotoJodeAddText.class);
        if (isHindi) {
            intent.putExtra("LANG", 1);
        } else {
            intent.putExtra("LANG", 2);
        }
        MainActivity.this.startActivityForResult(intent, REQUEST_ADD_TEXT);
    }

    /**
     * Dispatches on the clicked view's id. The background, frame, privacy and help branches skip
     * the ad gate. The symbol, photo, online background, save and share branches first call
     * checkStoragePermission and drop the tap when access is missing.
     */
    @Override
    public void onClick(View v) {

        if (R.id.iv_addtext == v.getId()) {
            onAddTextClicked();
        } else if (R.id.iv_add_bg == v.getId()) {

            // Same lazy creation as in LoadBackgroundTask; whichever runs first makes the factory.
            if (filterFactory == null)
                filterFactory = new FilterFactory(this);

            // The filter and frame strips share space, so opening one hides the other; a second
            // tap on this button hides the filter strip again.
            if (frameScrollView.getVisibility() == View.VISIBLE)
                frameScrollView.setVisibility(View.GONE);

            if (filterScrollView.getVisibility() == View.GONE)
                filterScrollView.setVisibility(View.VISIBLE);
            else
                filterScrollView.setVisibility(View.GONE);

        } else if (R.id.iv_symbol == v.getId()) {
            if (checkStoragePermission()) {

                if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isAdShown()) {
                    AdConfig.appHelper.setListener(new InterstitialListener() {
                        @Override
                        public void onAdLoaded() {
                            AdFlags.setAdShown(true);
                            AdConfig.appHelper.show();
                            // The result comes back as REQUEST_STICKER, and addStickerFromFile
                            // turns the chosen file into a symbol sticker.
                            startActivityForResult(new Intent(MainActivity.this, PhotoJodeStickerActivity.class), REQUEST_STICKER);
                        }

                        @Override
                        public void onAdFailed(String message) {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });
                    AdConfig.appHelper.resume();
                } else {
                    AdFlags.setAdShown(false);
                    if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                        AdConfig.appHelper.show();
                    startActivityForResult(new Intent(MainActivity.this, PhotoJodeStickerActivity.class), REQUEST_STICKER);
                }
            }
        } else if (R.id.iv_signature == v.getId()) {

            if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isAdShown()) {
                AdConfig.appHelper.setListener(new InterstitialListener() {
                    @Override
                    public void onAdLoaded() {
                        AdFlags.setAdShown(true);
                        // The signature screen leaves its bitmap in AdConfig.bitmap and returns
                        // -2, which adds it as a special sticker. On this path the screen is
                        // started before the ad is shown.
                        startActivityForResult(new Intent(MainActivity.this, PhotoJodeSignatureActivity.class), REQUEST_SIGNATURE);
                        AdConfig.appHelper.show();
                    }

                    @Override
                    public void onAdFailed(String message) {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                AdConfig.appHelper.resume();
            } else {
                AdFlags.setAdShown(false);
                if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                    AdConfig.appHelper.show();
                startActivityForResult(new Intent(MainActivity.this, PhotoJodeSignatureActivity.class), REQUEST_SIGNATURE);
            }


        } else if (R.id.iv_gallery == v.getId()) {
            if (checkStoragePermission()) {
                // When stickers exist and their thumbnail strip is hidden, the first tap only
                // reveals that strip and hides the filter panel; a second tap, with the strip
                // visible, opens the photo source dialog.
                if (stickerList != null && stickerList.size() > 0) {
                    if (stickerThumbnailLayout != null && stickerThumbnailLayout.getVisibility() == View.INVISIBLE) {
                        stickerThumbnailLayout.setVisibility(View.VISIBLE);
                        filterLayout.setVisibility(View.INVISIBLE);

                        return;
                    }
                }

                if (photoSourceDialog != null) {

                    if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isAdShown()) {
                        AdConfig.appHelper.setListener(new InterstitialListener() {
                            @Override
                            public void onAdLoaded() {
                                AdFlags.setAdShown(true);
                                AdConfig.appHelper.show();
                                photoSourceDialog.show();
                            }

                            @Override
                            public void onAdFailed(String message) {

                            }

                            @Override
                            public void onAdClosed() {

                            }
                        });
                        AdConfig.appHelper.resume();
                    } else {
                        AdFlags.setAdShown(false);
                        if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                            AdConfig.appHelper.show();
                        photoSourceDialog.show();
                    }
                }

            }
        } else if (R.id.iv_online_background == v.getId()) {
            if (checkStoragePermission()) {

                if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isAdShown()) {
                    AdConfig.appHelper.setListener(new InterstitialListener() {
                        @Override
                        public void onAdLoaded() {
                            AdFlags.setAdShown(true);
                            AdConfig.appHelper.show();
                            // showBackgroundSourceDialog offers a phone image (request 1002, then
                            // a crop) or the online catalogue (REQUEST_BACKGROUND).
                            showBackgroundSourceDialog();
                        }

                        @Override
                        public void onAdFailed(String message) {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });
                    AdConfig.appHelper.resume();
                } else {
                    AdFlags.setAdShown(false);
                    if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                        AdConfig.appHelper.show();
                    showBackgroundSourceDialog();
                }
            }
        } else if (R.id.iv_save == v.getId()) {
            if (checkStoragePermission()) {

                // This gate does not test AdFlags.isAdShown, so with a ready helper each save goes
                // through onAdLoaded, and the flag is set there without being reset on this
                // branch.
                if (AdConfig.appHelper != null && AdConfig.appHelper.isReady()) {
                    AdConfig.appHelper.setListener(new InterstitialListener() {
                        @Override
                        public void onAdLoaded() {
                            // The view is locked before SaveTask starts; its onPreExecute locks it
                            // again and captures, and onResume unlocks it later.
                            stickerView.setLocked(true);
                            AdFlags.setAdShown(true);
                            AdConfig.appHelper.show();
                            (new com.galririo.photo.jodne.wala.app.MainActivity.SaveTask()).execute(new String[0]);
                        }

                        @Override
                        public void onAdFailed(String message) {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });
                    AdConfig.appHelper.resume();
                } else {
                    AdFlags.setAdShown(false);
                    if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                        AdConfig.appHelper.show();
                    (new com.galririo.photo.jodne.wala.app.MainActivity.SaveTask()).execute(new String[0]);
                }
            }
        } else if (R.id.iv_share == v.getId()) {
            if (checkStoragePermission()) {
                if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isAdShown()) {
                    AdConfig.appHelper.setListener(new InterstitialListener() {
                        @Override
                        public void onAdLoaded() {
                            AdFlags.setAdShown(true);
                            // Unlike the other gates, this onAdLoaded does not call show() before
                            // running the action.
                            stickerView.setLocked(true);
                            shareImage();
                        }

                        @Override
                        public void onAdFailed(String message) {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });
                    AdConfig.appHelper.resume();
                } else {
                    AdFlags.setAdShown(false);
                    if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                        AdConfig.appHelper.show();
                    stickerView.setLocked(true);
                    shareImage();
                }
            }
        } else if (R.id.iv_privacy == v.getId()) {
            startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
        } else if (R.id.iv_hindi == v.getId()) {
            Intent intent = new Intent(MainActivity.this, PhotoJodeIntroActivity.class);
            intent.putExtra("CALLER", "HELP");
            MainActivity.this.startActivity(intent);
        } else if (R.id.iv_frame == v.getId()) {
            // Sticker thumbnails and filters are hidden to make room for the frame strip;
            // loadFrames fills the strip on the first successful open and returns at once after
            // that.
            if (stickerThumbnailLayout.getVisibility() == View.VISIBLE)
                stickerThumbnailLayout.setVisibility(View.GONE);
            if (filterScrollView.getVisibility() == View.VISIBLE)
                filterScrollView.setVisibility(View.GONE);

            if (frameScrollView.getVisibility() == View.GONE) {
                frameScrollView.setVisibility(View.VISIBLE);
                loadFrames(1);
            } else
                frameScrollView.setVisibility(View.GONE);

        } else if (R.id.iv_saree == v.getId()) {

            if (stickerList != null && stickerList.size() > 0) {
                if (stickerThumbnailLayout != null && stickerThumbnailLayout.getVisibility() == View.INVISIBLE) {
                    stickerThumbnailLayout.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.INVISIBLE);

                    return;
                }
            }

            if (AdConfig.appHelper != null && AdConfig.appHelper.isReady() && !AdFlags.isAdShown()) {
                AdConfig.appHelper.setListener(new InterstitialListener() {
                    @Override
                    public void onAdLoaded() {
                        AdFlags.setAdShown(true);
                        Intent intent = new Intent(MainActivity.this, PhotoJodeBackgroundImageActivity.class);
                        intent.putExtra("CATEGORY", "saree");
                        // Request 1004: the returned file name is downloaded and added as a
                        // special sticker.
                        startActivityForResult(intent, 1004);
                        AdConfig.appHelper.show();
                    }

                    @Override
                    public void onAdFailed(String message) {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                AdConfig.appHelper.resume();
            } else {
                AdFlags.setAdShown(false);
                if (AdConfig.appHelper != null && !AdConfig.appHelper.isLoading())
                    AdConfig.appHelper.show();
                Intent intent = new Intent(MainActivity.this, PhotoJodeBackgroundImageActivity.class);
                intent.putExtra("CATEGORY", "saree");
                startActivityForResult(intent, 1004);
            }

        }
    }


    /**
     * Runs ShareTask when storage access is granted; otherwise the permission request is raised
     * and the share is dropped.
     */
    public void shareImage() {
        if (checkStoragePermission())
            (new MainActivity.ShareTask()).execute(new String[0]);
    }

    /**
     * Captures the canvas on the UI thread in onPreExecute, caches it with FileUtils.cacheBitmap
     * in the background, then hides the progress view and opens the sharing screen. buildShare
     * returns true unless cacheBitmap throws, and the sharing screen opens without looking at the
     * result.
     */
    private class ShareTask extends AsyncTask {
        int progress = 0;
        Bitmap picture;

        /**
         * The string arguments are not read; the picture field, filled in onPreExecute, is the
         * only input.
         */
        protected Boolean buildShare(String... string) {
            FileUtils.cacheBitmap(picture);
            return true;
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            return buildShare((String[]) params);
        }


        @Override
        protected void onPostExecute(Object o) {
            onProgressComplete((Boolean) o);
        }

        protected void onProgressComplete(Boolean success) {
            hiveProgress.setVisibility(View.GONE);
            Intent intent = new Intent(MainActivity.this, PhotoJodeSharingActivity.class);
            MainActivity.this.startActivity(intent);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hiveProgress.setVisibility(View.VISIBLE);
            if (selectedSticker != null)
                selectedSticker.setInEdit(false);
            stickerView.setLocked(true);
            // Views are hidden and drawn on the UI thread; the background work only writes the picture.
            picture = captureCanvas();
        }


        @Override
        protected void onProgressUpdate(Object[] values) {
            publishShareProgress((Integer[]) values);
        }

        protected void publishShareProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Called from SaveTask's background thread; with a null callback, no completion notice comes
     * back.
     */
    public void addImageToGallery(String filePath) {
        // Hands the saved JPEG to the media scanner, so it shows in the gallery.
        MediaScannerConnection.scanFile(this, new String[]{filePath}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Renders middleLayout at twice its on-screen size: a 540 by 720 layout gives a 1080 by 1440
     * ARGB bitmap, about 6.2 MB. It must run on the UI thread, which is why both tasks call it
     * from onPreExecute. The overlay panels are hidden first so they stay out of the picture, and
     * they remain hidden afterwards.
     */
    public Bitmap captureCanvas() {


        if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE)
            filterLayout.setVisibility(View.INVISIBLE);
        if (stickerThumbnailLayout != null && stickerThumbnailLayout.getVisibility() == View.VISIBLE)
            stickerThumbnailLayout.setVisibility(View.INVISIBLE);
        if (stickerScrollerLayout != null && stickerScrollerLayout.getVisibility() == View.VISIBLE)
            stickerScrollerLayout.setVisibility(View.INVISIBLE);

        middleLayout.setDrawingCacheEnabled(true);
        middleLayout.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        int canvasFactor = 2;
        // createBitmap throws if the layout has not been measured yet, because a width or height
        // of 0 is not allowed.
        Bitmap bitmap = Bitmap.createBitmap(middleLayout.getWidth() * canvasFactor, middleLayout.getHeight() * canvasFactor, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 2 lets the views draw at their normal coordinates while they fill
        // the doubled bitmap.
        canvas.scale(canvasFactor, canvasFactor);
        middleLayout.draw(canvas);
        middleLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Each child screen's result is matched by its own if on request and result code; the checks
     * are independent, so one result can pass more than one. Most branches read their payload from
     * the intent extras, but the crop, signature and eraser screens leave bitmaps in static
     * AdConfig fields instead. Most branches catch and print exceptions, so one failed result does
     * not close the screen.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -77 and -11 are result codes returned by the launched screens, not platform codes.
        if (-77 == resultCode && requestCode == REQUEST_BG_CROP) {
            // The crop screen leaves its bitmap in AdConfig.bitmap; it becomes the layout's
            // background directly, apart from the filter and blur sources.
            if (AdConfig.bitmap != null)
                middleLayout.setBackground(new BitmapDrawable(AdConfig.bitmap));
        }

        if (RESULT_OK == resultCode && requestCode == REQUEST_ADD_TEXT) {
            addTextSticker(data);
        }

        // Result -11: the extra under AdConfig.bgAdKey is a file path. The file is decoded twice,
        // once for display and once into originalBitmap, and backupBitmap gets a mutable copy for
        // the filters. Clearing originalSaved makes the next blur seek snapshot this image.
        if (resultCode == -11 && requestCode == REQUEST_LOAD_IMAGE) {
            try {
                final SweetAlertDialog saDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                saDialog.setTitleText("Please wait...");
                // The wait dialog is shown and dismissed within this same UI-thread call, because
                // the decoding here is synchronous.
                saDialog.show();
                File file = new File(data.getStringExtra(AdConfig.bgAdKey));

                backgroundImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                backupBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                editLocked = false;

                blurLayout.setVisibility(View.VISIBLE);
                (new MainActivity.LoadBackgroundTask()).execute(new Void[0]);
                originalSaved = false;
                blurIntensity.setProgress(blurIntensity.getProgressFloat());

                saDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (RESULT_OK == resultCode && requestCode == REQUEST_BACKGROUND) {
            try {
                final SweetAlertDialog saDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                saDialog.setTitleText("Please wait...");
                saDialog.show();
                // The "imagefile" extra is only a file name. It is appended to a fixed base
                // address and fetched asynchronously, and the background setup happens in
                // onLoadingComplete, where the wait dialog is closed.
                String fileName = data.getStringExtra("imagefile");
                imageLoader.loadImage("http://images.example/newnameart/" + fileName, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        backgroundImage.setImageBitmap(loadedImage);
                        // Two separate copies: originalBitmap feeds the blur seek bar and
                        // backupBitmap feeds the filter thumbnails, so changing one does not touch
                        // the other.
                        originalBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                        backupBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                        blurLayout.setVisibility(View.VISIBLE);
                        (new MainActivity.LoadBackgroundTask()).execute(new Void[0]);
                        originalSaved = false;
                        blurIntensity.setProgress(blurIntensity.getProgressFloat());
                        saDialog.dismiss();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request 1002 comes from pickImageFromGallery, the phone option of the background source
        // dialog.
        if (RESULT_OK == resultCode && requestCode == 1002) {


            try {
                // Marks the crop now starting as a background crop. The request 69 handling then
                // sends its result to applyBackgroundCropResult, not to the erase-method dialog.
                backgroundCropPending = true;
                cropBackground(data.getData());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (RESULT_OK == resultCode && requestCode == 900) {
            try {
                final SweetAlertDialog saDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                saDialog.setTitleText("Please wait...");
                saDialog.show();
                // Here the extra holds a complete image address, which is loaded as given.
                String fileName = data.getStringExtra("imageurl");
                imageLoader.loadImage(fileName, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        backgroundImage.setImageBitmap(loadedImage);
                        originalBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                        backupBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                        blurLayout.setVisibility(View.VISIBLE);
                        (new MainActivity.LoadBackgroundTask()).execute(new Void[0]);
                        originalSaved = false;
                        blurIntensity.setProgress(blurIntensity.getProgressFloat());
                        saDialog.dismiss();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if (RESULT_OK == resultCode && requestCode == REQUEST_STICKER) {
            try {
                // The chosen symbol file becomes a colourable, non-special sticker.
                addStickerFromFile(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request 69 is matched by this else-if and by the one after the 1001 check, so both run
        // for it. With galleryCropPending set and backgroundCropPending clear, only
        // applyGalleryCropResult runs here. The second branch then skips, because it needs
        // galleryCropPending to be false.
        if (requestCode == 1) {
            // Request 1 is the gallery pick from the photo source dialog; the flag is set before
            // the crop starts, so the crop result goes to applyGalleryCropResult.
            if (resultCode == RESULT_OK) {
                galleryCropPending = true;
                cropForeground(data.getData());
            }
        } else if (requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP) {
            if (galleryCropPending && !backgroundCropPending)
                applyGalleryCropResult(resultCode, data);
        }

        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Camera capture: the flag is cleared so the crop result goes to
                // applyCameraCropResult. The capture file is cropped in place, with its Uri
                // serving as both source and destination.
                galleryCropPending = false;
                Uri imageUri = Uri.parse(cameraImageUri);
                cropUri(imageUri, imageUri);
            }
        } else if (requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP) {
            // For the camera flow both flags are false, so applyCameraCropResult runs. For the
            // background flow backgroundCropPending is true: the first branch skips the result,
            // and this one clears the flag and calls applyBackgroundCropResult.
            if (!galleryCropPending && !backgroundCropPending)
                applyCameraCropResult(resultCode, data);
            else if (backgroundCropPending) {
                backgroundCropPending = false;
                applyBackgroundCropResult(resultCode, data);
            }
        }


        if (resultCode == RESULT_OK && requestCode == 2) {
            // Request 2 carries a video path in VIDEOPATH. The size comes from the file's
            // metadata; Integer.valueOf throws on a missing value, and any exception here leaves
            // videoLoaded false.
            videoPath = data.getStringExtra("VIDEOPATH");
            if (!videoPath.isEmpty()) {
                try {
                    videoView.setVideoPath(videoPath);
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.requestFocus();

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                    int height = Integer.valueOf(heightString);
                    int width = Integer.valueOf(widthString);
                    videoSize[0] = width;
                    videoSize[1] = height;
                    retriever.release();

                    videoLoaded = true;
                } catch (Exception e) {
                    videoLoaded = false;
                    e.printStackTrace();
                }
            }
        }

        // Result -2 from REQUEST_TEXT_RESULT also builds a text sticker from the extras.
        if (resultCode == -2 && requestCode == REQUEST_TEXT_RESULT) {
            addTextSticker(data);
        }

        // Result -15 from the app wall, which the back key opens, ends the app: the screens kept
        // in AdConfig are finished along with this one.
        if (resultCode == -15 && requestCode == REQUEST_APP_WALL) {
            if (AdConfig.currentActivity != null)
                AdConfig.currentActivity.finish();
            if (AdConfig.mainActivity != null)
                AdConfig.mainActivity.finish();
            finish();
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_TEXT) {
            Log.e("request", "name edit return received");
            // updateSticker finds the text sticker by the returned STICKERID and rewrites it in
            // place.
            updateSticker(data);
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_FRAME) {

            Log.e("FRAMERQUEST", "I AM HERE IN FRAME " + data.getStringExtra(AdConfig.bgAdKey));
            try {
                // The path comes under AdConfig.bgAdKey, and the decoded image becomes frameView's
                // background.
                File file = new File(data.getStringExtra(AdConfig.bgAdKey));
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                frameView.setBackground(new BitmapDrawable(getResources(), bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resultCode == -2 && requestCode == REQUEST_SIGNATURE) {
            // The signature bitmap is added as special, so it cannot be erased or tuned.
            addPhotoSticker(AdConfig.bitmap, true);
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_ERASER) {
            try {
                if (AdConfig.eraserBitmap != null) {
                    // The eraser result is added as non-special, so its sticker can be tuned and
                    // sent back to the eraser.
                    addPhotoSticker(AdConfig.eraserBitmap, false);
                    Log.e("SAREE", AdConfig.eraserBitmap.getWidth() + " W:H " + AdConfig.eraserBitmap.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_SAREE_ERASE) {
            try {
                // startSareeErase opens the eraser on a cut-out and falls back to the cropped
                // image.
                startSareeErase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (resultCode == RESULT_OK && requestCode == 1003) {
                // Request 1003 puts a mutable copy of the eraser bitmap back into the sticker at
                // selectedStickerIndex; a bad index or a missing bitmap throws and is caught
                // below.
                if (stickerList != null)
                    stickerList.get(selectedStickerIndex).setBitmap(AdConfig.eraserBitmap.copy(Bitmap.Config.ARGB_8888, true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode == RESULT_OK && requestCode == 1004) {
            // image return from file
            try {
                final SweetAlertDialog saDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                saDialog.setTitleText("Please wait...");
                saDialog.show();
                // Same download as REQUEST_BACKGROUND, but the loaded image is added as a special
                // sticker instead of being set as the background.
                String fileName = data.getStringExtra("imagefile");
                imageLoader.loadImage("http://images.example/newnameart/" + fileName, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.e("SAREE", loadedImage.getWidth() + " W:H " + loadedImage.getHeight());
                        addPhotoSticker(loadedImage, true);
                        saDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }

        }

        if (resultCode == RESULT_OK && requestCode == 1005) {
            if (stickerList != null) {
                // Request 1005 comes back from onEdit: the re-erased bitmap replaces the sticker's
                // own, and the flag lets the thumbnail rebuild below show it.
                stickerList.get(selectedStickerIndex).setBitmap(AdConfig.eraserBitmap);
                stickersChanged = true;
                // start refreshing the thumbnails
                refreshThumbnails();
            }
        }
    }


    /**
     * Builds a text sticker from the text screen's extras and adds it to StickerView as the
     * current sticker. The intent must carry AdConfig.nameAdKey and AdConfig.textFontKey: an empty
     * name adds nothing, and an empty font path keeps the default typeface. The size falls back to
     * 200 wide and 50 tall when those extras are missing.
     */
    private void addTextSticker(Intent intent) {

        if (textStickers == null)
            textStickers = new ArrayList<>();

        if (!intent.getStringExtra(AdConfig.nameAdKey).isEmpty()) {
            if (stickerView != null)
                stickerView.setLocked(false);

            TextSticker textSticker = new TextSticker(MainActivity.this);
            ShapeDrawable bgDrawable = new ShapeDrawable(new RectShape());
            // Alpha 1 out of 255 keeps the box practically invisible while still giving the
            // sticker a sized background.
            bgDrawable.setAlpha(1);
            bgDrawable.setIntrinsicHeight(intent.getIntExtra("HEIGHT", 50));
            bgDrawable.setIntrinsicWidth(intent.getIntExtra("WIDTH", 200));
            Log.e("HEIGHT-WIDTH", intent.getIntExtra("HEIGHT", 0) + " - " + intent.getIntExtra("WIDTH", 0));

            textSticker.setBackground(bgDrawable);
            textSticker.setText(intent.getStringExtra(AdConfig.nameAdKey));
            textSticker.setShadow(intent.getFloatExtra("shadowR", 0), intent.getFloatExtra("shadowX", 0), intent.getFloatExtra("shadowY", 0), intent.getIntExtra("shadowC", 0));
            textSticker.setTextColor(intent.getIntExtra(AdConfig.textColorKey, Color.BLACK));
            // The font path is stored with the typeface so that an edit can send it back to the
            // text screen.
            if (!intent.getStringExtra(AdConfig.textFontKey).equalsIgnoreCase("")) {
                Typeface font = Typeface.createFromFile(new File(intent.getStringExtra(AdConfig.textFontKey)));
                textSticker.setFont(font, intent.getStringExtra(AdConfig.textFontKey));
            }
            textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);

            textSticker.refreshText();
            textSticker.setLanguage(intent.getStringExtra("language"));
            // Ids are 1-based (list size plus one), so the default 0 that updateSticker reads when
            // STICKERID is missing matches no sticker.
            textSticker.setStickerId(textStickers.size() + 1);
            textStickers.add(textSticker);
            stickerView.addSticker(textSticker);
            stickerView.setCurrentSticker(textSticker);

        }
    }

    /**
     * Rewrites the text sticker whose id matches STICKERID with the edited text, colour, shadow,
     * font and language. Its background is rebuilt with rounded corners; if the sticker already
     * had a background colour it is tinted again at alpha 200, otherwise it keeps alpha 1.
     */
    private void updateSticker(Intent intent) {

        int stickerID = intent.getIntExtra("STICKERID", 0);
        if (stickerView != null)
            stickerView.setLocked(false);

        if (textStickers != null) {
            for (int i = 0; i < textStickers.size(); i++) {
                if (textStickers.get(i).getStickerId() == stickerID) {

                    if (!intent.getStringExtra(AdConfig.nameAdKey).isEmpty()) {

                        ShapeDrawable bgDrawable = new ShapeDrawable(new RectShape());
                        bgDrawable.setAlpha(1);
                        bgDrawable.setIntrinsicHeight(intent.getIntExtra("HEIGHT", 50));
                        bgDrawable.setIntrinsicWidth(intent.getIntExtra("WIDTH", 200));
                        // Eight radii, an x and a y value for each of the four corners, all set to
                        // 40.
                        float outerR[] = new float[]{40, 40, 40, 40, 40, 40, 40, 40};
                        bgDrawable.setShape(new RoundRectShape(outerR, null, null));

                        if (textStickers.get(i).hasBackgroundColor()) {
                            // SRC_IN keeps the shape's alpha and replaces its colour with the
                            // stored one.
                            bgDrawable.setColorFilter(new PorterDuffColorFilter(textStickers.get(i).getBackgroundColor(), PorterDuff.Mode.SRC_IN));
                            bgDrawable.setAlpha(200);
                        }

                        textStickers.get(i).setBackground(bgDrawable);
                        textStickers.get(i).setText(intent.getStringExtra(AdConfig.nameAdKey));
                        textStickers.get(i).setLanguage(intent.getStringExtra("language"));
                        textStickers.get(i).setShadow(intent.getFloatExtra("shadowR", 0), intent.getFloatExtra("shadowX", 0), intent.getFloatExtra("shadowY", 0), intent.getIntExtra("shadowC", 0));
                        textStickers.get(i).setTextColor(intent.getIntExtra(AdConfig.textColorKey, Color.BLACK));
                        if (!intent.getStringExtra(AdConfig.textFontKey).equalsIgnoreCase("")) {
                            Typeface font = Typeface.createFromFile(new File(intent.getStringExtra(AdConfig.textFontKey)));
                            textStickers.get(i).setFont(font, intent.getStringExtra(AdConfig.textFontKey));
                        }
                        textStickers.get(i).setAlignment(Layout.Alignment.ALIGN_CENTER);

                        textStickers.get(i).refreshText();

                        // Invalidating after all fields change makes StickerView redraw the edited
                        // sticker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (stickerView != null)
                                    stickerView.invalidate();
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Opens the system chooser for any image; the pick returns as request 1002 and is cropped as a
     * background.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*"); //allows any image file type. Change * to specific extension to limit it
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select photo"), 1002);
    }

    /**
     * The isBgKey extra set to 1 opens the background catalogue; the pick returns as
     * REQUEST_BACKGROUND with a file name.
     */
    private void openBackgroundImages() {
        Intent intent = new Intent(MainActivity.this, PhotoJodeBackgroundImageActivity.class);
        intent.putExtra(AdConfig.isBgKey, 1);
        MainActivity.this.startActivityForResult(intent, REQUEST_BACKGROUND);
    }

    /**
     * The pick returns as request 1, is cropped as a foreground photo and is then offered for
     * background erasing.
     */
    private void pickPhotoFromGallery() {
        if (checkStoragePermission()) {
            Intent intent = new Intent();
            intent.setType("image/*"); //allows any image file type. Change * to specific extension to limit it
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Select photo"), 1);
        }
    }

    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = createImageFile();
        if (photoFile == null) {
            Toast.makeText(this, "Could not open the camera. Try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.galririo.photo.jodne.wala.app".concat(".provider"), photoFile) : Uri.fromFile(photoFile);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, 1001);
    }

    /**
     * Returns null when the folder or the file cannot be made, and takePhoto reports that with a
     * toast.
     */
    private File createImageFile() {
        // Create an image file name
        try {
            // The temp file goes in DCIM/Camera, made when missing. createTempFile adds a unique part
            // to the name, so captures never overwrite each other.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            folder.mkdirs();
            File file = File.createTempFile("tigerphoto", ".jpg", folder);

            // Stored as a string in file: form so that request 1001 can rebuild a Uri with
            // Uri.parse.
            cameraImageUri = "file:" + file.getAbsolutePath();
            return file;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reuses the photo source layout with new icons and labels. Phone picks a local image (request
     * 1002, then a background crop), and Online opens the background catalogue. A new dialog is
     * made on each call.
     */
    public void showBackgroundSourceDialog() {

        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_source);
        ImageView phoneButton = dialog.findViewById(R.id.iv_camera_button);
        ImageView onlineButton = dialog.findViewById(R.id.iv_gallery_button);
        TextView phoneText = dialog.findViewById(R.id.cameraText);
        TextView onlineText = dialog.findViewById(R.id.galleryText);

        phoneButton.setImageDrawable(getDrawable(R.drawable.ic_choose_gallery));
        onlineButton.setImageDrawable(getDrawable(R.drawable.ic_online_gallery));
        TextView title = dialog.findViewById(R.id.dialogTitle);
        title.setText("Choose background source");
        phoneText.setText("Phone");
        onlineText.setText("Online");

        phoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageFromGallery();
                dialog.dismiss();
            }
        });

        onlineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackgroundImages();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Adds a bitmap as a new ImageSticker view over the canvas, wires its operations, records it
     * in stickerList and selects it. isSpecial is true for signatures and catalogue images and
     * false for eraser cut-outs. Special stickers skip tune and re-erase and ignore the double-tap
     * edit.
     */
    private void addPhotoSticker(Bitmap photoBitmap, boolean isSpecial) {
        final ImageSticker sticker = new ImageSticker(this);

        try {
            sticker.setBitmap(photoBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sticker.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getApplicationContext(), "onclick....", Toast.LENGTH_LONG).show();

                return false;
            }
        });

        sticker.setOperationListener(new ImageSticker.OperationListener() {
            @Override
            public void onDelete() {
                // Trace: with [A id 0, B id 1, C id 2], deleting B leaves [A, C], and the loop
                // gives A id 0 and C id 1, so ids again equal indices.
                stickerList.remove(sticker);
                canvasLayout.removeView(sticker);
                for (int i = 0; i < stickerList.size(); i++) {
                    stickerList.get(i).setStickerId(i);
                }
                stickersChanged = true;
                refreshThumbnails();
            }

            @Override
            public void onSelect(ImageSticker sticker) {
                // Relies on selectedSticker already being set, which selectSticker does for each
                // sticker as it is added.
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(ImageSticker sticker) {
                int position = stickerList.indexOf(sticker);


                // A sticker already on top has nothing to move, and the thumbnails stay as they
                // are.
                if (position == (stickerList.size() - 1))
                    return;


                // Trace: [A, B, C] with B brought forward becomes [A, C] after the remove and [A,
                // C, B] after the add, and the renumbering gives A id 0, C id 1 and B id 2.
                ImageSticker imageItem = stickerList.remove(position);
                stickerList.add(stickerList.size(), imageItem);

                int id = stickerList.indexOf(imageItem);
                stickerList.get(id).setStickerId(id);

                for (int i = 0; i < stickerList.size(); i++) {
                    stickerList.get(i).setStickerId(stickerList.indexOf(stickerList.get(i)));
                }

                stickersChanged = true;
                refreshThumbnails();
            }

            @Override
            public void onAction(ImageSticker sticker) {

                if (!sticker.isSpecial())
                    tuneSticker(sticker);
            }

            @Override
            public void onEdit(ImageSticker sticker) {
                if (!sticker.isSpecial()) {
                    // The eraser reads a mutable copy from AdConfig.eraseSourceBitmap, and the
                    // index recorded here tells request 1005 which sticker to update.
                    AdConfig.eraseSourceBitmap = sticker.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Intent intent = new Intent(MainActivity.this, PhotoJodeEraserActivity.class);
                    selectedStickerIndex = sticker.getStickerID();
                    startActivityForResult(intent, 1005);
                }
            }

            @Override
            public void onDoubleTap(ImageSticker sticker) {
                // The hint differs for special stickers; in both cases the thumbnail strip and its
                // scroller are then revealed.
                if (!sticker.isSpecial()) {
                    if (messageView != null)
                        showTyperMessage(messageView, "Double tap to edit image", 17, 80, 4);
                } else {
                    if (messageView != null)
                        showTyperMessage(messageView, "You can zoom, flip, bring to front and delete", 17, 80, 4);
                }

                if (stickerThumbnailLayout.getVisibility() != View.VISIBLE)
                    stickerThumbnailLayout.setVisibility(View.VISIBLE);

                if (stickerScrollerLayout.getVisibility() != View.VISIBLE)
                    stickerScrollerLayout.setVisibility(View.VISIBLE);
            }
        });


        // Each sticker view is given the full size of canvasLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(sticker, params);
        stickerList.add(sticker);
        // The sticker is added at the end, so its id is the last index, matching the rule that ids
        // equal indices.
        sticker.setStickerId(stickerList.indexOf(sticker));
        // A special sticker (one not cut out by the eraser) can't be re-edited or tuned.
        sticker.setSpecial(isSpecial);
        stickersChanged = true;
        // Special stickers also ignore double clicks, which keeps them out of the edit path.
        sticker.setIgnoreDoubleClick(isSpecial); // to ignore the edit option for double tap

        refreshThumbnails();

        // Touching a sticker hides the filter panel and brings back the thumbnail strip; returning
        // false lets the sticker handle the gesture itself.
        sticker.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE)
                    filterLayout.setVisibility(View.INVISIBLE);

                if (stickerThumbnailLayout != null && stickerThumbnailLayout.getVisibility() == View.INVISIBLE)
                    stickerThumbnailLayout.setVisibility(View.VISIBLE);

                return false;
            }
        });

        selectSticker(sticker);
    }

    /**
     * Works like addPhotoSticker for a symbol file named by AdConfig.symbolAdKey, except that the
     * sticker is non-special, its action opens the colour picker and its edit action does nothing.
     * If decoding or setBitmap throws, the error is printed and the sticker is still added.
     */
    private void addStickerFromFile(Intent intent) {
        final ImageSticker sticker = new ImageSticker(this);

        try {
            File file = new File(intent.getStringExtra(AdConfig.symbolAdKey));
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            sticker.setBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sticker.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getApplicationContext(), "onclick....", Toast.LENGTH_LONG).show();

                return false;
            }
        });

        sticker.setOperationListener(new ImageSticker.OperationListener() {
            @Override
            public void onDelete() {
                stickerList.remove(sticker);
                canvasLayout.removeView(sticker);
                for (int i = 0; i < stickerList.size(); i++) {
                    stickerList.get(i).setStickerId(i);
                }
                stickersChanged = true;
                refreshThumbnails();
            }

            @Override
            public void onEdit(ImageSticker sticker) {

            }

            @Override
            public void onSelect(ImageSticker sticker) {
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(ImageSticker sticker) {

                int position = stickerList.indexOf(sticker);

                if (position == (stickerList.size() - 1))
                    return;

                ImageSticker imageItem = stickerList.remove(position);
                stickerList.add(stickerList.size(), imageItem);

                // Renumbers by position, so ids equal indices again after the move.
                for (int i = 0; i < stickerList.size(); i++) {
                    stickerList.get(i).setStickerId(i);
                }

                stickersChanged = true;
                refreshThumbnails();
            }

            @Override
            public void onAction(ImageSticker sticker) {
                colorizeSticker(sticker);
            }

            @Override
            public void onDoubleTap(ImageSticker sticker) {

                if (messageView != null)
                    showTyperMessage(messageView, "Help message is displayed here", 17, 80, 4);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(sticker, params);
        stickerList.add(sticker);
        sticker.setStickerId(stickerList.indexOf(sticker));
        sticker.setSpecial(false);
        stickersChanged = true;
        refreshThumbnails();
        selectSticker(sticker);
    }

    /**
     * Asks for confirmation before opening the tune dialog. The sticker's bitmap is parked in
     * tempImageView so the confirm handler can read it back into AdConfig.eraserBitmap, and the
     * sticker's id goes into selectedStickerIndex before applyMagicFilter starts.
     */
    public void tuneSticker(final ImageSticker sticker) {

        tempImageView.setImageBitmap(sticker.getBitmap());
        final SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE);
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
            }
        });
        dialog.setCancelText("Cancel");
        dialog.setConfirmText("Tune");
        dialog.setTitleText("Tune image");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                AdConfig.eraserBitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap();
                selectedStickerIndex = sticker.getStickerID();
                applyMagicFilter(sticker);
                dialog.dismiss();

            }
        });

        dialog.show();


    }

    /**
     * Opens a colour wheel that starts at blue and, on OK, recolours the symbol with the chosen
     * colour while keeping its shape.
     */
    public void colorizeSticker(final ImageSticker sticker) {
        com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(MainActivity.this, R.style.MyDialogTheme)
                .setTitle("Choose color")
                .initialColor(Color.BLUE)
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                        // The copy is made mutable because a Canvas can draw only into a mutable
                        // bitmap.
                        Bitmap tinted = sticker.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(tinted);
                        Paint paint = new Paint();
                        // The colour filter turns each source pixel into the chosen colour at that
                        // pixel's own alpha: fully opaque pixels take the chosen colour exactly,
                        // and transparent ones stay transparent.
                        paint.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(tinted, 0, 0, paint);

                        sticker.setBitmap(tinted);
                        sticker.setInEdit(false);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build().show();
    }

    /**
     * Lets the user pick a background colour for a text sticker. The cast means only a TextSticker
     * may be passed, and onStickerTap checks for that. The colour is stored on the sticker so that
     * updateSticker can apply it again after an edit.
     */
    public void changeTextBackground(Sticker sticker) {
        final TextSticker textSticker = (TextSticker) sticker;

        com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(MainActivity.this, R.style.MyDialogTheme)
                .setTitle("Change Text Background Colour")
                .initialColor(Color.BLUE)
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                        ShapeDrawable bgDrawable = new ShapeDrawable(new RectShape());
                        bgDrawable.setAlpha(1);
                        bgDrawable.setIntrinsicHeight(textSticker.getBoxHeight());
                        bgDrawable.setIntrinsicWidth(textSticker.getBoxWidth());
                        // Corner radius 5 here, while updateSticker uses 40, so the box's rounding
                        // changes once the text is edited.
                        float outerR[] = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
                        bgDrawable.setShape(new RoundRectShape(outerR, null, null));
                        bgDrawable.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN));
                        textSticker.setBackgroundEnabled(true);
                        textSticker.setBackgroundColor(selectedColor);
                        // Alpha 200 of 255 leaves the box about 78% opaque.
                        bgDrawable.setAlpha(200);
                        textSticker.setBackground(bgDrawable);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build().show();
    }

    /**
     * Moves edit mode to the given sticker; the null check covers the first sticker, when none was
     * selected before.
     */
    private void selectSticker(ImageSticker sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Starts uCrop on a picked photo with a fixed 3:4 box and PNG output, written to the same
     * cache file each time. withMaxResultSize caps the result at 1080 by 1080, so a 3:4 crop comes
     * out at most 810 by 1080.
     */
    private void cropForeground(Uri uri) {
        com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        com.yalantis.ucrop.UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "cropped.png")))
                .withMaxResultSize(1080, 1080)
                .withAspectRatio(3.0F, 4.0F)
                .withOptions(options)
                .start(this);
    }

    /**
     * Background crops use their own cache file and a cap of 720 by 876; for a 3:4 box the height
     * limit binds, giving at most about 657 by 876.
     */
    private void cropBackground(Uri uri) {
        com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        com.yalantis.ucrop.UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "backgroundcropped.png")))
                .withMaxResultSize(720, 876)
                .withAspectRatio(3.0F, 4.0F)
                .withOptions(options)
                .start(this);
    }

    /**
     * Camera captures pass the same Uri as source and destination, so the crop replaces the
     * capture file.
     */
    private void cropUri(Uri source, Uri destination) {
        com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        com.yalantis.ucrop.UCrop.of(source, destination)
                .withMaxResultSize(1080, 1080)
                .withAspectRatio(3.0F, 4.0F)
                .withOptions(options)
                .start(this);
    }

    /**
     * On success the crop becomes the background, originalBitmap and backupBitmap are rebuilt from
     * it and the filter thumbnails are regenerated. On a crop error its message is shown, and a
     * cancelled crop changes nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void applyBackgroundCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The crop file keeps the same name, so its Uri repeats; ImageView.setImageURI ignores
            // a Uri equal to its current one, and clearing the view first forces it to load the
            // new crop.
            tempImageView.setImageResource(0);
            tempImageView.setImageDrawable(null);
            tempImageView.setImageURI(com.yalantis.ucrop.UCrop.getOutput(data));

            backgroundImage.setImageBitmap(((BitmapDrawable) tempImageView.getDrawable()).getBitmap());

            editLocked = false;
            originalBitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            backupBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

            blurLayout.setVisibility(View.VISIBLE);
            (new MainActivity.LoadBackgroundTask()).execute(new Void[0]);
            originalSaved = false;
            blurIntensity.setProgress(blurIntensity.getProgressFloat());

        } else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            Toast.makeText(this, com.yalantis.ucrop.UCrop.getError(data).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the camera crop into tempImageView, which hands the image to the erase step, and asks
     * how the background should be erased.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void applyCameraCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            tempImageView.setImageResource(0);
            tempImageView.setImageDrawable(null);
            tempImageView.setImageURI(com.yalantis.ucrop.UCrop.getOutput(data));
            showEraseMethodDialogAfterCrop();
        } else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            Toast.makeText(this, com.yalantis.ucrop.UCrop.getError(data).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as applyCameraCropResult, for a photo picked from the gallery.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void applyGalleryCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            tempImageView.setImageResource(0);
            tempImageView.setImageDrawable(null);
            tempImageView.setImageURI(com.yalantis.ucrop.UCrop.getOutput(data));
            showEraseMethodDialogAfterCrop();
        } else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            Toast.makeText(this, com.yalantis.ucrop.UCrop.getError(data).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers automatic cut-out through AutoEraseTask or manual erasing of the crop in
     * tempImageView. Both paths end in the eraser screen under REQUEST_ERASER, whose result
     * becomes a non-special sticker.
     */
    private void showEraseMethodDialogAfterCrop() {

        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_source);
        ImageView automaticButton = dialog.findViewById(R.id.iv_camera_button);
        ImageView manualButton = dialog.findViewById(R.id.iv_gallery_button);
        TextView automaticText = dialog.findViewById(R.id.cameraText);
        TextView manualText = dialog.findViewById(R.id.galleryText);
        TextView title = dialog.findViewById(R.id.dialogTitle);
        title.setText("Choose method to erase background");
        automaticText.setText("Automatic");
        manualText.setText("Manual");

        automaticButton.setImageDrawable(getDrawable(R.drawable.ic_auto_cut));
        manualButton.setImageDrawable(getDrawable(R.drawable.ic_manual_cut));


        automaticButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                (new MainActivity.AutoEraseTask()).execute(new String[0]);
                dialog.dismiss();
            }
        });


        manualButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                AdConfig.eraseSourceBitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap();
                Intent intent = new Intent(MainActivity.this, PhotoJodeEraserActivity.class);
                startActivityForResult(intent, REQUEST_ERASER);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the eraser on what AdConfig.fritzListener.a returns for AdConfig.maskBitmap; when that
     * is null, the cropped image in tempImageView is used instead.
     */
    private void startSareeErase() {
        AdConfig.eraseSourceBitmap = AdConfig.fritzListener.a(AdConfig.maskBitmap, true);
        if (AdConfig.eraseSourceBitmap == null) {
            AdConfig.eraseSourceBitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap();
        }
        Intent intent = new Intent(MainActivity.this, PhotoJodeEraserActivity.class);
        startActivityForResult(intent, REQUEST_ERASER);
    }

    /**
     * Returns true when writing to shared storage is allowed; below Android M the permission is
     * granted at install. Otherwise the request with code 777 starts and false returns at once, so
     * the caller's action is dropped and the user has to tap again once access is granted.
     */
    private boolean checkStoragePermission() {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 777);
                return false;
            }
        }
    }

    /**
     * The outcome is only reported with a toast; no dropped action is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 777:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back does not close this screen: it opens the app wall under REQUEST_APP_WALL, and that
     * screen's -15 result finishes the app. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivityForResult(new Intent(MainActivity.this, AppWall.class), REQUEST_APP_WALL);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles taps on text stickers in StickerView. The edit action reopens the text screen filled
     * with the sticker's language, font, text, colour, shadow and id, returning under
     * REQUEST_EDIT_TEXT; the background action opens the colour picker. The two checks are
     * separate, so both may run for one tap.
     */
    public void setStickerListener() {
        stickerView.setOnStickerOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onStickerTap(Sticker currentSticker) {
                if (currentSticker instanceof TextSticker) {
                    if (stickerView.isEditAction()) {
                        Intent intent = new Intent(MainActivity.this, PhotoJodeAddText.class);
                        TextSticker textSticker = (TextSticker) currentSticker;
                        // getLanguage must not be null here; addTextSticker sets it from the
                        // language extra. "HINDI" gives LANG 1, and any other value gives 2.
                        if (textSticker.getLanguage().equals("HINDI")) {
                            intent.putExtra("LANG", 1);
                        } else {
                            intent.putExtra("LANG", 2);
                        }
                        intent.putExtra("FONT", textSticker.getFontPath());
                        intent.putExtra("TEXT", textSticker.getText());
                        // The colour is sent as a string, not as an int.
                        intent.putExtra("COLOUR", textSticker.getColor() + "");
                        intent.putExtra("STICKERID", textSticker.getStickerId());
                        intent.putExtra("shadowX", textSticker.getShadowX());
                        intent.putExtra("shadowY", textSticker.getShadowY());
                        intent.putExtra("shadowR", textSticker.getShadowR());
                        intent.putExtra("shadowC", textSticker.getShadowColor());
                        intent.putExtra("language", textSticker.getLanguage());
                        MainActivity.this.startActivityForResult(intent, REQUEST_EDIT_TEXT);
                    }
                    if (stickerView.isBackgroundAction()) {
                        changeTextBackground(currentSticker);
                    }
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });

    }


    /**
     * Cuts the subject out of the cropped photo for the eraser. On the UI thread, onPreExecute
     * clears AdConfig.eraseSourceBitmap and builds AdConfig.fritzListener from the bitmap in
     * tempImageView. The background step makes mask and result through AdConfig.fritzHelper and
     * that listener, then passes result to BitmapUtils.createGlowBitmap. onPostExecute opens the
     * eraser, falling back to the uncut crop when no source was made.
     */
    public class AutoEraseTask extends AsyncTask {
        Bitmap mask;
        Bitmap result;
        int progress = 0;

        /**
         * Any exception during the cut-out returns false, which turns into the failure toast.
         */
        protected Boolean buildAutoErase(String... string) {
            try {

                mask = AdConfig.fritzHelper.a(AdConfig.fritzListener)
                        .a(ai.fritz.b.d.d_2.u, 255,
                                0.5f, 0.5f);

                result = AdConfig.fritzListener.a(mask, true);
                AdConfig.eraseSourceBitmap = BitmapUtils.createGlowBitmap(result, 2);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected Boolean doInBackground(Object[] params) {

            return buildAutoErase((String[]) params);

        }


        @Override
        protected void onPostExecute(Object o) {

            onProgressComplete((Boolean) o);
        }

        /**
         * On failure the progress view goes and a message says so; the user can still erase by hand.
         */
        protected void onProgressComplete(Boolean success) {
            hiveProgress.setVisibility(View.GONE);
            if (success) {
                // The intermediate mask and result bitmaps are recycled once the eraser source
                // exists, which frees their pixel memory.
                result.recycle();
                mask.recycle();

                // Null here means the background step stored no source, so the uncut crop is sent
                // instead.
                if (AdConfig.eraseSourceBitmap == null) {
                    AdConfig.eraseSourceBitmap = ((BitmapDrawable) tempImageView.getDrawable()).getBitmap();
                }
                Intent intent = new Intent(MainActivity.this, PhotoJodeEraserActivity.class);
                startActivityForResult(intent, REQUEST_ERASER);
            } else {
                Toast.makeText(MainActivity.this, "Could not cut out the photo. Try again.", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hiveProgress.setVisibility(View.VISIBLE);
            AdConfig.eraseSourceBitmap = null;
            AdConfig.fritzListener = ai.fritz.b.b_2
                    .a(((BitmapDrawable) tempImageView.getDrawable()).getBitmap());
        }


        @Override
        protected void onProgressUpdate(Object[] values) {
            publishEraseProgress((Integer[]) values);
        }

        protected void publishEraseProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }


    /**
     * Saves the edited picture. onPreExecute captures the canvas on the UI thread, and
     * buildPicture writes and registers the file in the background. onProgressComplete then opens
     * the saved screen with the path, or shows a toast on failure.
     */
    public class SaveTask extends AsyncTask {

        int progress = 0;
        Bitmap picture;

        @Override
        protected Boolean doInBackground(Object[] params) {
            return buildPicture((String[]) params);
        }

        protected Boolean buildPicture(String... string) {
            try {
                // The picture captured before the task is written to a file and registered in the
                // gallery, and cached for the sharing screen.
                File file = FileUtils.saveBitmapToFile(picture);
                FileUtils.cacheBitmap(picture);
                addImageToGallery(file.getPath());
                // savedPath changes only on success. If the save throws, the saved screen does not
                // open.
                savedPath = file.getPath();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onProgressComplete((Boolean) o);
        }

        protected void onProgressComplete(Boolean success) {

            hiveProgress.setVisibility(View.GONE);
            if (!success) {
                Toast.makeText(MainActivity.this, "Could not save the picture. Try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(MainActivity.this, PhotoJodeSavedActivity.class);
            intent.putExtra("PATH", savedPath);
            MainActivity.this.startActivity(intent);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view stays up until onProgressComplete, which hides it on success and
            // on failure alike.
            hiveProgress.setVisibility(View.VISIBLE);
            if (selectedSticker != null)
                selectedSticker.setInEdit(false);
            stickerView.setLocked(true);
            // Views are hidden and drawn on the UI thread; the background work only writes the picture.
            picture = captureCanvas();
        }


        @Override
        protected void onProgressUpdate(Object[] values) {
            publishSaveProgress((Integer[]) values);
        }

        /**
         * Updates progressBar from the progress dialog; AsyncTask delivers this call on the UI
         * thread.
         */
        protected void publishSaveProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            Log.e("BACKGROUND", "I AM HERE PROGRESS UPDATE");
            progressBar.setProgress(progress[0]);
        }
    }


    /**
     * Frees the two background sources; setting them to null lets a null check tell that they are
     * gone.
     */
    @Override
    public void onDestroy() {

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        if (backupBitmap != null) {
            backupBitmap.recycle();
            backupBitmap = null;
        }

        super.onDestroy();
    }


    public void loadFrames(int position) {


        if (framesLoaded)
            return;

        try {

            frameAssets = getAssets().list("frames");

            final ImageView cancel = new ImageView(MainActivity.this);
            Bitmap cancelIcon = FileUtils.drawableToBitmap(getResources().getDrawable(R.drawable.cancelframe));
            Bitmap thumbnail = FileUtils.prepareBitmap(cancelIcon, true);
            cancel.setImageBitmap(thumbnail);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 10, 0);
            frameThumbnailLayout.addView(cancel, layoutParams);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    frameView.setVisibility(View.GONE);
                }
            });


            for (int i = 0; i < frameAssets.length; i++) {

                final ImageView imageView = new ImageView(MainActivity.this);
                // The tag holds the asset file name so that the click handler can open the
                // matching asset.
                imageView.setTag(frameAssets[i]);
                imageLoader.loadImage("assets://frames/" + frameAssets[i], new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        Bitmap thumbnail = FileUtils.prepareBitmap(loadedImage, true);
                        imageView.setImageBitmap(thumbnail);

                    }
                });

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // try-with-resources closes the asset stream after the drawable is
                        // decoded, also when decoding throws.
                        try (InputStream in = getAssets().open("frames/" + view.getTag())) {
                            frameView.setBackground(Drawable.createFromStream(in, null));
                            frameView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                layoutParams.setMargins(0, 0, 10, 0);
                frameThumbnailLayout.addView(imageView, layoutParams);
            }


            framesLoaded = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a wait dialog that cannot be cancelled and keeps its bar in progressBar, starting at
     * 0 with the secondary track at 100.
     */
    private Dialog createProgressDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress_wait);
        dialog.setCancelable(false);
        progressBar = dialog.findViewById(R.id.processProgressBar);
        progressBar.setSecondaryProgress(100);
        progressBar.setProgress(0);

        return dialog;
    }


    /**
     * Camera leads to takePhoto (request 1001) and gallery to pickPhotoFromGallery (request 1);
     * both flows end in a crop and the erase-method dialog. Each button dismisses the dialog after
     * starting its flow.
     */
    private Dialog createPhotoSourceDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_source);
        ImageView cameraButton = dialog.findViewById(R.id.iv_camera_button);
        ImageView galleryButton = dialog.findViewById(R.id.iv_gallery_button);

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                dialog.dismiss();
            }
        });

        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhotoFromGallery();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Reuses the photo source layout: the left button becomes Hindi and the right one English,
     * each opening the text screen with the matching LANG and closing the dialog.
     */
    private Dialog createLanguageDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_source);
        ImageView hindiButton = dialog.findViewById(R.id.iv_camera_button);
        hindiButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_hindi_language));
        ImageView englishButton = dialog.findViewById(R.id.iv_gallery_button);
        englishButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_english_language));
        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Choose language");
        dialogTitle.setTypeface(dialogTitle.getTypeface(), Typeface.BOLD);
        TextView englishText = dialog.findViewById(R.id.galleryText);
        TextView hindiText = dialog.findViewById(R.id.cameraText);
        englishText.setText("English");
        hindiText.setText("Hindi");

        hindiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddText(true);
                dialog.dismiss();
            }
        });

        englishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddText(false);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        return dialog;
    }

    /*Magic*/
    public void applyMagicFilter(final ImageSticker sticker) {
        // Opens a modal dialog that renders the sticker through FilterRenderer on a GLSurfaceView
        // while MagicSDK processes it on a separate thread. Each onProcessed hands the renderer
        // BitmapUtils.applySrcInMask of the preview and the renderer's current bitmap. The seek
        // bar sets the brightness level. Cancel stops processing and leaves the sticker as it was;
        // Done copies the renderer's bitmap into the sticker and releases the renderer and the
        // SDK.
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialogTheme);
        // The preview is built from the sticker's bitmap before rendering starts, and both buttons
        // recycle it when they close the dialog.
        final Bitmap preview = blurBitmap(sticker.getBitmap());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_skinlight);
        dialog.setCancelable(false);
        ImageView cancelButton = dialog.findViewById(R.id.iv_cancel);
        ImageView doneButton = dialog.findViewById(R.id.iv_done);
        final IndicatorSeekBar effectSeek = dialog.findViewById(R.id.effectSeek);

        magicView = dialog.findViewById(R.id.magicView);
        magicView.setZOrderOnTop(true);
        // 8 bits for each colour channel and for alpha, a 16-bit depth buffer and no stencil,
        // matching the RGBA_8888 surface format set next.
        magicView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        magicView.getHolder().setFormat(PixelFormat.RGBA_8888);

        final FilterRenderer renderer = new FilterRenderer(MainActivity.this, magicView);
        final MagicSDK sdk = MagicSDK.getInstance();
        sdk.setOnProcessedListener(new MagicSDK.OnProcessedListener() {
            @Override
            public void onProcessed() {
                renderer.setImageBitmap(BitmapUtils.applySrcInMask(preview, renderer.getBitmap()));

            }
        });

        renderer.setImageBitmap(sticker.getBitmap());
        startMagic(sdk);

        effectSeek.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Progress is divided by 20, with 1 as the floor: 0 to 20 all give 1.0, 50 gives
                // 2.5 and 100 gives 5.0. The level is set only when the thumb is released.
                float intensity = seekBar.getProgress() / 20.0f;
                intensity = (intensity < 1) ? 1.f : intensity;
                sdk.setBrightnessLevel(intensity);

            }
        });


        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMagic(sdk);

                if (preview != null && !preview.isRecycled())
                    preview.recycle();
                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The renderer's current bitmap becomes the sticker's new bitmap before processing
                // stops.
                sticker.setBitmap(renderer.getBitmap());
                stopMagic(sdk);

                if (preview != null && !preview.isRecycled())
                    preview.recycle();

                if (renderer != null) {
                    renderer.onDestroy();
                    renderer.onDestroy();
                    magicView = null;
                }

                if (sdk != null) {
                    sdk.clear();
                    sdk.release();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void startMagic(final MagicSDK sdk) {
        // startProcessing() runs on its own thread. magicRunning makes stopMagic cancel only once, even
        // when cancel and done are both reached.
        this.magicRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                sdk.startProcessing();
            }
        }).start();
    }

    /**
     * Stops processing once; a second call finds magicRunning false and does nothing.
     */
    private void stopMagic(MagicSDK sdk) {
        if (this.magicRunning) {

            sdk.stopProcessing();
            this.magicRunning = false;
        }
    }

    /**
     * Returns the bitmap that BitmapUtils.createGlowBitmap makes from the sticker with argument 3;
     * applyMagicFilter passes it as the first argument to applySrcInMask.
     */
    private Bitmap blurBitmap(Bitmap original) {
        Bitmap bm = BitmapUtils.createGlowBitmap(original, 3);

        Paint backgroundPaint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColorFilter(filter);

        new Canvas().drawBitmap(bm, 0, 0, backgroundPaint);
        return bm;
    }

    /**
     * Types the message into the view with its typewriter animation. fontSize, speed and charStep
     * are applied only when above 1, 0 and 0, so callers can pass 0 to keep the current settings.
     * Each call replaces the animation listener, whose replay the static messageReplayCount
     * limits.
     */
    private void showTyperMessage(final TyperTextView textView, final String message, final float fontSize, final int speed, final int charStep) {

        textView.animateText(message);
        if (fontSize > 1)
            textView.setTextSize(fontSize);

        if (speed > 0)
            textView.setTyperSpeed(speed);
        if (charStep > 0)
            textView.setCharIncrease(charStep);
        textView.setAnimationListener(new com.hanks.htextview.base.AnimationListener() {
            @Override
            public void onAnimationEnd(com.hanks.htextview.base.HTextView view) {
                // replay the message once after the first animation ends
                if (messageReplayCount < 1) {
                    textView.animateText(message);
                    messageReplayCount++;
                }
            }
        });
    }

    /**
     * Rebuilds the sticker thumbnail strip from stickerList when stickersChanged is set. Each
     * thumbnail is the sticker's bitmap fitted into 120 by 120 and tagged with the sticker's id.
     * Hidden stickers get a grey thumbnail, and a tap toggles both the sticker's visibility and
     * its thumbnail's colour. Stickers whose isThumbnailVisible is false are left out of the
     * strip.
     */
    public void refreshThumbnails() {

        if (stickerList == null || !stickersChanged)
            return;

        // runOnUiThread runs the Runnable at once when called on the UI thread, where the sticker
        // callbacks and results call this method, so the strip is cleared before the new views are
        // added.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stickerThumbnailLayout.removeAllViews();
            }
        });
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 20, 0);

            for (int i = 0; i < stickerList.size(); i++) {

                final ImageView imageView = new ImageView(MainActivity.this);
                imageView.setTag(stickerList.get(i).getStickerID());
                imageView.setImageBitmap(BitmapUtils.fitBitmap(stickerList.get(i).getBitmap(), 120, 120));

                // Looks the sticker up by its tag, which works because ids equal list indices.
                if (stickerList.get(Integer.parseInt(imageView.getTag().toString())).getVisibility() != View.VISIBLE)
                    BitmapUtils.setSaturation(imageView, 0);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTyperMessage(messageView, "Touch the thumbnail to hide/show image", 17, 80, 4);
                        try {
                            // The id is read at tap time, so the thumbnail toggles whichever
                            // sticker holds that index when it is tapped.
                            int id = Integer.parseInt(view.getTag().toString());
                            if (stickerList.get(id).getVisibility() != View.VISIBLE) {
                                BitmapUtils.setSaturation((ImageView) view, 1);
                                stickerList.get(id).setVisibility(View.VISIBLE);
                            } else {
                                BitmapUtils.setSaturation((ImageView) view, 0);
                                stickerList.get(id).setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (stickerList.get(i).isThumbnailVisible()) {
                    layoutParams.setMargins(0, 0, 20, 0);
                    stickerThumbnailLayout.addView(imageView, layoutParams);
                }
            }
            // Cleared only after a complete rebuild; if the loop throws, the flag stays set and
            // the next call tries again.
            stickersChanged = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the app key and a callback; when onSuccess is called, it creates the interstitial
     * helper in AdConfig.appHelper and calls show(). Before that, appHelper can be null, and the
     * click gates then take their else branch and run actions without an ad.
     */
    private void initAds() {
        com.adtiming.mediationsdk.a_2.a(this, getString(R.string.adtkey), new com.adtiming.mediationsdk.b_2() {
            @Override
            public void onSuccess() {
                AdConfig.appHelper = new InterstitialAdHelper(MainActivity.this, getString(R.string.adtinterstitial));

                AdConfig.appHelper.show();
            }

            @Override
            public void onError(com.adtiming.mediationsdk.utils.d.a_2 cause) {
            }
        });
    }

    /**
     * Rebuilds the filter strip for a new background. Although it is an AsyncTask, all view work
     * is posted to the UI thread from doInBackground: the strip is cleared, then one original
     * thumbnail and 17 filter thumbnails are added. Both runnables are posted from the same thread
     * into the UI-thread queue, so the clearing runs before the rebuilding.
     */
    class LoadBackgroundTask extends AsyncTask {
        protected Void loadBackgroundThumbnails(Void... params) {

            if (filterFactory == null)
                filterFactory = new FilterFactory(MainActivity.this);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    filterThumbnailLayout.removeAllViews();
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final ImageView imageView = new ImageView(MainActivity.this);
                    // The first thumbnail shows the unfiltered background, and tapping it puts
                    // back a copy of backupBitmap.
                    imageView.setImageBitmap(FileUtils.prepareBitmap(backupBitmap.copy(Bitmap.Config.ARGB_8888, true), true));

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!editLocked) {
                                backgroundImage.setImageBitmap(backupBitmap.copy(Bitmap.Config.ARGB_8888, true));
                                originalSaved = false;
                                blurIntensity.setProgress(blurIntensity.getProgressFloat());
                            }
                        }
                    });

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 10, 0);
                    filterThumbnailLayout.addView(imageView, layoutParams);


                    // one thumbnail for each of the 17 filters of the filter factory
                    for (int i = 1; i <= 17; i++) {
                        com.galririo.photo.jodne.wala.app.Utils.FilterViewFactory filterViewFactory = new com.galririo.photo.jodne.wala.app.Utils.FilterViewFactory(MainActivity.this);
                        // Each thumbnail is made from its own copy of backupBitmap, and its click
                        // applies the filter to another fresh copy: picking filter 3 and then
                        // filter 5 shows the background with filter 5 alone.
                        ImageView imgItem = filterViewFactory.createFilteredView(FileUtils.prepareBitmap(backupBitmap.copy(Bitmap.Config.ARGB_8888, true), true), filterFactory.createFilter(i), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!editLocked) {
                                    jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(MainActivity.this);
                                    // The view's tag must hold the GPUImageFilter, or this cast
                                    // throws.
                                    gpuImage.setFilter((jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter) view.getTag());
                                    gpuImage.setFilter((jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter) view.getTag());
                                    backgroundImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(backupBitmap.copy(Bitmap.Config.ARGB_8888, true)));
                                    // Clearing originalSaved makes the next blur seek start from
                                    // the filtered image.
                                    originalSaved = false;
                                    blurIntensity.setProgress(blurIntensity.getProgressFloat());
                                }
                            }
                        });

                        layoutParams.setMargins(0, 0, 10, 0);
                        filterThumbnailLayout.addView(imgItem, layoutParams);
                    }

                }
            });


            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns null; the work itself happens in the posted runnables.
            return loadBackgroundThumbnails((Void[]) params);
        }


        @Override
        protected void onPostExecute(Object result) {
            onThumbnailsLoaded((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Adds nothing to AsyncTask's default post-execute step.
         */
        protected void onThumbnailsLoaded(Void result) {
            super.onPostExecute(result);
        }
    }
}
