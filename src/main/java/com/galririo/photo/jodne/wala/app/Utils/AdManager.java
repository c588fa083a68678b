package com.galririo.photo.jodne.wala.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.model.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the promoted-apps list the grids show across launches in the app's preferences, and the
 * first-launch flag that decides whether the intro is shown.
 */
public class AdManager {

    private static final String PREFS_NAME = "AdManager";
    private static final String KEY_ADS = "cachedAds";
    private static final String KEY_FIRST_LAUNCH = "firstLaunch";

    private static AdManager instance;
    private Context context;
    private boolean enabled = true;
    private ArrayList<AdItem> ads = new ArrayList<AdItem>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setActivity(Activity activity) {
        init(activity);
    }

    /**
     * The launch always reads the list kept from the earlier launches.
     */
    public void loadAds(Context context) {
        init(context);
        ads = loadCachedList();
    }

    /**
     * The screens read the kept list again only while the manager is enabled.
     */
    public void loadAds() {
        if (enabled) {
            ads = loadCachedList();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public boolean isEmpty() {
        return ads.isEmpty();
    }

    /**
     * Keeps the list the grids show (AdConfig.cachedWallpapers) for the next launches.
     */
    public void saveCachedList() {
        JSONArray array = new JSONArray();
        try {
            for (AdItem ad : AdConfig.cachedWallpapers) {
                JSONObject item = new JSONObject();
                item.put("appname", ad.getAppName());
                item.put("appurl", ad.getAppUrl());
                item.put("appicon", ad.getAppIcon());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getPreferences().edit().putString(KEY_ADS, array.toString()).apply();
    }

    /**
     * The kept list; empty when nothing was saved yet.
     */
    public ArrayList<AdItem> loadCachedList() {
        ArrayList<AdItem> list = new ArrayList<AdItem>();
        try {
            JSONArray array = new JSONArray(getPreferences().getString(KEY_ADS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new AdItem(item.getString("appname"), item.getString("appurl"),
                        item.getString("appicon")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean shouldShowIntro() {
        return getPreferences().getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        getPreferences().edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
