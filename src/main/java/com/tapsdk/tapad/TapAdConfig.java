package com.tapsdk.tapad;

/**
 * The media's settings. mAppId is the numeric media id; the text of mKey after index 32 is the AES
 * key of the ad cache.
 */
public class TapAdConfig {
    public String mAppId;
    public String mKey;
    public String mVersion = "1";
    public String gameChannel;
    public TapAdCustomController mCustomController = new TapAdCustomController();

    public TapAdConfig(String appId, String key) {
        this.mAppId = appId;
        this.mKey = key;
    }
}
