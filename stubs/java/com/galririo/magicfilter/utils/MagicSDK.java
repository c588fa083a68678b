// Stands in for com.galririo.magicfilter.utils.MagicSDK (the magicfilter beauty/brightness engine,
// not served): a shared engine that runs passes over the picture and tells its listener, on the main
// thread, when a pass is done. The stand-in's passes leave the pixels as they are, so the renderer
// hands back the bitmap it holds.
package com.galririo.magicfilter.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class MagicSDK {

    public interface OnProcessedListener {
        void onProcessed();
    }

    private static MagicSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnProcessedListener listener;
    private volatile boolean processing;
    private Bitmap storedBitmap;

    public static synchronized MagicSDK getInstance() {
        if (instance == null) {
            instance = new MagicSDK();
        }
        return instance;
    }

    public void setOnProcessedListener(OnProcessedListener listener) {
        this.listener = listener;
    }

    /** Keeps its own copy of the picture; with recycle, the caller's bitmap is recycled after. */
    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        storedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (recycle) {
            bitmap.recycle();
        }
    }

    public void startProcessing() {
        processing = true;
        finishPass();
    }

    public void stopProcessing() {
        processing = false;
    }

    // A new level starts a new pass while processing runs.
    public void setBeautyLevel(float level) {
        if (processing) {
            finishPass();
        }
    }

    public void setBrightnessLevel(float level) {
        if (processing) {
            finishPass();
        }
    }

    public void clear() {
        storedBitmap = null;
    }

    public void release() {
        processing = false;
        listener = null;
        storedBitmap = null;
    }

    private void finishPass() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnProcessedListener current = listener;
                if (current != null) {
                    current.onProcessed();
                }
            }
        });
    }
}
