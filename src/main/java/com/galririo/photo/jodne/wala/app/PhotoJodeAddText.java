/*
 * Lets the user type a caption, choose a font from a font folder on external storage, set its
 * color and shadow, and returns the styled text to the caller as result extras. onCreate reads the
 * LANG extra, which picks both the font folder and whether a custom keyboard or the system
 * keyboard drives input. setupViews seeds text, color, font and shadow from the incoming extras,
 * and setupFontGrid fills the font grid. When the folder is absent, a confirm dialog starts
 * DownloadFontTask, which saves a zip under the resource folder and chains into ExtractFontTask,
 * which checks and unpacks it and rebuilds the grid. Static fields carry the font directory and
 * folder names between these steps.
 */
package com.galririo.photo.jodne.wala.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.galririo.photo.jodne.wala.app.Utils.ShadowActivity;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.listadapters.FontPreviewAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PhotoJodeAddText extends Activity implements View.OnClickListener {

    ImageView doneButton,shadowButton,colorButton,keyboardButton,cancelButton;
    /**
     * fromIntentExtras is set whenever launch extras exist and cleared on Done, so STICKERID is
     * returned at most once per launch.
     */
    boolean fontLoaded = false, hasTextChanged = false,hasUnderline = false,hasItalic = false,hasBold= false,hasStroke = false,hasAlignment = false,fromIntentExtras = false;
    EditText textInput;
    TextView previewText;
    /**
     * callerMode 1 marks a launch whose "caller" extra is "qca"; it takes the text from "quotes"
     * and makes Done return result code -2 instead of RESULT_OK. shadowRequestCode is what
     * onActivityResult matches for the shadow editor.
     */
    int callerMode = 0,shadowRequestCode = 100;
    String selectedFontPath,language;
    /**
     * Character offset under the last finger lift in the input field, computed in the touch
     * listener; stays -1 until the first touch.
     */
    long touchOffset = -1;
    /**
     * Static so that onRequestPermissionsResult can retry loadFonts on the same folder once
     * storage access is granted.
     */
    public static String lastFontFolder = "";
    GridView fontGrid;
    FontPreviewAdapter fontAdapter;
    ArrayList fontList;
    CustomKeyboard keyboard;
    boolean hasFocus = false;
    private SweetAlertDialog downloadDialog,extractDialog,confirmDialog;
    public static boolean keepFontCache;
    /**
     * fontDirectory is set only by downloadFonts and ends with a separator; both tasks build paths
     * by appending to it, so it must be set before they run. pendingFontName is the folder the
     * confirm dialog will download.
     */
    public static String fontDirectory, fontFolderName, pendingFontName;
    int stickerId;
    /**
     * customKeyboardShown records only the last system keyboard toggle made by showKeyboard and
     * hideKeyboard; the Hindi keyboard reports its own visibility. hindiMode is passed to
     * FontPreviewAdapter.
     */
    boolean customKeyboardShown = false,hindiMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textentrylayout);

        // LANG 1 selects Hindi; any other value, including a missing key, which getInt reads as 0,
        // selects English. This must run before setupViews and setupFontGrid, which both branch on
        // language and fontFolderName.
        if (getIntent().getExtras().getInt("LANG") == 1) {
            language = "HINDI";
            fontFolderName = "hindifonts";
        } else {
            language = "ENGLISH";
            fontFolderName = "english";
        }
        setupViews();
        setupFontGrid();

    }

    private void setupViews() {
        doneButton = findViewById(R.id.iv_done);
        shadowButton = findViewById(R.id.iv_shadow);
        colorButton = findViewById(R.id.iv_changecolor);
        keyboardButton = findViewById(R.id.iv_keyboard);
        cancelButton = findViewById(R.id.iv_cancel);

        textInput = findViewById(R.id.et_name);
        previewText = findViewById(R.id.tv_preview);

        // In Hindi mode a CustomKeyboard bound to the input field is shown at once.
        if (language.equals("HINDI")) {
            keyboard = new CustomKeyboard(this, R.id.keyboardView, R.xml.qwerty);
            keyboard.bindEditText(R.id.et_name);
            keyboard.showKeyboard(textInput);

        }
        shadowButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit is mirrored into the preview, which is what Done and the shadow
                // editor read.
                previewText.setText("" + editable);
            }
        });

        // TYPE_NULL keeps the system keyboard from opening, so Hindi input comes only from the
        // custom keyboard.
        if(language.equals("HINDI")) {
            textInput.setInputType(InputType.TYPE_NULL);
        }




        textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(language.equals("HINDI")) {
                    if (keyboard != null && !keyboard.isCustomKeyboardVisible()) {
                        keyboard.showKeyboard(textInput);
                    }
                }
                // On finger lift the touch point plus the field's scroll offsets is mapped to a
                // line, then to a character offset on that line. Returning false lets the EditText
                // still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Layout layout = ((EditText)v).getLayout();
                    float x = event.getX() + textInput.getScrollX();
                    int line = layout.getLineForVertical((int)(event.getY() + textInput.getScrollY()));
                    touchOffset = layout.getOffsetForHorizontal(line,x);

                }
                return false;
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromIntentExtras = true;

            // Only the exact value "qca" switches to quote mode.
            if(bundle.getString("caller")!=null && !bundle.getString("caller").isEmpty()) {
                if (bundle.getString("caller").equals("qca")) {
                    callerMode = 1;
                }
            }

            if(callerMode ==1) {
                // In quote mode only the text is read; color, font and sticker id extras are
                // ignored.
                textInput.setText(bundle.getString("quotes"));
            } else {
                textInput.setText(bundle.getString("TEXT"));

                if (bundle.getString("COLOUR") != null && !bundle.getString("COLOUR").isEmpty()) {
                    // COLOUR is a decimal string of a packed ARGB int, e.g. "-1" gives 0xFFFFFFFF,
                    // opaque white; parseInt throws on non-numeric text.
                    textInput.setTextColor(Integer.parseInt(bundle.getString("COLOUR")));
                    previewText.setTextColor(Integer.parseInt(bundle.getString("COLOUR")));
                }

                if (bundle.getString("FONT") != null && !bundle.getString("FONT").isEmpty()) {
                    // FONT is a file path, loaded as a Typeface for both the input field and the
                    // preview.
                    textInput.setTypeface(Typeface.createFromFile(new File(bundle.getString("FONT"))));
                    previewText.setTypeface(Typeface.createFromFile(new File(bundle.getString("FONT"))));
                }

                stickerId = bundle.getInt("STICKERID");

            }

            // Applied in both modes; missing keys give a radius of 0, which draws no shadow.
            previewText.setShadowLayer(bundle.getFloat("shadowR",0.0f), bundle.getFloat("shadowX",0.0f), bundle.getFloat("shadowY",0.0f), bundle.getInt("shadowC",0));
            textInput.setShadowLayer(bundle.getFloat("shadowR",0.0f), bundle.getFloat("shadowX",0.0f), bundle.getFloat("shadowY",0.0f), bundle.getInt("shadowC",0));

        }
    }

    private void setupFontGrid() {
        fontGrid = findViewById(R.id.gridView);
        try {
            // A failure here is only logged and leaves the grid empty.
            loadFonts(fontFolderName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The code treats each cell's tv_preview tag as the font file path. It is
                    // stored three ways: selectedFontPath for the shadow editor, the preview's tag
                    // for Done, and AdConfig.text.
                    TextView fontFileText = view.findViewById(R.id.tv_preview);
                    Log.e("FONTFILE", "" + fontFileText.getTag().toString());
                    textInput.setTypeface(Typeface.createFromFile(fontFileText.getTag().toString()));
                    previewText.setTypeface(Typeface.createFromFile(fontFileText.getTag().toString()));
                    selectedFontPath = fontFileText.getTag().toString();
                    previewText.setTag("" + fontFileText.getTag().toString());
                    AdConfig.text = fontFileText.getTag().toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_done) {
            Intent returnData = new Intent();
            // Done reads everything from previewText, so text, color, font tag and shadow match
            // what the preview shows; HEIGHT and WIDTH are its current size in pixels.
            returnData.putExtra(AdConfig.nameAdKey, previewText.getText().toString().trim());
            returnData.putExtra(AdConfig.textColorKey, previewText.getCurrentTextColor());
            returnData.putExtra("HEIGHT", previewText.getHeight());
            returnData.putExtra("WIDTH", previewText.getWidth());

            if(fromIntentExtras) {
                fromIntentExtras = false;
                returnData.putExtra("STICKERID",stickerId);
            }

            // An empty tag is sent as the empty string, otherwise the tagged font path is sent.
            if (previewText.getTag().toString().equalsIgnoreCase("")) {
                returnData.putExtra(AdConfig.textFontKey, "");
            } else {
                returnData.putExtra(AdConfig.textFontKey, previewText.getTag().toString());
            }
            returnData.putExtra("shadowX", previewText.getShadowDx());
            returnData.putExtra("shadowY", previewText.getShadowDy());
            returnData.putExtra("shadowR", previewText.getShadowRadius());
            returnData.putExtra("shadowC", previewText.getShadowColor());
            returnData.putExtra("language", language);

            // Quote-mode callers get result code -2 instead of RESULT_OK, with the same extras.
            if(callerMode== 1) {
                setResult(-2, returnData);
                finish();
                return;
            }
            callerMode = 0;
            setResult(RESULT_OK, returnData);
            finish();

        }

        if (view.getId() == R.id.iv_changecolor) {
            showColorPicker();
        }

        // English toggles the system keyboard by the customKeyboardShown flag; Hindi toggles the
        // custom keyboard by its own visibility.
        if (view.getId() == R.id.iv_keyboard) {
            if (language.equals("ENGLISH")) {
                if (!isCustomKeyboardShown()) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                }
            } else {
                if (keyboard != null && keyboard.isCustomKeyboardVisible()) {
                    keyboard.hideKeyboard();
                } else {
                    if (keyboard != null) {
                        keyboard.showKeyboard(textInput);
                    }
                }
            }

        }

        if (view.getId() == R.id.iv_shadow) {
            openShadowEditor();
        }

        if (view.getId() == R.id.iv_cancel) {
           finish();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with shadowRequestCode is applied; its values replace the
        // shadow on both views, and missing keys read as 0.
        if(resultCode == RESULT_OK) {
            if(requestCode == shadowRequestCode) {
                Bundle shadowBundle = data.getExtras();
                if(shadowBundle!=null) {
                    textInput.setShadowLayer(shadowBundle.getFloat("shadowR"),shadowBundle.getFloat("shadowX"),shadowBundle.getFloat("shadowY"),shadowBundle.getInt("shadowC"));
                    previewText.setShadowLayer(shadowBundle.getFloat("shadowR"),shadowBundle.getFloat("shadowX"),shadowBundle.getFloat("shadowY"),shadowBundle.getInt("shadowC"));
                }
            }
        }
    }

    private void showColorPicker() {
        // The picker always opens at white, not the current color. Only the positive button
        // applies the chosen color to both views; live selection and cancel change nothing.
        ColorPickerDialogBuilder
                .with(this, R.style.MyDialogTheme)
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        previewText.setTextColor(selectedColor);
                        textInput.setTextColor(selectedColor);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build().show();

    }

    @Override
    public void onBackPressed() {
        // Back closes the Hindi keyboard first, then the system keyboard if flagged shown, and
        // only then finishes with no result set.
        if(keyboard!=null && keyboard.isCustomKeyboardVisible()) {
            keyboard.hideKeyboard();
        } else { if(isCustomKeyboardShown()) {
            hideKeyboard();
        } else {
            finish();
            }
        }
    }

    public void openShadowEditor() {
        // Opens only when the preview has text. The font path is null unless a font was picked in
        // the grid during this launch, and the result comes back through onActivityResult.
        if(!previewText.getText().toString().isEmpty()) {
            Intent shadowIntent = new Intent(this, ShadowActivity.class);
            shadowIntent.putExtra("text", textInput.getText().toString());
            shadowIntent.putExtra("textcolor", previewText.getCurrentTextColor());
            shadowIntent.putExtra("textfont", selectedFontPath);
            shadowIntent.putExtra("shadowX", previewText.getShadowDx());
            shadowIntent.putExtra("shadowY", previewText.getShadowDy());
            shadowIntent.putExtra("shadowR", previewText.getShadowRadius());
            shadowIntent.putExtra("shadowC", previewText.getShadowColor());
            shadowIntent.putExtra("language", language);

            startActivityForResult(shadowIntent,shadowRequestCode);
        } else {
            Toast.makeText(this,"No text, please write something first",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both statics are set first so a later permission grant retries this folder. Without
     * permission it returns after requesting it; a missing folder is stored as pending and a
     * download is offered; otherwise its files are listed into the grid.
     */
    public void loadFonts(String foldername) {
        fontFolderName = foldername;
        lastFontFolder = foldername;
        if (checkStoragePermission()) {
            try {
                if (!FileUtils.hasFolder(foldername)) {
                    pendingFontName = foldername;
                    showStatusDialog(2);
                } else {
                    fontList = (ArrayList) FileUtils.getFiles(new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/" + foldername));
                    // An empty list raises the storage alert but still builds an empty adapter
                    // below.
                    if(fontList.isEmpty()) {
                        SweetAlertDialog spaceAlert = new SweetAlertDialog(PhotoJodeAddText.this,SweetAlertDialog.ERROR_TYPE);
                        spaceAlert.setTitleText("Storage Error");
                        spaceAlert.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at contact@support.example with details and I will help you to solve it.");
                        spaceAlert.show();
                    }
                    for(int j = 0; j < fontList.size(); j++)
                    {
                        Log.e("FONTNAME ",""+fontList.get(j));
                    }

                    if (language.equals("HINDI")) {
                        hindiMode = true;
                    }
                    // Passes an empty directory string, whereas the post-extraction rebuild passes
                    // fontDirectory.
                    fontAdapter = new FontPreviewAdapter(this, R.layout.item_list_font_style, fontList, "",hindiMode);
                    fontGrid.setAdapter(fontAdapter);
                    fontAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                // The alert appears only if no font list has been loaded in this or an earlier
                // call.
                if(fontList == null || fontList.isEmpty()){
                    SweetAlertDialog spaceAlert = new SweetAlertDialog(PhotoJodeAddText.this,SweetAlertDialog.ERROR_TYPE);
                    spaceAlert.setTitleText("Storage Error");
                    spaceAlert.setContentText("You may have moved the app to a SD card or there is no space on your phone. This is a problem with the OS or the hardware, the app is running without error. Email me at contact@support.example with details and I will help you to solve it.");
                    spaceAlert.show();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * params[0] is the zip URL. doInBackground returns null on success or the exception text on
     * failure, and onPostExecute passes that on.
     */
    class DownloadFontTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showStatusDialog(0);
        }

        @Override
        protected String doInBackground(String... params) {
            int count;

            try {
                URL url = new URL(params[0]);
                URLConnection conexion = url.openConnection();
                // The connection is used only to read the content length; the bytes come from a
                // second stream opened by url.openStream.
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();


                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The zip always goes to fontDirectory plus "downloadedfile.zip", overwriting any
                // earlier one; ExtractFontTask is started with the same name.
                OutputStream output = new FileOutputStream(fontDirectory + "downloadedfile.zip");

                byte data[] = new byte[1024];

                long total = 0;

                publishProgress("0");

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent is computed in long arithmetic before the int cast, e.g. 512000 of
                    // 2048000 bytes gives 25. With no known length (-1) no updates follow, so the
                    // bar stays at 0.
                    if (lenghtOfFile > 0) publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();


            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                return e.toString();

            }

            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread; each published string is a whole-number percentage, so
            // parseInt succeeds.
            downloadDialog.getProgressHelper().setProgress(Integer.parseInt(progress[0]));
            downloadDialog.setTitleText("Downloading fonts - "+Integer.parseInt(progress[0])+"%");
        }


        @Override
        protected void onPostExecute(String error) {
            onDownloadFinished(error);

        }

        /**
         * The progress dialog is closed first; on error a toast is shown and extraction is
         * skipped, otherwise the downloaded file is extracted.
         */
        protected void onDownloadFinished(String error) {
            if (downloadDialog!=null) {
                downloadDialog.dismissWithAnimation();
            }
            if (error != null) {
                Toast.makeText(PhotoJodeAddText.this, "Download failed, please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            new ExtractFontTask().execute("downloadedfile.zip");

        }

    }

    class ExtractFontTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showStatusDialog(1);
        }

        @Override
        protected String doInBackground(String... params) {
            return unZip(params);
        }


        @Override
        protected void onPostExecute(String error) {
            onExtractFinished(error);

        }

        /**
         * filenames[0] is relative to fontDirectory. All entries are checked before
         * FileUtils.unzip runs, so one bad entry aborts the whole extraction and its message
         * becomes the error.
         */
        protected String unZip(String filenames[]) {

            try {
                File zipFile = new File(fontDirectory + filenames[0]);
                File targetDir = new File(fontDirectory);
                checkZipEntries(zipFile, targetDir);
                FileUtils.unzip(zipFile, targetDir);
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        private void checkZipEntries(File zipFile, File targetDir) throws IOException {
            // Both paths are canonicalized so ".." segments resolve before comparing. Under base
            // "/x", entry "fonts/a.ttf" gives "/x/fonts/a.ttf" and passes, and "../a.ttf" gives
            // "/a.ttf" and throws; appending the separator keeps "/xy/a.ttf" from matching "/x".
            String basePath = targetDir.getCanonicalPath();
            ZipFile zip = new ZipFile(zipFile);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String entryPath = new File(targetDir, entries.nextElement().getName()).getCanonicalPath();
                    if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                        throw new IOException("Zip entry outside target directory: " + entryPath);
                    }
                }
            } finally {
                zip.close();
            }
        }

        /**
         * A toast is shown on error, but the grid is rebuilt in either case, and the extract
         * dialog is closed last.
         */
        protected void onExtractFinished(String error) {

            if (error != null) {
                Toast.makeText(PhotoJodeAddText.this, "Extraction failed, please download again", Toast.LENGTH_SHORT).show();
            }
            {

                try {
                    // Reads fontDirectory plus fontFolderName, the same path loadFonts lists, so
                    // the zip is expected to contain a folder with that name.
                    fontList = (ArrayList) FileUtils.getFiles(new File(fontDirectory + fontFolderName));
                    if(language.equals("HINDI")) {
                        hindiMode = true;
                    }
                    fontAdapter = new FontPreviewAdapter(PhotoJodeAddText.this, R.layout.item_list_font_style, fontList, fontDirectory,hindiMode);
                    fontGrid.setAdapter(fontAdapter);
                    fontAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (extractDialog!=null) {
                extractDialog.dismissWithAnimation();
            }

        }

    }

    /**
     * On first use it creates the resource folder with an empty .nomedia file, which tells
     * Android's media scanner to skip it. It then sets fontDirectory and downloads siteUrl plus
     * the folder name plus ".zip", e.g. "english" becomes siteUrl + "english.zip".
     */
    public void downloadFonts(String fontFolder) {
        File storageDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
            try {
                File f = new File(storageDir, ".nomedia");
                f.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fontDirectory = Environment.getExternalStorageDirectory().toString() + "/" + AdConfig.poetryResourcesKey + "/";
        DownloadFontTask downloadTask = new DownloadFontTask();
        downloadTask.execute(new String[]{AdConfig.siteUrl + fontFolder + ".zip"});
    }

    /**
     * Mode 0 is download progress, 1 extraction progress, 2 the download prompt; any other value
     * shows nothing and returns null. The progress dialogs cannot be cancelled and are closed by
     * the task callbacks.
     */
    public SweetAlertDialog showStatusDialog(int showMode) {
        SweetAlertDialog d = null;
        switch (showMode) {
            case 0:
                downloadDialog = new SweetAlertDialog(PhotoJodeAddText.this, SweetAlertDialog.PROGRESS_TYPE);
                downloadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                downloadDialog.getProgressHelper().stopSpinning();
                downloadDialog.setTitleText("Downloading fonts...");
                downloadDialog.setCancelable(false);
                downloadDialog.show();

                d = downloadDialog;
                break;

            case 1:
                extractDialog = new SweetAlertDialog(PhotoJodeAddText.this, SweetAlertDialog.PROGRESS_TYPE);
                extractDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                extractDialog.setTitleText("Extracting..");
                extractDialog.setContentText("Extracting files. Please wait...");
                extractDialog.setCancelable(false);
                extractDialog.show();

                d = extractDialog;

                break;

            case 2:

                confirmDialog = new SweetAlertDialog(PhotoJodeAddText.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Font Download")
                        .setContentText("Do you want to download the fonts ?")
                        .setConfirmText("Download")
                        .setCancelText("Cancel").showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Downloads pendingFontName, the folder loadFonts found missing.
                                downloadFonts(pendingFontName);
                                sDialog.dismissWithAnimation();
                            }
                        });
                confirmDialog.show();
                d = confirmDialog;
                break;

        }
        return d;
    }

    /**
     * Below API 23 storage access is granted at install. Otherwise, without the grant it requests
     * it with code 777 and returns false, so loadFonts waits for the callback.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 777);

                return false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant retries loadFonts on lastFontFolder; a denial leaves the grid empty.
        if (requestCode == 777) {

            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Permission Access Success", Toast.LENGTH_SHORT).show();
                loadFonts(lastFontFolder);
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

    }

    /**
     * toggleSoftInput flips the system keyboard; the flag records the direction last requested
     * here, which isCustomKeyboardShown returns to choose the next toggle.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        customKeyboardShown = false;
    }
    public void showKeyboard() {
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        customKeyboardShown = true;
    }

    private boolean isCustomKeyboardShown() {

        return customKeyboardShown;
    }
}
