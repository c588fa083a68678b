/*
 * Lets the user draw a signature on a SignaturePad and passes it back to the caller through the
 * static AdConfig.bitmap, not through the result intent. Done runs the pad's transparent bitmap
 * through FileUtils.processBitmap, stores it, and finishes with result code RESULT_FIRST_USER-3.
 * Cancel finishes with RESULT_FIRST_USER-4 and leaves AdConfig.bitmap untouched. Pen colour is
 * picked in a colour-wheel dialog, and Clear empties the pad.
 */
package com.galririo.photo.jodne.wala.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.OnColorSelectedListener;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class PhotoJodeSignatureActivity extends AppCompatActivity {
    ImageView doneButton, penColorButton,clearButton,cancelButton;
    SignaturePad signaturePad;
    RelativeLayout canvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makesignature);
        doneButton = findViewById(R.id.iv_done);
        penColorButton = findViewById(R.id.iv_pencolor);
        clearButton = findViewById(R.id.iv_clear);
        cancelButton = findViewById(R.id.iv_cancel);
        canvas = findViewById(R.id.canvas);
        signaturePad = findViewById(R.id.signature_pad);

        Toast.makeText(this, "Draw with your finger to sign", Toast.LENGTH_SHORT).show();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If getting or processing the bitmap throws, the exception is only printed:
                    // the activity still returns the done code, and AdConfig.bitmap keeps whatever
                    // value it held before.
                    AdConfig.bitmap = FileUtils.processBitmap
                            (signaturePad.getTransparentSignatureBitmap());

                }catch (Exception e){e.printStackTrace();}
                Intent returnIntent = new Intent();

                // RESULT_FIRST_USER is 1, so the done code is -2. The caller must test for this
                // same value, and the returned intent carries no extras.
                setResult(RESULT_FIRST_USER-3,returnIntent);
                finish();
            }
        });
        penColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();

                // The cancel code is 1 - 4 = -3, which differs from done's -2 and from RESULT_OK
                // (-1) and RESULT_CANCELED (0).
                setResult(RESULT_FIRST_USER-4,returnIntent);
                finish();
            }
        });
    }

    /**
     * Only the OK button changes the pen; the live-selection and cancel listeners are empty, so
     * browsing colours or cancelling leaves the current pen colour as it was. Color.WHITE is only
     * the wheel's starting selection, not the pen's colour.
     */
    private void showColorPicker(){
        ColorPickerDialogBuilder.with(this, R.style.MyDialogTheme)
                .setTitle("Choose color") //title
                .initialColor(Color.WHITE)
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override public void onColorSelected(int color) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        signaturePad.setPenColor(selectedColor);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build().show();
    }

}
