package com.tapsdk.tapad.model.entities;

public class AdInfo {
    public String trackId;
    /**
     * In seconds since the epoch.
     */
    public long expireTime;
}
