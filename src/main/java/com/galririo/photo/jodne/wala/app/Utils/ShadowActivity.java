/*
 * Reads the shadow's size, offsets and colour, and the text, its colour and its font, from the
 * starting intent, then builds a vertical column of preview, three bars and two buttons. The bars
 * and the colour picker all write into the four shadow fields, and every change repaints the
 * preview through updatePreview, so the fields always hold what the preview shows. Only the Done
 * button calls setResult, sending the fields back under the same keys they were read from.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.galririo.photo.jodne.wala.app.R;

/**
 * Shadow editor for the text screen: previews the text in its colour and font with its shadow,
 * lets the user set the shadow's size, offsets and colour, and returns RESULT_OK with shadowR,
 * shadowX, shadowY and shadowC. Its views are built in code.
 */
public class ShadowActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    // The offset bars run from -OFFSET_RANGE to OFFSET_RANGE pixels, the size bar from 0 to 25.
    private static final int OFFSET_RANGE = 25;
    /**
     * The size bar's maximum. Its progress becomes shadowR unscaled, so the radius can be set from
     * 0 to 25 in whole steps.
     */
    private static final int MAX_RADIUS = 25;

    TextView previewText;
    SeekBar radiusSeek, xSeek, ySeek;
    /**
     * The values the preview shows and Done returns. Once a bar moves, shadowX and shadowY can be
     * negative, down to -OFFSET_RANGE.
     */
    float shadowR, shadowX, shadowY;
    int shadowC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, so a text with no shadow info starts with no blur and no
        // offset.
        shadowR = intent.getFloatExtra("shadowR", 0);
        shadowX = intent.getFloatExtra("shadowX", 0);
        shadowY = intent.getFloatExtra("shadowY", 0);
        shadowC = intent.getIntExtra("shadowC", 0);
        // A text without a shadow reports colour 0 (transparent); black makes a new shadow show.
        if (shadowC == 0)
            shadowC = Color.BLACK;

        // 16 dp in pixels: on a screen of density 2 this is 32 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        previewText = new TextView(this);
        previewText.setText(intent.getStringExtra("text"));
        previewText.setTextColor(intent.getIntExtra("textcolor", Color.BLACK));
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        previewText.setGravity(Gravity.CENTER);
        previewText.setPadding(padding, padding, padding, padding);
        // A missing or empty path keeps the TextView's default typeface.
        String fontPath = intent.getStringExtra("textfont");
        if (fontPath != null && !fontPath.isEmpty())
            previewText.setTypeface(Typeface.createFromFile(fontPath));
        root.addView(previewText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A fractional radius is rounded only for the bar's position: 3.6 puts the bar at 4, but
        // shadowR stays 3.6 until the bar moves.
        radiusSeek = addSeekBar(root, "Shadow size", MAX_RADIUS, Math.round(shadowR));
        // The offset bars run 0..50, so the incoming offset is shifted up by OFFSET_RANGE: a
        // shadowX of -10 starts the bar at 15.
        xSeek = addSeekBar(root, "Shadow left / right", 2 * OFFSET_RANGE, Math.round(shadowX) + OFFSET_RANGE);
        ySeek = addSeekBar(root, "Shadow up / down", 2 * OFFSET_RANGE, Math.round(shadowY) + OFFSET_RANGE);

        Button colorButton = new Button(this);
        colorButton.setText("Shadow colour");
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });
        root.addView(colorButton);

        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnData = new Intent();
                returnData.putExtra("shadowR", shadowR);
                returnData.putExtra("shadowX", shadowX);
                returnData.putExtra("shadowY", shadowY);
                returnData.putExtra("shadowC", shadowC);
                setResult(RESULT_OK, returnData);
                finish();
            }
        });
        root.addView(doneButton);

        setContentView(root);
        // No listener fired while the bars were set up, so this call is what first applies the
        // starting shadow to the preview.
        updatePreview();
    }

    /**
     * Adds a label and then a full-width bar to the root, so the order of calls decides the order
     * on screen.
     */
    private SeekBar addSeekBar(LinearLayout root, String label, int max, int progress) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        root.addView(labelView);
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        // The listener is set after the start value, so an unmoved bar keeps the value passed in.
        seekBar.setOnSeekBarChangeListener(this);
        root.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    private void updatePreview() {
        previewText.setShadowLayer(shadowR, shadowX, shadowY, shadowC);
    }

    /**
     * Opens the colour wheel at the current shadow colour. Only "ok" changes shadowC and the
     * preview; "cancel" leaves both as they were.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder
                .with(this, R.style.MyDialogTheme)
                .setTitle("Choose shadow color")
                .initialColor(shadowC)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        shadowC = selectedColor;
                        updatePreview();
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
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Tells the bars apart by identity and turns progress back into a value: progress 30 on
        // xSeek gives shadowX 5. fromUser is not checked, so a setProgress made in code after
        // setup would also change the fields.
        if (seekBar == radiusSeek)
            shadowR = progress;
        else if (seekBar == xSeek)
            shadowX = progress - OFFSET_RANGE;
        else if (seekBar == ySeek)
            shadowY = progress - OFFSET_RANGE;
        updatePreview();
    }

    /**
     * Required by the listener interface; values change in onProgressChanged, not at the start or
     * end of a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
