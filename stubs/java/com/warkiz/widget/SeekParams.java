// Stands in for com.warkiz.widget.SeekParams of the IndicatorSeekBar library (not served): what
// onSeeking reports, here the whole-number progress the app reads.
package com.warkiz.widget;

public class SeekParams {

    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
