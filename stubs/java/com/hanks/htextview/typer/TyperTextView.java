// Stands in for com.hanks.htextview.typer.TyperTextView of the HTextView library (not served): types
// its text out, a step of characters every typer-speed milliseconds, then tells the listener.
package com.hanks.htextview.typer;

import android.content.Context;
import android.util.AttributeSet;

import com.hanks.htextview.base.HTextView;

public class TyperTextView extends HTextView {

    private CharSequence target = "";
    private int shown;
    private int typerSpeed = 100;
    private int charIncrease = 1;

    private final Runnable typeStep = new Runnable() {
        @Override
        public void run() {
            shown = Math.min(target.length(), shown + charIncrease);
            setText(target.subSequence(0, shown));
            if (shown < target.length())
                postDelayed(this, typerSpeed);
            else if (animationListener != null)
                animationListener.onAnimationEnd(TyperTextView.this);
        }
    };

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts typing the text from its first character, dropping any typing still running.
     */
    public void animateText(CharSequence text) {
        removeCallbacks(typeStep);
        target = text == null ? "" : text;
        shown = 0;
        setText("");
        postDelayed(typeStep, typerSpeed);
    }

    public void setTyperSpeed(int typerSpeed) {
        this.typerSpeed = typerSpeed;
    }

    public void setCharIncrease(int charIncrease) {
        this.charIncrease = charIncrease;
    }
}
