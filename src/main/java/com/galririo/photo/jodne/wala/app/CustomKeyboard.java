/*
 * Drives an on-screen KeyboardView inside an Activity in place of the system input method. The
 * constructor loads a first layout into the view and keeps the system keyboard hidden.
 * bindEditText then wires an EditText so focus, clicks and touches show or hide the view. Key
 * presses reach keyListener, which edits the text of the currently focused field at its selection
 * start or swaps the loaded layout. keyListener is a field initializer, so it exists before the
 * constructor body hands it to the view.
 */
package com.galririo.photo.jodne.wala.app;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomKeyboard {
    private KeyboardView keyboardView;
    private Activity activity;
    /**
     * Holds the layout last loaded by a switch key; the constructor's first layout is not stored
     * here.
     */
    private Keyboard currentKeyboard;

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        public void onKey(int primaryCode, int[] keyCodes) {
            // Only a focused view whose class is exactly EditText is edited; subclasses fail this
            // getClass test, and so does having no focus, in which case the key is dropped.
            View v = activity.getWindow().getCurrentFocus();
            if (v == null || v.getClass() != EditText.class)
                return;
            EditText et = (EditText) v;
            Editable ed = et.getText();
            // Every insert and the delete below work at the selection start; a selected range is
            // not replaced.
            int start = et.getSelectionStart();

            switch (primaryCode){
                case -5:
                    // Removes the single char before the cursor; at position 0 or with a null
                    // Editable nothing changes.
                    if (ed != null && start > 0)
                        ed.delete(start - 1, start);
                    break;

                // Each of these four codes builds a fresh Keyboard from its XML layout and loads
                // it. Passing this keeps the same listener on the view.
                case -789:
                    currentKeyboard = new Keyboard(activity, R.xml.kshatra);
                    keyboardView.setKeyboard(currentKeyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                case -456:
                    currentKeyboard = new Keyboard(activity, R.xml.qwerty);
                    keyboardView.setKeyboard(currentKeyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                case -123:
                    currentKeyboard = new Keyboard(activity, R.xml.hindi_number);
                    keyboardView.setKeyboard(currentKeyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                case -1234:
                    currentKeyboard = new Keyboard(activity, R.xml.english_number);
                    keyboardView.setKeyboard(currentKeyboard);
                    keyboardView.setOnKeyboardActionListener(this);
                    break;
                // Codes 1 to 19 each insert a fixed multi-character string at the cursor instead
                // of a single char.
                case 1:
                    ed.insert(start, "क्ष");
                    break;
                case 2:
                    ed.insert(start, "त्र");
                    break;
                case 3:
                    ed.insert(start, "ज्ञ");
                    break;
                case 4:
                    ed.insert(start, "श्र");
                    break;
                case 5:
                    ed.insert(start, "क्र");
                    break;
                case 6:
                    ed.insert(start, "द्र");
                    break;
                case 7:
                    ed.insert(start, "प्र");
                    break;
                case 8:
                    ed.insert(start, "ट्र");
                    break;
                case 9:
                    ed.insert(start, "क्त");
                    break;
                case 10:
                    ed.insert(start, "स्थ");
                    break;
                case 11:
                    ed.insert(start, "स्त");
                    break;
                case 12:
                    ed.insert(start, "स्ट");
                    break;
                case 13:
                    ed.insert(start, "स्व");
                    break;
                case 14:
                    ed.insert(start, "व्य");
                    break;
                case 15:
                    ed.insert(start, "ध्य");
                    break;
                case 16:
                    ed.insert(start, "न्य");
                    break;
                case 17:
                    ed.insert(start, "न्ह");
                    break;
                case 18:
                    ed.insert(start, "र्म");
                    break;
                case 19:
                    ed.insert(start, "र्य");
                    break;

                case -4:
                    // Only hides the view; focus stays on the field, so a click on it shows the
                    // keyboard again.
                    hideKeyboard();
                    break;
                case -1947:
                    ed.insert(start, "\n");
                    break;
                // Any other code is logged and inserted as the one UTF-16 char it casts to; for
                // example, code 65 inserts A.
                default:
                    Log.e("character hex value ", primaryCode + "");
                    char code = (char) primaryCode;
                    ed.insert(start, String.valueOf(code));
            }
        }

        // The remaining callbacks are required by the listener interface and do nothing.
        public void onPress(int primaryCode) {
        }

        public void onRelease(int primaryCode) {
        }

        public void onText(CharSequence text) {
        }

        public void swipeDown() {
        }

        public void swipeLeft() {
        }

        public void swipeRight() {
        }

        public void swipeUp() {
        }

    };

    /**
     * viewid must name a KeyboardView in the activity's current content, and layoutid must name a
     * keyboard XML; preview popups are turned off. The soft input mode keeps the system keyboard
     * from opening when a field gains focus.
     */
    public CustomKeyboard(Activity activity, int viewid, int layoutid)
    {
        this.activity = activity;
        keyboardView = this.activity.findViewById(viewid);
        keyboardView.setKeyboard(new Keyboard(this.activity, layoutid));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyListener);
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean isCustomKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hiding the system keyboard needs v's window token, so with a null v only the custom view is
     * shown.
     */
    public void showKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        if (v != null)
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideKeyboard() {
        // GONE rather than INVISIBLE, so the view takes no layout space while hidden.
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    /**
     * resid must name an EditText in the activity. Gaining focus shows the view and losing it
     * hides it. The click listener covers taps on a field that already has focus.
     */
    public void bindEditText(int resid) {
        EditText edittext = activity.findViewById(resid);
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showKeyboard(v);
                else hideKeyboard();
            }
        });
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });

        // Let the touch place the cursor without bringing up the system keyboard
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();
                // The input type is switched to TYPE_NULL only for this one event and restored
                // right after. Returning true marks the touch as handled once the field has
                // processed it itself.
                edittext.setInputType(InputType.TYPE_NULL);
                edittext.onTouchEvent(event);
                edittext.setInputType(inType);
                return true;
            }
        });
        // Adds the no-suggestions flag on top of whatever input type the layout gave the field.
        edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
