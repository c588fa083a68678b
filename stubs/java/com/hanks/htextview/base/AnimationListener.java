// Stands in for com.hanks.htextview.base.AnimationListener of the HTextView library (not served):
// told when an HTextView has finished animating its text.
package com.hanks.htextview.base;

public interface AnimationListener {

    void onAnimationEnd(HTextView hTextView);
}
