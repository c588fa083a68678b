package com.galririo.photo.jodne.wala.app;

import android.app.Application;

/**
 * The application. Its instance is kept so code without a context of its own can reach the
 * app's folders.
 */
public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
