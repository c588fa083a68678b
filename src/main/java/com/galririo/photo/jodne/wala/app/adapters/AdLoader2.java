/*
 * Fetches a list of ads over HTTP and turns it into AdItem objects. loadAds starts an asynchronous
 * GET and returns the instance's ads list at once. The success callback later parses a JSON object
 * whose "advertisements" array holds objects with appicon, appname and appurl strings, and appends
 * one AdItem per entry to that same list.
 */
package com.galririo.photo.jodne.wala.app.adapters;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galririo.photo.jodne.wala.app.model.AdItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLoader2 {


    static private AdLoader2 instance;
    JSONArray jsonArray;
    JSONObject jsonObject;
    String rawJson;
    String nameKey ="appname";
    String urlKey ="appurl";
    String iconKey ="appicon";
    ArrayList<AdItem> ads = new ArrayList<AdItem>();
    ArrayList<AdItem> results=new ArrayList<AdItem>();

    /**
     * Each call builds a fresh loader and replaces the stored instance, so every caller gets its
     * own empty ads list.
     */
    public static AdLoader2 getInstance() {
        instance = new AdLoader2();
        return instance;
    }

    // The returned list is filled asynchronously once the request succeeds.
    public ArrayList<AdItem> loadAds(String url) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                rawJson = new String(response);
                Log.e("JSON", rawJson);
                // A parse error stops the loop, and ads appended before the bad entry stay in the
                // list.
                try {

                    // jsonObject is reused: first for the whole response, then for each array
                    // entry in turn.
                    jsonObject = new JSONObject(rawJson);
                    jsonArray = jsonObject.getJSONArray("advertisements");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        AdItem ad = new AdItem("", "", "");
                        jsonObject = jsonArray.getJSONObject(i);
                        ad.setAppIcon(jsonObject.getString("appicon"));
                        ad.setAppName(jsonObject.getString("appname"));
                        ad.setAppUrl(jsonObject.getString("appurl"));
                        ads.add(ad);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing is added, so the list already handed to the caller stays as it
            // was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
        return ads;
    }
}
