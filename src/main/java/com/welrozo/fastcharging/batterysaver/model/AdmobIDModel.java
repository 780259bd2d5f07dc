/*
 * Plain data holder for five ad identifier strings, filled either through the five-argument
 * constructor or through its setters and read back through the matching getters.
 */
package com.welrozo.fastcharging.batterysaver.model;

public class AdmobIDModel {
    /**
     * Package-private fields with no defaults, so each stays null until a constructor or setter
     * assigns it; no value is checked or trimmed.
     */
    String adMobBanner_id,admob_banner_testing,admob_full,admob_native,adMobApId;


    /**
     * Leaves every field null, for callers that fill the object one setter at a time.
     */
    public AdmobIDModel() {
    }

    public AdmobIDModel(String adMobBanner_id, String admob_banner_testing, String admob_full, String admob_native, String adMobApId) {
        this.adMobBanner_id = adMobBanner_id;
        this.admob_banner_testing = admob_banner_testing;
        this.admob_full = admob_full;
        this.admob_native = admob_native;
        this.adMobApId = adMobApId;
    }

    public String getAdMobBanner_id() {
        return adMobBanner_id;
    }

    public void setAdMobBanner_id(String adMobBanner_id) {
        this.adMobBanner_id = adMobBanner_id;
    }

    public String getAdmob_banner_testing() {
        return admob_banner_testing;
    }

    public void setAdmob_banner_testing(String admob_banner_testing) {
        this.admob_banner_testing = admob_banner_testing;
    }

    public String getAdmob_full() {
        return admob_full;
    }

    public void setAdmob_full(String admob_full) {
        this.admob_full = admob_full;
    }

    public String getAdmob_native() {
        return admob_native;
    }

    public void setAdmob_native(String admob_native) {
        this.admob_native = admob_native;
    }

    public String getAdMobApId() {
        return adMobApId;
    }

    public void setAdMobApId(String adMobApId) {
        this.adMobApId = adMobApId;
    }
}
