/*
 * Sends one fire-and-forget POST for each track call through a single instance created lazily, and
 * nothing reads the reply.
 */
package com.galririo.photo.jodne.wala.app.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Posts the launch (app name, app version, device id) to the analytics endpoint without waiting
 * for the answer.
 */
public class AnalyticsTracker {

    private static final String analyticsUrl = "http://assets.example/newnameart/analytics.php";
    private static AnalyticsTracker instance;

    /**
     * Created on first use and reused afterwards.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void track(String app, String version, String deviceId) {
        // A new client is built on each call, so calls share no client state.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The values go out as form fields, so track("Name", "12", id) posts app=Name, version=12
        // and deviceid=id.
        params.put("app", app);
        params.put("version", version);
        params.put("deviceid", deviceId);
        client.post(analyticsUrl, params, new AsyncHttpResponseHandler() {
            // Both handlers are empty, so a post that fails is dropped with no retry and no log.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
        });
    }
}
