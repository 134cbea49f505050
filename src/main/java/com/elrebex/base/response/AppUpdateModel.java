/*
 * Exposes an offered update's version name and code, its change text, download URL and
 * forceUpgrade as read-only values; nothing in the class sets them.
 */
package com.elrebex.base.response;

/**
 * An update offered by api/upgrade/check.
 */
public class AppUpdateModel {
    private String versionName;
    private int versionCode;
    private String content;
    private String downloadUrl;
    private int forceUpgrade;

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * forceUpgrade is an int, so callers compare it with a number instead of testing a boolean.
     */
    public int getForceUpgrade() {
        return forceUpgrade;
    }
}
