/*
 * Holds one promoted app's entry as three strings, set in the constructor and readable and
 * replaceable through the getters and setters.
 */
package com.galririo.photo.jodne.wala.app.model;

/**
 * One promoted app: its name, its store URL and its icon URL.
 */
public class AdItem {

    private String appName;
    private String appUrl;
    private String appIcon;

    /**
     * Nothing is checked, so any of the three strings may be null or empty.
     */
    public AdItem(String appName, String appUrl, String appIcon) {
        this.appName = appName;
        this.appUrl = appUrl;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }
}
