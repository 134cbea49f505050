/*
 * Holds the app's remotely controlled configuration and answers feature-flag and ad-id questions
 * from it. loadConfig first restores the last saved config JSON from preferences, then asks the
 * server for a fresh one keyed by package name, channel and version code, replacing the in-memory
 * copy and the saved JSON on success. Each getter reads the current config and falls back to a
 * fixed default when it, or the needed section, is absent; reset clears the saved JSON and lets
 * loadConfig run again.
 */
package com.elrebex.base.manager;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AppConfig;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.PreferenceUtils;
import com.google.gson.Gson;

public class AppConfigManager {

    private static AppConfigManager instance;

    /**
     * Null until a cached or fetched config is available; only ever replaced whole, never edited
     * field by field.
     */
    private AppConfig appConfig = null;

    /**
     * Set once loadConfig has started a load, even if the network request later fails, so repeated
     * calls do nothing until reset.
     */
    private boolean configLoaded = false;

    public synchronized static AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /**
     * Flags copy the field into a local once, so the null check and the read use the same object
     * even if a server response replaces it in between. With no config, AI is off.
     */
    public boolean isAiEnabled() {
        AppConfig payCfgHolder = appConfig;
        if (payCfgHolder == null) {
            return false;
        }

        return payCfgHolder.enable_ai != 0;
    }

    public boolean isAiWritingEnabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null) {
            return false;
        }
        
        return appConfig.enable_ai_writing != 0;
    }

    /**
     * Unlike the AI flags, this feature defaults to enabled when no config is known.
     */
    public boolean isExtractMaterialEnabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null) {
            return true;
        }

        return appConfig.enable_extract_material != 0;
    }

    /**
     * An ad slot is shown only outside review mode and when its id is not "-1"; with no config,
     * isExamining is false and a fallback id is used, so the result is true.
     */
    public Boolean getExitAdState() {
        String id = getGdtExitAdId();
        Boolean isExam = isExamining();
        if (isExam || TextUtils.equals(id, "-1")) {
            return false;
        }
        return true;
    }

    public Boolean getInterstitialAdState() {
        String id = getGdtInterstitialAdId();
        Boolean isExam = isExamining();
        if (isExam || TextUtils.equals(id, "-1")) {
            return false;
        }
        return true;
    }

    public Boolean getSplashAdState() {
        String id = getGdtSplashAdId();
        Boolean isExam = isExamining();
        if (isExam || TextUtils.equals(id, "-1")) {
            return false;
        }
        return true;
    }

    public boolean isGuideVipEnabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null) {
            return true;
        }

        return appConfig.enable_guide_vip != 0;
    }

    public boolean isH5Enabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null) {
            return true;
        }

        return appConfig.enable_h5 != 0;
    }

    public boolean isRemoveWatermarkLogoEnabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null) {
            return false;
        }

        return appConfig.enable_remove_wmk_logo != 0;
    }

    /**
     * A missing config or missing paycfg section both leave payment enabled.
     */
    public boolean isSinglePaymentEnabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null || appConfig.paycfg == null) {
            return true;
        }

        return appConfig.paycfg.enable_single_payment != 0;
    }

    public boolean isVipPaymentEnabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null || appConfig.paycfg == null) {
            return true;
        }

        return appConfig.paycfg.enable_vip != 0;
    }

    public boolean isVipUnlockPromptEnabled() {
        AppConfig appConfig = this.appConfig;
        if (appConfig == null) {
            return false;
        }

        return appConfig.enable_vip_unlock_prompt != 0;
    }

    /**
     * Prefers a non-empty server value; otherwise the fallback depends on whether the package name
     * matches one specific package. The other three id getters follow the same order.
     */
    public String getGdtAppId() {
        String packageName = BaseApplication.getInstance().getPackageName();

        if (appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_appid)) {
            return appConfig.adcfg.gdt_appid;
        }

        if (TextUtils.equals(packageName, "com.dalnevel.poster")) {
            return "YOUR_GDT_APP_ID_1";
        }

        return "YOUR_GDT_APP_ID_2";
    }

    public String getGdtExitAdId() {
        String packageName = BaseApplication.getInstance().getPackageName();

        if (appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_ad_exit)) {
            return appConfig.adcfg.gdt_ad_exit;
        }

        if (TextUtils.equals(packageName, "com.dalnevel.poster")) {
            return "YOUR_GDT_EXIT_AD_ID_1";
        }

        return "YOUR_GDT_EXIT_AD_ID_2";
    }

    public String getGdtInterstitialAdId() {
        String packageName = BaseApplication.getInstance().getPackageName();
        if (appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_ad_interstitial)) {
            return appConfig.adcfg.gdt_ad_interstitial;
        }

        if (TextUtils.equals(packageName, "com.dalnevel.poster")) {
            return "YOUR_GDT_INTERSTITIAL_AD_ID_1";
        }

        return "YOUR_GDT_INTERSTITIAL_AD_ID_2";
    }

    public String getGdtSplashAdId() {
        String packageName = BaseApplication.getInstance().getPackageName();
        if (appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_ad_splash)) {
            return appConfig.adcfg.gdt_ad_splash;
        }

        if (TextUtils.equals(packageName, "com.dalnevel.poster")) {
            return "YOUR_GDT_SPLASH_AD_ID_1";
        }

        return "YOUR_GDT_SPLASH_AD_ID_2";
    }

    public String getSearchKeyword() {
        if (appConfig != null && !TextUtils.isEmpty(appConfig.search_keyword)) {
            return appConfig.search_keyword;
        }

        return "";
    }

    public void loadConfig() {
        if (configLoaded) {
            return;
        }

        // An empty stored string, as written by reset, skips parsing and leaves the in-memory
        // config as it was.
        String appConfigJson = PreferenceUtils.getString("PREF_KEY_APP_CONFIG", "");
        if (!appConfigJson.isEmpty()) {
            try {
                AppConfig config = new Gson().fromJson(appConfigJson, AppConfig.class);
                appConfig = config;
            } catch (Exception e) {
                // Corrupt cached JSON is only logged; the server request still runs.
                e.printStackTrace();
            }
        }

        try {
            String channel = BaseApplication.getInstance().getAppChannel();
            String packageName = BaseApplication.getInstance().getPackageName();
            // A NameNotFoundException here skips the request but still marks the config as loaded.
            String version = String.valueOf(BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode);
            ApiManager.getInstance().getAppConfig(packageName, channel, version).subscribe(new ResponseSubscriber<BaseResponse<AppConfig>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse<AppConfig> response) {
                    // Failed or empty responses keep whatever config was restored from the cache.
                    if (response == null || !response.isSucceed()) {
                        return;
                    }

                    AppConfig appConfig = response.getResult();
                    if (appConfig == null) {
                        return;
                    }

                    AppConfigManager.this.appConfig = appConfig;

                    try {
                        // Persisting the fetched config lets the next launch start from it before
                        // the network answers.
                        String jsonData = new Gson().toJson(appConfig);
                        if (!TextUtils.isEmpty(jsonData)) {
                            PreferenceUtils.putString("PREF_KEY_APP_CONFIG", jsonData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Set right after the request is issued, not when it completes, so getters may still see
        // the cached or null config for a while.
        configLoaded = true;
    }

    /**
     * Review-mode flag; when true, each of the three ad-state getters returns false.
     */
    public boolean isExamining() {
        AppConfig config = appConfig;
        if (config == null) {
            return false;
        }
        return config.examine != 0;
    }

    /**
     * Does not clear the in-memory config; it stays until a later loadConfig receives a successful
     * response.
     */
    public void reset() {
        configLoaded = false;

        PreferenceUtils.putString("PREF_KEY_APP_CONFIG", "");
    }
}
