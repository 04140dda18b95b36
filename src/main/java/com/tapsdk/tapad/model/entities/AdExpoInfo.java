package com.tapsdk.tapad.model.entities;

public class AdExpoInfo {
    public String trackId;
    /**
     * 1 when the ad may still be shown.
     */
    public int expoStatus;
}
