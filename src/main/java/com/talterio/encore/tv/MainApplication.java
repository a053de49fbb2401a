/*
 * Application subclass that holds, for the whole process, a content string, a video ad rule,
 * pre-roll and ad pod counts, a live stream URL and a number, each read and written through plain
 * getters and setters.
 */
package com.talterio.encore.tv;

import android.app.Application;

public class MainApplication extends Application {
    /**
     * Every field starts null and holds only what callers set. Nothing is saved, so the values are
     * lost when the process ends.
     */
    private String contentString;
    private String adRule;
    private Integer numofPreRoll;
    private Integer numOfAdsInPod;
    private String liveStreamURL;
    private String number;

    // getter
    public String getContentString() { return this.contentString; }
    /**
     * Reads the adRule field, although the getter and setter are named VideoAdRule.
     */
    public String getVideoAdRule() { return this.adRule; }
    /**
     * Returns an Integer that is null until set, so a caller that unboxes it to int before any
     * setter call gets a NullPointerException.
     */
    public Integer getNumofPreRoll() { return this.numofPreRoll; }
    public Integer getNumOfAdsInPod() { return this.numOfAdsInPod; }
    public String getLiveStreamURL() { return this.liveStreamURL; }
    public String getNumber() { return this.number; }

    // setter
    public void setContentString(String s) { this.contentString = s; }
    public void setVideoAdRule(String s) { this.adRule = s; }
    public void setNumofPreRoll(Integer n) { this.numofPreRoll = n; }
    public void setNumOfAdsInPod(Integer n) { this.numOfAdsInPod = n; }
    public void setLiveStreamURL(String s) { this.liveStreamURL = s; }
    public void setNumber(String s) { this.number = s; }

    @Override
    public void onCreate() {
        // Only the platform's own startup runs here; no field is given a value.
        super.onCreate();
    }
}
