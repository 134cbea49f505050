package com.elrebex.base.model;

/**
 * App switches from common/getAppConfig. Flags are 0/1; an ad id "-1" turns that ad off.
 */
public class AppConfig {
    public int enable_ai;
    public int enable_ai_writing;
    public int enable_extract_material;
    public int enable_guide_vip;
    public int enable_h5;
    public int enable_remove_wmk_logo;
    public int enable_vip_unlock_prompt;
    /** Set while the build is under app store review. */
    public int examine;
    /** Placeholder keyword of the search boxes. */
    public String search_keyword;
    public PayConfig paycfg;
    public AdConfig adcfg;

    public static class PayConfig {
        public int enable_vip;
        public int enable_single_payment;
    }

    public static class AdConfig {
        public String gdt_appid;
        public String gdt_ad_splash;
        public String gdt_ad_exit;
        public String gdt_ad_interstitial;
    }
}
